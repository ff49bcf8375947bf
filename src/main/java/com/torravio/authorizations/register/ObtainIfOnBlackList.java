/*
 * Decides whether the client behind an authorization detail appears on any of three person lists.
 * It returns the text "1" if so and "0" otherwise. obtainValue reads the account and the person
 * code from the detail through ObtainAccountDetail and ObtainCpersonDetail, then runs up to six
 * read-only HQL lookups: three start from the account and three from the person code. Each lookup
 * matches list entries on the person's identificacion rather than on the person code. Each lookup
 * binds the same ApplicationDates.getDefaultExpiryTimestamp value to every fhasta in its query and
 * builds its own UtilHB, so the lookups share no state.
 */
package com.torravio.authorizations.register;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tbasenegativeperson;
import com.torravio.hb.persistence.person.Tbulletinperson;
import com.torravio.hb.persistence.person.Tpublicexpositionperson;

public class ObtainIfOnBlackList implements ObtainInformationForAuthorization {

    /**
     * Resolves an account to a list entry in three steps: account rows give cpersona_cliente,
     * person rows give identificacion, and base-negative rows match on that identificacion. The
     * single :fechasta parameter filters all three tables, so a row whose fhasta differs in any
     * one table breaks the chain and nothing matches.
     */
    private static final String HQL_BASENEGATIVA_CUENTA = "from com.torravio.hb.persistence.person.Tbasenegativeperson tbnp "
                                                          + "where tbnp.pk.identificacion in (select tper.identificacion "
                                                          + "from com.torravio.hb.persistence.person.Tperson tper "
                                                          + "where tper.pk.cpersona in (select ta.cpersona_cliente "
                                                          + "from com.torravio.hb.persistence.acco.Taccount ta "
                                                          + "where ta.pk.ccuenta=:ccuenta and ta.pk.fhasta=:fechasta ) "
                                                          + "and tper.pk.fhasta=:fechasta ) "
                                                          + "and tbnp.pk.fhasta=:fechasta ";

    /**
     * Same chain as the account query but starting at the person code, so it skips the account
     * table. Its parameter is also named fechasta, and consultaBaseNegCpersona must bind that
     * name.
     */
    private static final String HQL_BASENEGATIVA_CPERSONA = "from com.torravio.hb.persistence.person.Tbasenegativeperson tbnp "
                                                            + "where tbnp.pk.identificacion in (select tper.identificacion "
                                                            + "from com.torravio.hb.persistence.person.Tperson tper "
                                                            + "where tper.pk.cpersona=:cpersona and tper.pk.fhasta=:fechasta ) "
                                                            + "and tbnp.pk.fhasta=:fechasta ";

    @Override
    public Object obtainValue(Detail detail) throws Exception {
        // Each flag starts false, so a detail with neither an account nor a person code yields
        // "0".
        Boolean inbaseneg = false;
        Boolean inpublicexp = false;
        String inlistblack = null;
        Boolean boletinperson = false;
        ObtainAccountDetail obtieneCuenta = new ObtainAccountDetail();
        // Either value may be null, and each source is checked only when its value is present.
        String cuenta = obtieneCuenta.obtainValueAccountDetail(detail);
        ObtainCpersonDetail obtieneCperson = new ObtainCpersonDetail();
        Integer cpersona = obtieneCperson.obtainValueCpersonDetail(detail);
        if (cuenta != null) {
            inbaseneg = this.consultaBaseNegCuenta(cuenta);
            inpublicexp = this.consultaExpPublicaCuenta(cuenta);
            boletinperson = this.consultaPerBoletinadasCuenta(cuenta);
        }
        // When both values are present, a listing found through the account is kept; the person's
        // checks can only add one.
        if (cpersona != null) {
            // The || short-circuits: when the account lookup already found an entry, the person
            // query is not run at all.
            inbaseneg = inbaseneg || this.consultaBaseNegCpersona(cpersona);
            inpublicexp = inpublicexp || this.consultaExpPublicaPersona(cpersona);
            boletinperson = boletinperson || this.consultaPerBoletinadasCpersona(cpersona);
        }
        // Example: a client not on the base-negative list but publicly exposed through the person
        // code gives false, true, false, and so the method returns "1".
        if (!inbaseneg && !inpublicexp && !boletinperson) {
            inlistblack = "0";
        } else {
            inlistblack = "1";
        }
        return inlistblack;
    }

