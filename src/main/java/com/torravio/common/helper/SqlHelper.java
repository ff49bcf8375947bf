/*
 * Looks up the Transactionid entity of a subsystem, transaction and version through a
 * parameterized HQL query on the working Helper session, via a shared instance.
 */
package com.torravio.common.helper;

import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.trans.Transactionid;

public class SqlHelper {

    private static final SqlHelper INSTANCE = new SqlHelper();

    private static final String HQL_TRANSACTIONID = "from com.torravio.hb.persistence.trans.Transactionid t "
            + "where t.pk.csubsistema=:csubsistema and t.pk.ctransaccion=:ctransaccion "
            + "and t.pk.versiontransaccion=:versiontransaccion";

    public static SqlHelper getInstance() {
        return INSTANCE;
    }

    /** The Transactionid row of the transaction, or null. */
    public Transactionid getTransactionid(String csubsistema, String ctransaccion, String versiontransaccion) {
        UtilHB utilHB = new UtilHB(HQL_TRANSACTIONID);
        utilHB.setString("csubsistema", csubsistema);
        utilHB.setString("ctransaccion", ctransaccion);
        utilHB.setString("versiontransaccion", versiontransaccion);
        // UtilHB ignores this flag, so the returned row stays an ordinary managed entity whose
        // changes are flushed.
        utilHB.setReadonly(true);
        return (Transactionid) utilHB.getObject();
    }
}
