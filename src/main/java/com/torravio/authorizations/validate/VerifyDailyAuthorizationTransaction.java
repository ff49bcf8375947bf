/*
 * Decides whether a transaction, identified by subsystem, transaction and version, is marked for
 * daily authorization. verifyAutomaticExecuteTransaction loads its Transactionid row with a
 * read-only query. process compares that row's requiereautorizacion flag with the
 * AUTORIZACION_DIARIA status.
 */
package com.torravio.authorizations.validate;

import com.torravio.authorizations.TransactionExecuteTypes;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.hb.persistence.trans.Transactionid;

import org.apache.log4j.Logger;

public class VerifyDailyAuthorizationTransaction {

    protected final static Logger LOG = TorravioLogger.getLogger();
    /**
     * Matches the three key parts of the transaction's primary key, and getObject reads the single
     * result.
     */
    private static final String HQL_TRANSACTION = "from com.torravio.hb.persistence.trans.Transactionid tsbi where " +
                                                  "tsbi.pk.csubsistema=:csubsistema and " +
                                                  "tsbi.pk.ctransaccion=:ctransaccion and " +
                                                  "tsbi.pk.versiontransaccion=:versiontransaccion ";

    public VerifyDailyAuthorizationTransaction() {
    }

    /**
     * Returns true only when the flag equals the daily authorization status. A null flag or any
     * other value gives false.
     */
    public boolean process(String csubsistema, String ctransaccion, String versiontransaccion) throws Exception {
        boolean resp = false;
        Transactionid transactionid = null;
        transactionid = this.verifyAutomaticExecuteTransaction(csubsistema, ctransaccion, versiontransaccion);
        String trxdailyexecute = transactionid.getRequiereautorizacion();
        if (trxdailyexecute!=null){
            if (trxdailyexecute.compareTo(TransactionExecuteTypes.AUTORIZACION_DIARIA.getStatus())==0)
                resp = true;
            else resp= false;
        }

        return resp;
    }

    public Transactionid verifyAutomaticExecuteTransaction(String csubsistema,
                                                           String ctransaccion,
                                                           String versiontransaccion) throws Exception {
        UtilHB utilHB = null;
        Transactionid transactionid = null;
        try {
            utilHB = new UtilHB(VerifyDailyAuthorizationTransaction.HQL_TRANSACTION);
            utilHB.setString("csubsistema", csubsistema);
            utilHB.setString("ctransaccion", ctransaccion);
            utilHB.setString("versiontransaccion", versiontransaccion);
            utilHB.setReadonly(true);

            transactionid = (Transactionid)utilHB.getObject();

        } catch (Exception e) {
            // Query errors are logged and not rethrown, so callers receive null instead of an
            // exception.
            VerifyDailyAuthorizationTransaction.LOG.error(e);
        }
        return transactionid;
    }



}
