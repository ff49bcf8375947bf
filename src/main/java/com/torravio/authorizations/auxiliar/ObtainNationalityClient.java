/*
 * Returns the nationality of a client, read from the country table through the country of the
 * client person. obtainValue asks the detail for an account number and a person code. An account
 * is resolved through the account's client person to that person's country; a person code is
 * resolved directly to its country. When both are present the person-code result replaces the
 * account result, and with neither the result is "".
 */
package com.torravio.authorizations.auxiliar;

import com.torravio.authorizations.register.ObtainAccountDetail;
import com.torravio.authorizations.register.ObtainCpersonDetail;
import com.torravio.authorizations.rules.AuthorizationClass;
import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;

/**
 * 
 * Obterner nacionalidad del cliente
 * 
 */
public class ObtainNationalityClient implements AuthorizationClass {

    /**
     * The nested subqueries go from account to client person, then to that person's country, then
     * to the nationality. Account, person and country are each limited to their currently valid
     * row by the same fhasta.
     */
    private static final String HQL_CPAISNACIONALIDAD = "select tc.nacionalidad "
            + "from com.torravio.hb.persistence.loc.Tcountry tc "
            + "where tc.pk.cpais in ( select tadd.cpais from com.torravio.hb.persistence.person.Tperson tadd where tadd.pk.cpersona in "
            + "(select tc.cpersona_cliente from com.torravio.hb.persistence.acco.Taccount tc "
            + "where tc.pk.ccuenta=:ccuenta and tc.pk.fhasta=:fhasta ) and tadd.pk.fhasta=:fhasta ) "
            + "and tc.pk.fhasta=:fhasta ";

    /**
     * The person's current row and the country are both restricted by fhasta.
     */
    private static final String HQL_NACIONALIDAD_CLIENTE_CPERSONA = "select tc.nacionalidad "
            + "from com.torravio.hb.persistence.loc.Tcountry tc "
            + "where tc.pk.cpais in ( select tadd.cpais from com.torravio.hb.persistence.person.Tperson tadd "
            + "where tadd.pk.cpersona=:cpersona and tadd.pk.fhasta=:fhasta ) and tc.pk.fhasta=:fhasta";

    public ObtainNationalityClient() {
    }

    /**
     * @see com.torravio.authorizations.rules.AuthorizationClass#obtainValue(com.torravio.dto.management.Detail)
     */
    @Override
    public Object obtainValue(Detail detail) throws Exception {
        String nacionalidad = "";
        ObtainAccountDetail obtieneCuenta = new ObtainAccountDetail();
        String cuenta = obtieneCuenta.obtainValueAccountDetail(detail);

        ObtainCpersonDetail obtieneCperson = new ObtainCpersonDetail();
        Integer cpersona = obtieneCperson.obtainValueCpersonDetail(detail);

        if (cuenta != null) {
            nacionalidad = (String) this.getNacionalidadPersonaCuenta(cuenta);
        }
        // This check runs after the account check, so when both values exist the nationality of
        // cpersona wins.
        if (cpersona != null) {
            nacionalidad = (String) this.getNacionalidadPersonaCpersona(cpersona);

        }

        return nacionalidad;
    }

    /**
     * When no current row matches, the method returns "" instead of null, so the cast in
     * obtainValue always gets a string.
     */
    private Object getNacionalidadPersonaCuenta(String ccuenta) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainNationalityClient.HQL_CPAISNACIONALIDAD);
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object nacionalidad = utilHB.getObject();
        if (nacionalidad != null) {
            return nacionalidad;
        }

        return "";
    }

    public Object getNacionalidadPersonaCpersona(Integer cpersona) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainNationalityClient.HQL_NACIONALIDAD_CLIENTE_CPERSONA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object nacionalidad = utilHB.getObject();
        if (nacionalidad != null) {
            return nacionalidad;
        }

        return "";
    }
}
