/*
 * Returns the client status code (cestatuspersona) from Tperson for a transaction detail.
 * obtainValue reads both an account code and a person code from the detail and queries by each one
 * that is present. When both are present, the person-based result takes precedence. Both queries
 * are read-only and bind the default expiry timestamp to fhasta on every table they touch.
 */
package com.torravio.authorizations.register;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;

/**
 * Obtiene el estatus del cliente
 * 
 */
public class ObtainStatusOfClient implements ObtainInformationForAuthorization {

    /**
     * Matches in two steps: the subquery takes cpersona_cliente from the account's Taccount row,
     * then Tperson is filtered on that person and the same :fhasta.
     */
    private static final String HQL_CESTATUS_CLIENTE_CUENTA =
            "select cp.cestatuspersona "
                    + "from com.torravio.hb.persistence.person.Tperson cp where cp.pk.cpersona in "
                    + "(select tc.cpersona_cliente from com.torravio.hb.persistence.acco.Taccount tc where tc.pk.ccuenta=:ccuenta and tc.pk.fhasta=:fhasta) and cp.pk.fhasta=:fhasta";

    private static final String HQL_CESTATUS_CLIENTE_CPERSONA =
            "select cp.cestatuspersona "
                    + "from com.torravio.hb.persistence.person.Tperson cp "
                    + "where cp.pk.cpersona=:cpersona and cp.pk.fhasta=:fhasta";

    /**
     * Obtiene el estatus de un cliente
     * 
     * @param detail detalle de la transaccion
     * @return estatus del cliente
     * @throws Exception
     */
    @Override
    public Object obtainValue(Detail detail) throws Exception {
        // Remains null when the detail has neither code; otherwise it holds the stored status or
        // an empty string.
        Object cestatuspersona = null;
        ObtainAccountDetail obtieneCuenta = new ObtainAccountDetail();
        String cuenta = obtieneCuenta.obtainValueAccountDetail(detail);
        ObtainCpersonDetail obtieneCperson = new ObtainCpersonDetail();
        Integer cpersona = obtieneCperson.obtainValueCpersonDetail(detail);
        if (cuenta != null) {
            cestatuspersona = getCestatusclienteCuenta(cuenta);
        }
        // Checked after the account branch, so if both codes exist the person lookup overwrites
        // the account result.
        if (cpersona != null) {
            cestatuspersona = getCestatusclienteCpersona(cpersona);
        }
        return cestatuspersona;

    }

    private Object getCestatusclienteCuenta(String ccuenta) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CESTATUS_CLIENTE_CUENTA);
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object cestatuspersona = utilHB.getObject();
        // A missing row is reported as an empty string rather than null.
        if (cestatuspersona != null) {
            return cestatuspersona;
        } else {
            return "";
        }

    }

    public Object getCestatusclienteCpersona(Integer cpersona) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CESTATUS_CLIENTE_CPERSONA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object cestatuspersona = utilHB.getObject();
        if (cestatuspersona != null) {
            return cestatuspersona;
        } else {
            return "";
        }

    }

}
