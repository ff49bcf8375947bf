/*
 * Common contract for lookups that derive one authorization value from a Detail.
 */
package com.torravio.authorizations.register;

import com.torravio.dto.management.Detail;

public interface ObtainInformationForAuthorization {

    Object obtainValue(Detail detail) throws Exception ;

}
