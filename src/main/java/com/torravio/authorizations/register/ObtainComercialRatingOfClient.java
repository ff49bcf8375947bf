/*
 * Returns the calificacioncomercial of the client tied to a Detail, read from a
 * Tqualificationperson entity. obtainValue collects an account number through ObtainAccountDetail
 * and a cpersona through ObtainCpersonDetail, then runs a UtilHB query for each key found. Because
 * the cpersona query runs second, its rating replaces the account-based one when both exist. Both
 * queries match only rows whose fhasta equals ApplicationDates.getDefaultExpiryTimestamp().
 */
package com.torravio.authorizations.register;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tqualificationperson;

public class ObtainComercialRatingOfClient implements
        ObtainInformationForAuthorization {

    /**
     * CODIGO HQL
     */
    private static final String HQL_CALIFICACION_COMERCIAL_CLIENTE_CUENTA = "from com.torravio.hb.persistence.person.Tqualificationperson tqp "
            +"where tqp.pk.cpersona in (select ta.cpersona_cliente from com.torravio.hb.persistence.acco.Taccount ta "
            +"where ta.pk.ccuenta=:ccuenta and ta.pk.fhasta=:fhasta ) and tqp.pk.fhasta=:fhasta ";

    /**
     * CODIGO HQL
     */
    private static final String HQL_CALIFICACION_COMERCIAL_CLIENTE_CPERSONA = "from com.torravio.hb.persistence.person.Tqualificationperson tqp "
            +"where tqp.pk.cpersona=:cpersona and tqp.pk.fhasta=:fhasta ";

    @Override
    public Object obtainValue(Detail detail) throws Exception {
        String calificacioncomercial = null;
        String cuenta = null;
        Integer cpersona = null;
        // Busca en el detalle el ccuenta
        ObtainAccountDetail obtieneCuenta = new ObtainAccountDetail();
        cuenta = obtieneCuenta.obtainValueAccountDetail(detail);

        // Buscar en el detalle cpersona_cliente

        ObtainCpersonDetail obtieneCperson = new ObtainCpersonDetail();
        cpersona = obtieneCperson.obtainValueCpersonDetail(detail);

        // When the Detail yields neither key, no query runs and null is returned, which differs
        // from the empty string returned when a query finds no row.
        if (cuenta != null) {
            calificacioncomercial = getCalificacionComercialPersonaCuenta(cuenta);

        }
        if (cpersona != null) {
            calificacioncomercial = getCalificacionComercialCpersona(cpersona);

        }

        return calificacioncomercial;
    }

    /**
     * Loads the Tqualificationperson whose cpersona is the cpersona_cliente of the Taccount with
     * this ccuenta, using one fhasta value for both entities, and casts the getObject result to
     * that type.
     */
    private String getCalificacionComercialPersonaCuenta(String ccuenta) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB
                .setSentence(ObtainComercialRatingOfClient.HQL_CALIFICACION_COMERCIAL_CLIENTE_CUENTA);
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Tqualificationperson tcalificacionpersona = (Tqualificationperson) utilHB
                .getObject();
        // A missing row gives an empty string rather than null.
        if (tcalificacionpersona != null) {
            return tcalificacionpersona.getCalificacioncomercial();

        }
        return "";
    }

    /**
     * Filters Tqualificationperson by cpersona alone, skipping the Taccount join, and otherwise
     * behaves like the account lookup.
     */
    private String getCalificacionComercialCpersona(Integer cpersona) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB
                .setSentence(ObtainComercialRatingOfClient.HQL_CALIFICACION_COMERCIAL_CLIENTE_CPERSONA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Tqualificationperson tcalificacionpersona = (Tqualificationperson) utilHB
                .getObject();
        if (tcalificacionpersona != null) {
            return tcalificacionpersona.getCalificacioncomercial();

        }
        return "";

    }

}
