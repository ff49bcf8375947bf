/*
 * Returns the cpais_nacimiento recorded in Tadditionalinformationnatural for the client tied to a
 * Detail. obtainValue takes an account number from ObtainAccountDetail and a cpersona from
 * ObtainCpersonDetail, and each one found triggers a UtilHB query. The cpersona query runs last,
 * so its result replaces the account-based one. Both lookups match only rows whose fhasta equals
 * ApplicationDates.getDefaultExpiryTimestamp().
 */
package com.torravio.authorizations.register;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;

/**
 * Obtiene el pais de nacimiento del cliente
 *
 */
public class ObtainCountryOfBirth implements ObtainInformationForAuthorization {
    /**
     * CODIGO HQL
     */
    private static final String HQL_CPAISNAC_CLIENTE_CUENTA = "select tadd.cpais_nacimiento from " +
            "com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural tadd " +
            "where tadd.pk.cpersona in (select cp.pk.cpersona from com.torravio.hb.persistence.person.Tperson cp " +
            "where cp.pk.cpersona in (select tc.cpersona_cliente from com.torravio.hb.persistence.acco.Taccount tc " +
            "where tc.pk.ccuenta=:ccuenta and tc.pk.fhasta=:fhasta) and cp.pk.fhasta=:fhasta)" +
            "and tadd.pk.fhasta=:fhasta ";
    /**
     * CODIGO HQL
     */
    private static final String HQL_CPAISNAC_CLIENTE_CPERSONA = "select tadd.cpais_nacimiento from " +
            "com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural tadd " +
            "where tadd.pk.cpersona=:cpersona and tadd.pk.fhasta=:fhasta";

    @Override
    public Object obtainValue(Detail detail) throws Exception {
        Object cpaisnacimiento = null;
        String cuenta = null;
        Integer cpersona = null;
        // Busca en el detalle el ccuenta
        ObtainAccountDetail obtieneCuenta = new ObtainAccountDetail();
        cuenta = obtieneCuenta.obtainValueAccountDetail(detail);

        // Buscar en el detalle cpersona_cliente
        ObtainCpersonDetail obtieneCperson = new ObtainCpersonDetail();
        cpersona = obtieneCperson.obtainValueCpersonDetail(detail);

        // If neither key is found, no query runs and the result is null; a query that matches
        // nothing yields an empty string instead.
        if (cuenta != null) {
            cpaisnacimiento = getCpaisnacimientoPersonaCuenta(cuenta);

        }
        if (cpersona != null) {
            cpaisnacimiento = getCpaisnacimientoPersonaCpersona(cpersona);

        }
        return cpaisnacimiento;
    }

    /**
     * Walks three levels: the Taccount with this ccuenta gives cpersona_cliente, which must exist
     * as a Tperson, whose cpersona then selects the Tadditionalinformationnatural row. The single
     * fhasta parameter is applied at every level.
     */
    private Object getCpaisnacimientoPersonaCuenta(String ccuenta) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainCountryOfBirth.HQL_CPAISNAC_CLIENTE_CUENTA);
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object cpaisnacimiento = utilHB.getObject();
        if (cpaisnacimiento != null) {
            return cpaisnacimiento;
        }
        return "";
    }

    /**
     * Skips the account and Tperson levels and filters Tadditionalinformationnatural directly by
     * cpersona, so a person with no Tperson row at that fhasta can still match.
     */
    public Object getCpaisnacimientoPersonaCpersona(Integer cpersona) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainCountryOfBirth.HQL_CPAISNAC_CLIENTE_CPERSONA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object cpaisnacimiento = utilHB.getObject();
        if (cpaisnacimiento != null) {
            return cpaisnacimiento;
        }
        return "";
    }
}
