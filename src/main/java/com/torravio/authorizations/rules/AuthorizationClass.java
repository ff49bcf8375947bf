/*
 * Pluggable computation that derives one authorization value from a Detail.
 */
package com.torravio.authorizations.rules;

import com.torravio.dto.management.Detail;

public interface AuthorizationClass {

	public Object obtainValue (Detail detail) throws Exception;
	
}
