/*
 * Fetches the client's ccategoriatrato from Tperson for the client tied to a transaction detail.
 * Both the account code and the person code are read from the detail, and each present code
 * triggers its own read-only query. The person query runs last, so its answer wins when both codes
 * exist. Every query binds the default expiry timestamp to fhasta for both Taccount and Tperson.
 */
package com.torravio.authorizations.register;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;

/**
 * Obtiene la categoria de trato del cliente
 * 
 */
public class ObtainStatusTreatmentOfClient implements ObtainInformationForAuthorization {

    /**
     * Finds the person through the account: Taccount supplies cpersona_cliente for the given
     * ccuenta, and Tperson and Taccount must both match the same :fhasta.
     */
    private static final String HQL_CCATTRATO_CLIENTE_CUENTA =
            "select cp.ccategoriatrato "
                    + "from com.torravio.hb.persistence.person.Tperson cp where cp.pk.cpersona in "
                    + "(select tc.cpersona_cliente from com.torravio.hb.persistence.acco.Taccount tc where tc.pk.ccuenta=:ccuenta and tc.pk.fhasta=:fhasta) and cp.pk.fhasta=:fhasta";

    private static final String HQL_CCATTRATO_CLIENTE_CPERSONA =
            "select cp.ccategoriatrato "
                    + "from com.torravio.hb.persistence.person.Tperson cp "
                    + "where cp.pk.cpersona=:cpersona and cp.pk.fhasta=:fhasta";

    /**
     * Obtiene la categoria de trato de un cliente
     * 
     * @param detail detalle de la transaccion
     * @return categoria de trato del cliente
     * @throws Exception
     */
    @Override
    public Object obtainValue(Detail detail) throws Exception {
        // Stays null only when neither code is found in the detail.
        Object ccategoriatrato = null;
        ObtainAccountDetail obtieneCuenta = new ObtainAccountDetail();
        String cuenta = obtieneCuenta.obtainValueAccountDetail(detail);
        ObtainCpersonDetail obtieneCperson = new ObtainCpersonDetail();
        Integer cpersona = obtieneCperson.obtainValueCpersonDetail(detail);
        if (cuenta != null) {
            ccategoriatrato = getCategoriaTratoCuenta(cuenta);
        }
        // Ordering matters: with both an account and a person code, this assignment replaces the
        // account-based category.
        if (cpersona != null) {
            ccategoriatrato = getCategoriaTratoCpersona(cpersona);
        }
        return ccategoriatrato;

    }

    private Object getCategoriaTratoCuenta(String ccuenta) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CCATTRATO_CLIENTE_CUENTA);
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object ccategoriatrato = utilHB.getObject();
        // No row yields an empty string, so obtainValue returns null, an empty string or the
        // stored category.
        if (ccategoriatrato != null) {
            return ccategoriatrato;
        } else {
            return "";
        }

    }

    public Object getCategoriaTratoCpersona(Integer cpersona) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CCATTRATO_CLIENTE_CPERSONA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object ccategoriatrato = utilHB.getObject();
        if (ccategoriatrato != null) {
            return ccategoriatrato;
        } else {
            return "";
        }

    }

}
