/*
 * Reads the nivelseguridad column of Taccount for the account found in a transaction detail.
 * obtainValue uses only the account code. The person-keyed query is a separate public method that
 * obtainValue does not call. Both lookups are read-only and filter fhasta on the default expiry
 * timestamp.
 */
package com.torravio.authorizations.register;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;

/**
 * Obtiene el nivel de seguridad de la cuenta
 * 
 */
public class ObtainSecurityLevelOfAccount implements ObtainInformationForAuthorization {

    private static final String HQL_NIVELSEG_CUENTA =
            "select tac.nivelseguridad from com.torravio.hb.persistence.acco.Taccount tac "
                    + "where tac.pk.ccuenta=:ccuenta and tac.pk.fhasta=:fhasta";

    private static final String HQL_NIVELSEG_CPERSONA =
            "select tac.nivelseguridad from com.torravio.hb.persistence.acco.Taccount tac "
                    + "where tac.cpersona_cliente=:cpersona and tac.pk.fhasta=:fhasta";

    /**
     * Obtiene el nivel de seguridad de la cuenta
     * 
     * @param detail detalle de la transaccion
     * @return nivel de seguridad de la cuenta, o null si no hay cuenta
     * @throws Exception
     */
    @Override
    public Object obtainValue(Detail detail) throws Exception {
        // Stays null when the detail yields no account, so callers can receive null, zero or the
        // stored level.
        Object cnivelseguridad = null;
        ObtainAccountDetail obtieneCuenta = new ObtainAccountDetail();
        String cuenta = obtieneCuenta.obtainValueAccountDetail(detail);
        if (cuenta != null) {
            cnivelseguridad = getNivelSeguridadCuenta(cuenta);
        }
        return cnivelseguridad;

    }

    private Object getNivelSeguridadCuenta(String ccuenta) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_NIVELSEG_CUENTA);
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object nivelseguridad = utilHB.getObject();
        // A missing row is reported as the Integer 0 instead of null, so obtainValue returns null
        // only when there is no account at all.
        if (nivelseguridad != null) {
            return nivelseguridad;
        } else {
            return 0;
        }

    }

    /**
     * Looks up by the client person code instead of the account key, with the same fhasta filter
     * and the same zero fallback.
     */
    public Object getNivelSeguridadCpersona(Integer cpersona) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_NIVELSEG_CPERSONA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object nivelseguridad = utilHB.getObject();
        if (nivelseguridad != null) {
            return nivelseguridad;
        } else {
            return 0;
        }

    }

}
