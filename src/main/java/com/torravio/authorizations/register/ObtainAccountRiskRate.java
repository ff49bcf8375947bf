/*
 * Returns the Detail value at address "RiskRate" as it is, with no database lookup.
 */
package com.torravio.authorizations.register;

import com.torravio.dto.management.Detail;

public class ObtainAccountRiskRate implements ObtainInformationForAuthorization {

    @Override
    public Object obtainValue(Detail detail) throws Exception {
        return detail.getValueByAddress("RiskRate");
    }

}
