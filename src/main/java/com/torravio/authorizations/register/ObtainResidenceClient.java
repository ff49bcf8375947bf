/*
 * Fetches the residence code of the client behind an authorization detail. obtainValue reads the
 * account and the person code from the detail. It loads the matching Tperson row either through
 * the account's cpersona_cliente or directly by person code, and returns its cresidencia. Both
 * queries filter every table on fhasta equal to ApplicationDates.getDefaultExpiryTimestamp.
 */
package com.torravio.authorizations.register;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tperson;

public class ObtainResidenceClient implements ObtainInformationForAuthorization {

    /**
     * Resolves the account's client code through Taccount and loads that person's row, with both
     * tables filtered by the same :fhasta.
     */
    private static final String HQL_CRESIDENCIA_CLIENTE_CUENTA = "from com.torravio.hb.persistence.person.Tperson tp "
                                                                 + "where tp.pk.cpersona in (select ta.cpersona_cliente from com.torravio.hb.persistence.acco.Taccount ta "
                                                                 + "where ta.pk.ccuenta=:ccuenta and ta.pk.fhasta=:fhasta ) "
                                                                 + "and tp.pk.fhasta=:fhasta ";

    @Override
    public Object obtainValue(Detail detail) throws Exception {
        // Stays null when the detail has neither an account nor a person code. A lookup that finds
        // no person returns the empty string instead.
        String cresidencia = null;
        ObtainAccountDetail obtieneCuenta = new ObtainAccountDetail();
        String cuenta = obtieneCuenta.obtainValueAccountDetail(detail);
        ObtainCpersonDetail obtieneCperson = new ObtainCpersonDetail();
        Integer cpersona = obtieneCperson.obtainValueCpersonDetail(detail);
        if (cuenta != null) {
            cresidencia = this.getCresidenciaPersonaCuenta(cuenta);
        }
        // When both values are present, the person-code result replaces the account result. This
        // holds even when that person has no matching row and the result is an empty string.
        if (cpersona != null) {
            cresidencia = this.getCresidenciaPersonaCpersona(cpersona);
        }
        return cresidencia;
    }

    private String getCresidenciaPersonaCuenta(String ccuenta) throws Exception {
        Tperson tpersona;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainResidenceClient.HQL_CRESIDENCIA_CLIENTE_CUENTA);
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        tpersona = (Tperson) utilHB.getObject();
        if (tpersona != null) {
            return tpersona.getCresidencia();
        } else {
            return "";
        }
    }

    /**
     * Loads the person directly by code, without going through the account table.
     */
    private static final String HQL_CRESIDENCIA_CLIENTE_CPERSONA = "from com.torravio.hb.persistence.person.Tperson tp "
                                                                   + "where tp.pk.cpersona=:cpersona and tp.pk.fhasta=:fhasta ";

    private String getCresidenciaPersonaCpersona(Integer cpersona) throws Exception {
        Tperson tpersona;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainResidenceClient.HQL_CRESIDENCIA_CLIENTE_CPERSONA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        tpersona = (Tperson) utilHB.getObject();
        if (tpersona != null) {
            return tpersona.getCresidencia();
        } else {
            return "";
        }
    }
}
