/*
 * Checks whether the predecessor rules of an authorization rule are satisfied for a message.
 * obtainPredecessorAuthorization reads the comma-separated predecessor list stored with the rule,
 * and obtainPredecessorForAuthorization turns it into rule codes. verifyPredecessorAuthorization
 * takes such a list and looks up each rule's authorization for the message through
 * AuthorizationHelper to decide whether all of them allow it.
 */
package com.torravio.authorizations.validate;

import com.torravio.authorizations.TransactionStatusTypes;
import com.torravio.authorizations.helper.AuthorizationHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.register.Ttransactionauthorization;

import java.util.ArrayList;
import java.util.List;

public class VerifyPredecessorAuthorization {

    /**
     * Selects creglaautorizacion_previa for one rule of a transaction version, limited to rule
     * rows whose fhasta equals the default expiry timestamp.
     */
    private static final String HQL_OBTAIN_PREDECESSOR_AUTHORIZATION = "select tart.creglaautorizacion_previa " +
                                                                       "from com.torravio.hb.persistence.rule.Tauthorizationrulestransaction tart " +
                                                                       "where tart.pk.csubsistema=:csub and " +
                                                                       "tart.pk.ctransaccion=:ctrx and " +
                                                                       "tart.pk.versiontransaccion=:versiontrx and " +
                                                                       "tart.pk.fhasta=:fhasta and " +
                                                                       "tart.pk.creglaautorizacion=:creglaaut ";

    public VerifyPredecessorAuthorization() {
    }

    /**
     * A null predecessor string yields an empty list. Otherwise each comma-separated part becomes
     * one entry, in order; for example, 2,5 gives [2, 5].
     */
    public List<Integer> obtainPredecessorForAuthorization(String csubsistema, String ctransaccion,
                                                           String versiontransaccion,
                                                           Integer creglaautorizacion) throws Exception {
        String predecesoras = null;
        String[] ordenpredecesoras;
        List<Integer> listareglas = new ArrayList();
        predecesoras = this.obtainPredecessorAuthorization(csubsistema, ctransaccion, versiontransaccion,
                                                           creglaautorizacion);
        if (predecesoras != null) {
            ordenpredecesoras = predecesoras.split(",");
            for (int i = 0; i < ordenpredecesoras.length; i++) {
                listareglas.add(BeanManager.convertObject(ordenpredecesoras[i], Integer.class));
            }
        }
        return listareglas;
    }

    public String obtainPredecessorAuthorization(String csubsistema, String ctransaccion, String versiontransaccion,
                                                 Integer creglaautorizacion) throws Exception {

        UtilHB utilHB = new UtilHB(VerifyPredecessorAuthorization.HQL_OBTAIN_PREDECESSOR_AUTHORIZATION);
        utilHB.setString("csub", csubsistema);
        utilHB.setString("ctrx", ctransaccion);
        utilHB.setString("versiontrx", versiontransaccion);
        utilHB.setInteger("creglaaut", creglaautorizacion);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);

        return (String)utilHB.getObject();
    }

    /**
     * Returns true when every nonzero rule has either no authorization row for the message or one
     * in AUTORIZADO status, or when the list contains a 0. An empty list also gives true, since
     * both counters are 0. Example: [2, 5] with rule 2 authorized and rule 5 negated counts 1
     * against 2 and gives false.
     */
    public Boolean verifyPredecessorAuthorization(List<Integer> listareglas, String csubsistema, String ctransaccion,
                                                  String versiontransaccion, String numeromensaje) throws Exception {
        Ttransactionauthorization ttrxnauthorization = null;
        Integer totaldatos = listareglas.size();
        Integer count = 0;
        Boolean resp = false;
        for (Integer rule : listareglas) {

            if (rule.compareTo(0) != 0) {
                ttrxnauthorization = AuthorizationHelper.getInstance().getAuthorizationMsjRule(csubsistema,
                                                                                               ctransaccion,
                                                                                               versiontransaccion,
                                                                                               numeromensaje, rule);
                if (ttrxnauthorization == null) {
                    // a rule without a registered authorization counts as satisfied
                    count += 1;
                } else {
                    // The double negation selects rows whose status equals AUTORIZADO. Any other
                    // status leaves the rule uncounted.
                    if ((ttrxnauthorization == null) ||
                        !(ttrxnauthorization.getCestatusautorizacion().compareTo(TransactionStatusTypes.AUTORIZADO.getStatus()) !=
                          0)) {
                        count += 1;
                    }

                }
            } else {
                // A rule code of 0 is not counted and sets the result to true directly, so [0, 5]
                // gives true whatever the state of rule 5.
                resp = true;
            }
        }
        if (totaldatos.compareTo(count) == 0) {
            resp = true;
        }
        return resp;
    }

}
