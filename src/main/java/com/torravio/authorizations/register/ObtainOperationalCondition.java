/*
 * Looks up the operational condition code stored on an account for use as an authorization value.
 * obtainValue takes the account from the detail through ObtainAccountDetail. It then queries the
 * account row whose fhasta equals ApplicationDates.getDefaultExpiryTimestamp. A separate public
 * method runs the same lookup keyed by the client's person code instead, and obtainValue itself
 * does not call it.
 */
package com.torravio.authorizations.register;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;

public class ObtainOperationalCondition implements ObtainInformationForAuthorization {

    private static final String HQL_CCONDICIONOPER_CUENTA = "select tac.ccondicionoperativa from com.torravio.hb.persistence.acco.Taccount tac "
                                                            + "where tac.pk.ccuenta=:ccuenta and tac.pk.fhasta=:fhasta";

    @Override
    public Object obtainValue(Detail detail) throws Exception {
        // Stays null when the detail carries no account. Callers can tell this apart from the
        // empty string returned when the account row is not found.
        Object condicionoper = null;
        ObtainAccountDetail obtieneCuenta = new ObtainAccountDetail();
        String cuenta = obtieneCuenta.obtainValueAccountDetail(detail);
        if (cuenta != null) {
            condicionoper = this.getCCondicionOperativaCuenta(cuenta);
        }
        return condicionoper;
    }

    private Object getCCondicionOperativaCuenta(String ccuenta) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainOperationalCondition.HQL_CCONDICIONOPER_CUENTA);
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object ccondicionoperativa = utilHB.getObject();
        if (ccondicionoperativa != null) {
            return ccondicionoperativa;
        } else {
            return "";
        }
    }

    /**
     * Filters on cpersona_cliente rather than on the account key, so the match is not tied to one
     * account number.
     */
    private static final String HQL_CCONDICIONOPER_CPERSONA = "select tac.ccondicionoperativa from com.torravio.hb.persistence.acco.Taccount tac "
                                                              + "where tac.cpersona_cliente=:cpersona and tac.pk.fhasta=:fhasta";

    public Object getCCondicionOperativaCpersona(Integer cpersona) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainOperationalCondition.HQL_CCONDICIONOPER_CPERSONA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object ccondicionoperativa = utilHB.getObject();
        if (ccondicionoperativa != null) {
            return ccondicionoperativa;
        } else {
            return "";
        }
    }

}
