/*
 * Marks pending user notifications as processed. consultaNotification reads the notifications that
 * match a message number and subsystem, transaction and version and still have no process date.
 * updateNotification then stamps each of them with the given timestamp inside one transaction,
 * commits, and opens a new transaction.
 */
package com.torravio.authorizations.auxiliar;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.hb.persistence.safe.Tnotificationuser;

import java.sql.Timestamp;
import java.util.List;

import org.apache.log4j.Logger;

public class UpdateNotification {
    /**
     * The condition "fproceso is null" limits the update to notifications not yet processed, so a
     * second call with the same arguments finds nothing to change.
     */
    private static final String HQL_CONSULTA_NOTIFICACIONES = "from com.torravio.hb.persistence.safe.Tnotificationuser tn "
            + "where tn.numeromensaje=:numeromensaje "
            + "and tn.csubsistema=:csubsistema "
            + "and tn.ctransaccion=:ctransaccion "
            + "and tn.versiontransaccion=:versiontransaccion "
            + "and tn.fproceso is null";

    private List<Tnotificationuser> consultaNotification(String subaut,
                                                         String trxaut,
                                                         String versiontrxaut,
                                                         String nummensaje) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(UpdateNotification.HQL_CONSULTA_NOTIFICACIONES);
        utilHB.setString("csubsistema", subaut);
        utilHB.setString("ctransaccion", trxaut);
        utilHB.setString("versiontransaccion", versiontrxaut);
        utilHB.setString("numeromensaje", nummensaje);
        utilHB.setReadonly(true);
        List<Tnotificationuser> listnotification = utilHB.getList(false);
        return listnotification;

    }

    public void updateNotification(String subaut,
            String trxaut,
            String versiontrxaut,
            String nummensaje,
            Timestamp fechaproceso) throws Exception {
        HbSession hb = HbSession.getInstance();
        // The query runs before Helper's session is set to the HbSession session used for the
        // update.
        List<Tnotificationuser> listnotify = this.consultaNotification(subaut, trxaut, versiontrxaut, nummensaje);
        try {
            Helper.setSession(hb.getSession());
            Helper.beginTransaction();
            for (Tnotificationuser tnotificationuser : listnotify) {
                // Each row is detached from the current session before it is changed and passed to
                // saveOrUpdate.
                Helper.getSession().evict(tnotificationuser);

                tnotificationuser.setFproceso(fechaproceso);
                Helper.saveOrUpdate(tnotificationuser);
            }
            Helper.commitTransaction();
            // A new transaction is opened right after the commit, so the session is left with an
            // open transaction when the method returns.
            Helper.beginTransaction();
        } catch (Exception e) {
            // Errors are logged at info level and rethrown unchanged; this method performs no
            // rollback.
            Logger log = TorravioLogger.getLogger();
            log.info(e);
            throw e;
        }

    }
}
