/*
 * Loads authorization rule data through read-only HQL queries built with UtilHB: first the rules
 * linked to a transaction, then the definitions of one rule by its number. Both queries keep only
 * rows whose fhasta equals the default expiry timestamp from ApplicationDates.
 */
package com.torravio.authorizations.rules;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.rule.Tauthorizationrulesdefinition;
import com.torravio.hb.persistence.rule.Tauthorizationrulestransaction;

import java.util.List;

/**
 * PROYECTO Autorizaciones
 * Obtiene las definciones de reglas
 *
 */
public class ObtainRules {

    /**
     * Keyed by subsystem, transaction code and transaction version, all bound as named string
     * parameters.
     */
    private static final String HQL__RULES_TRANSACCION = "from com.torravio.hb.persistence.rule.Tauthorizationrulestransaction tart"
            + " where tart.pk.csubsistema=:csubsistema" + " and tart.pk.ctransaccion=:ctransaccion"
            + " and tart.pk.versiontransaccion=:version" + " and tart.pk.fhasta=:fhasta ";

    /**
     * Selects all definition rows for one rule number, bound as an integer parameter.
     */
    private static final String HQL__RULES_DEFINICION = "from com.torravio.hb.persistence.rule.Tauthorizationrulesdefinition tard"
            + " where tard.pk.creglaautorizacion=:crule"
            + " and tard.pk.fhasta=:fhasta ";

    public List<Tauthorizationrulestransaction> getRulesTransaccion(String csubsistema, String ctransaccion,
            String version) throws Exception {

        final UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL__RULES_TRANSACCION);
        utilHB.setString("csubsistema", csubsistema);
        utilHB.setString("ctransaccion", ctransaccion);
        utilHB.setString("version", version);
        // An exact match on fhasta, not a range, so only rows carrying that exact timestamp are
        // returned.
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);

        return utilHB.getList(false);
    }

    public List<Tauthorizationrulesdefinition> getRulesDefinition(Integer crule) throws Exception {

        final UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL__RULES_DEFINICION);
        utilHB.setInteger("crule", crule);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);

        return utilHB.getList(false);
    }

}