    /**
     * True when the HQL_BASENEGATIVA_CUENTA chain yields any entry. The fetched object is used
     * only for its null test, and its fields are never read.
     */
    private Boolean consultaBaseNegCuenta(String ccuenta) throws Exception {
        Tbasenegativeperson tbasenegativa;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainIfOnBlackList.HQL_BASENEGATIVA_CUENTA);
        utilHB.setString("ccuenta", ccuenta);
        // The names ccuenta and fechasta bound here must match the placeholders in
        // HQL_BASENEGATIVA_CUENTA.
        utilHB.setTimestamp("fechasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        tbasenegativa = (Tbasenegativeperson) utilHB.getObject();
        if (tbasenegativa != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Person-code counterpart of consultaBaseNegCuenta, with the person code bound as an Integer.
     */
    private Boolean consultaBaseNegCpersona(Integer cpersona) throws Exception {
        Tbasenegativeperson tbasenegativa;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainIfOnBlackList.HQL_BASENEGATIVA_CPERSONA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fechasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        tbasenegativa = (Tbasenegativeperson) utilHB.getObject();
        if (tbasenegativa != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Publicly exposed list lookup built like HQL_BASENEGATIVA_CUENTA. It goes from account to
     * person to list entry, and all three tables are filtered by :fechasta.
     */
    private final String HQL_CLIENTES_SENSIBLES_CUENTA = "from com.torravio.hb.persistence.person.Tpublicexpositionperson tpep where "
                                                         + "tpep.pk.identificacion in (select tperson.identificacion from "
                                                         + "com.torravio.hb.persistence.person.Tperson tperson "
                                                         + "where tperson.pk.cpersona in (select ta.cpersona_cliente from "
                                                         + "com.torravio.hb.persistence.acco.Taccount ta where ta.pk.ccuenta=:ccuenta "
                                                         + "and ta.pk.fhasta=:fechasta ) and tperson.pk.fhasta=:fechasta ) "
                                                         + "and tpep.pk.fhasta=:fechasta ";

    private Boolean consultaExpPublicaCuenta(String ccuenta) throws Exception {
        Tpublicexpositionperson texppublica;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(this.HQL_CLIENTES_SENSIBLES_CUENTA);
        utilHB.setString("ccuenta", ccuenta);
        // Bound as fechasta here, while the person-code and bulletin queries in this class name
        // the same value fhasta.
        utilHB.setTimestamp("fechasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        texppublica = (Tpublicexpositionperson) utilHB.getObject();
        if (texppublica != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses :fhasta, unlike the base-negative queries, so consultaExpPublicaPersona binds that
     * name.
     */
    private final String HQL_CLIENTES_SENSIBLES_CPERSONA = "from com.torravio.hb.persistence.person.Tpublicexpositionperson o where "
                                                           + "o.pk.identificacion in "
                                                           + "(select tp.identificacion from com.torravio.hb.persistence.person.Tperson tp "
                                                           + "where tp.pk.cpersona=:cpersona and tp.pk.fhasta=:fhasta ) and o.pk.fhasta=:fhasta ";

    private Boolean consultaExpPublicaPersona(Integer cpersona) throws Exception {
        Tpublicexpositionperson texppublica;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(this.HQL_CLIENTES_SENSIBLES_CPERSONA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        texppublica = (Tpublicexpositionperson) utilHB.getObject();
        if (texppublica != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bulletin list lookup from the person code, matched on identificacion and filtered by :fhasta
     * in both tables.
     */
    private final String HQL_CLIENTES_BOLETINADOS_CPERSONA = "from com.torravio.hb.persistence.person.Tbulletinperson o where o.pk.identificacion "
                                                             + "in (select tp.identificacion from com.torravio.hb.persistence.person.Tperson tp "
                                                             + "where tp.pk.cpersona=:cpersona and tp.pk.fhasta=:fhasta ) and o.pk.fhasta=:fhasta ";

    private Boolean consultaPerBoletinadasCpersona(Integer cpersona) throws Exception {
        Tbulletinperson tperboletinados;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(this.HQL_CLIENTES_BOLETINADOS_CPERSONA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        tperboletinados = (Tbulletinperson) utilHB.getObject();
        if (tperboletinados != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bulletin list lookup from the account, walking the account, person and bulletin tables, each
     * filtered by the same :fhasta value.
     */
    private final String HQL_CLIENTES_BOLETINADOS_CUENTA = "from com.torravio.hb.persistence.person.Tbulletinperson o where o.pk.identificacion in "
                                                           + "(select tp.identificacion from com.torravio.hb.persistence.person.Tperson tp "
                                                           + "where tp.pk.cpersona in (select ta.cpersona_cliente from com.torravio.hb.persistence.acco.Taccount ta "
                                                           + "where ta.pk.ccuenta=:ccuenta and ta.pk.fhasta=:fhasta ) "
                                                           + "and tp.pk.fhasta=:fhasta ) and o.pk.fhasta=:fhasta ";

    /**
     * True when a bulletin entry exists for the account's client. obtainValue runs this before the
     * person-code bulletin check.
     */
    private Boolean consultaPerBoletinadasCuenta(String ccuenta) throws Exception {
        Tbulletinperson tperboletinados;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(this.HQL_CLIENTES_BOLETINADOS_CUENTA);
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        tperboletinados = (Tbulletinperson) utilHB.getObject();
        if (tperboletinados != null) {
            return true;
        } else {
            return false;
        }
    }

}
