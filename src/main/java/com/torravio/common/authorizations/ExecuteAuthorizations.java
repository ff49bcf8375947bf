/*
 * Applies one approver's decision to a pending authorization message. executeNormal reads the BPM
 * fields from the incoming Detail and, based on the status, runs pre-authorizations, records an
 * approval or records a denial, then commits and opens a new transaction. An approval updates the
 * transaction authorization row, processes pending notifications and checks whether every rule is
 * approved; if so, the original transaction is either sent back to the user as pre-authorized or
 * executed. A denial marks the message, its observation and its flow as denied, then replays the
 * original Detail with executedBy "N". Once the ReferencesById check passes, a finally block
 * always expires the user notification and removes the message reference.
 */
package com.torravio.common.authorizations;

import com.torravio.authorizations.TransactionStatusTypes;
import com.torravio.authorizations.common.ReferencesById;
import com.torravio.authorizations.helper.AuthorizationHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tflowauthorization;
import com.torravio.hb.persistence.gene.TflowauthorizationKey;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.hb.persistence.register.TtransactionauthorizationKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.util.Debug;

import java.util.List;

public class ExecuteAuthorizations extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        // When isValidProcess returns false, nothing is processed and the DIV28 exception tells
        // the user that an authorization for the same flow is already in progress and to retry
        // later.
        String nummensaje = (String) detail.findFieldByName("NUMMSJBPM").getValue();
        boolean isValidProcess = ReferencesById.isValidProcess(nummensaje);
        if (isValidProcess) {
            String cuserauthorized = detail.findFieldByNameCreate("USUARIOAUTHBPM").getStringValue();
            Integer numregla = BeanManager.convertObject(detail.findFieldByName("NUMRULEBPM").getValue(),
                    Integer.class);
            String estatus = BeanManager.convertObject(detail.findFieldByName("STATUSBPM").getValue(),
                    String.class);
            Long sequence = BeanManager.convertObject(detail.findFieldByName("SECUENCIABPM").getValue(),
                    Long.class);
            String obs = detail.findFieldByNameCreate("OBSBPM").getStringValue();
            try {
                // isDeny is read before any update. Once the message is already denied, AUTORIZADO
                // and NEGADO decisions are skipped, but EJECUTADO still runs. Any other status
                // changes nothing and goes straight to the commit.
                boolean isDeny = AuthorizationHelper.getInstance().isDenied(nummensaje);
                if (estatus.compareTo(TransactionStatusTypes.EJECUTADO.getStatus()) == 0) {
                    AuthorizationHelper.getInstance().processPreAthorizations(detail, nummensaje, cuserauthorized,
                            sequence);
                } else if (estatus.compareTo(TransactionStatusTypes.AUTORIZADO.getStatus()) == 0 && !isDeny) {
                    approvedTransaction(detail, nummensaje, numregla, sequence, cuserauthorized, obs);
                } else if (estatus.compareTo(TransactionStatusTypes.NEGADO.getStatus()) == 0 && !isDeny) {
                    denyTransaction(detail, nummensaje, numregla, sequence, cuserauthorized, obs);
                }
                // The commit makes the decision durable before the finally cleanup runs, and
                // beginTransaction leaves an open transaction for the caller's remaining work.
                Helper.commitTransaction();
                Helper.beginTransaction();
            } finally {
                // This cleanup also runs when processing throws, so the reference checked by
                // isValidProcess is always removed for this message.
                AuthorizationHelper.getInstance().expireUserNotify(nummensaje, cuserauthorized, detail.getCompany());
                ReferencesById.removeReference(nummensaje);
            }
            return detail;
        }
        throw new TorravioException("DIV28",
                "EXISTE UN PROCESO DE AUTORIZACIÓN EN PROCESO PARA EL MISMO FLUJO, POR FAVOR ESPERAR E INTENTAR NUEVAMENTE.",
                new Object[0]);
    }

    /**
     * Loads the authorization row for one message and rule, keyed with the default expiry
     * timestamp.
     */
    private Ttransactionauthorization obtainTtransactionAuth(String numeromensaje, Integer numeroregla, Long sequence,
            String cuserauthorized) throws Exception {
        TtransactionauthorizationKey tauthkey = new TtransactionauthorizationKey(numeromensaje, numeroregla,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Ttransactionauthorization tauth = Helper.getBean(Ttransactionauthorization.class,
                tauthkey);
        return tauth;
    }

    private void denyTransaction(Detail actualDetail, String numeromensaje, Integer numeroregla, Long sequence,
            String cuserauthorized, String obs) throws Exception {
        Ttransactionauthorization tauth = obtainTtransactionAuth(numeromensaje, numeroregla, sequence, cuserauthorized);
        AuthorizationHelper.getInstance().updateAuthorization(numeromensaje, TransactionStatusTypes.NEGADO.getStatus());
        AuthorizationHelper.getInstance().updateObsAuthorization(numeromensaje, obs, numeroregla);
        AuthorizationHelper.getInstance().updateAuthorizationFlow(numeromensaje, "N");
        Detail originalDetail = AuthorizationHelper.getInstance().obtainDetailAuth(tauth);
        // Setting executedBy to "N" marks the replay as a denial; the approval path uses "B" for
        // the executing replay.
        originalDetail.setExecutedBy("N");
        AuthorizationHelper.getInstance().callRequestProcessorByAuth(actualDetail, originalDetail);
        AuthorizationHelper.getInstance().processNotify(AuthorizationHelper.getInstance().obtainDetailAuth(tauth),
                tauth, true, false, true, obs);
    }

    private void approvedTransaction(Detail actualDetail, String numeromensaje, Integer numeroregla, Long sequence,
            String cuserauthorized, String obs) throws Exception {
        Ttransactionauthorization tauth = obtainTtransactionAuth(numeromensaje, numeroregla, sequence, cuserauthorized);
        tauth.setCestatusautorizacion(TransactionStatusTypes.AUTORIZADO.getStatus());
        tauth.setObservaciones(obs);
        // Flushing writes the AUTORIZADO status to the database before the helper lookups in
        // verifyNotify and verifyAllApproved run in the same transaction.
        Helper.update(tauth);
        Helper.flushTransaction();
        verifyNotify(tauth.getPk().getNumeromensaje());
        verifyAllApproved(actualDetail, tauth, sequence, obs);
    }

    private void verifyNotify(String numeromensaje) throws Exception {
        List<Ttransactionauthorization> lnotify = AuthorizationHelper.getInstance()
                .obtainAuthNotification(numeromensaje);
        AuthorizationHelper.getInstance().processByTauthorizationNotify(lnotify, false, "");
    }

    private void verifyAllApproved(Detail actualDetail, Ttransactionauthorization tauth, Long sequence, String obs)
            throws Exception {
        boolean isAllApproved = AuthorizationHelper.getInstance().isAllApproved(tauth.getPk().getNumeromensaje());
        // isAllDeny is only evaluated when not every rule is approved; otherwise it stays false.
        boolean isAllDeny = isAllApproved ? false : AuthorizationHelper.getInstance().isDenied(tauth.getPk().getNumeromensaje());
        // The flow row for the approving user and sequence defaults to "A". It becomes "B" only
        // when the transaction is sent back to the user, and it is saved in every case by the
        // update below.
        TflowauthorizationKey tflowkey = new TflowauthorizationKey(tauth.getCusuario_autoriza(), sequence);
        Tflowauthorization tflow = Helper.getBean(Tflowauthorization.class, tflowkey);
        tflow.setEstatus("A");
        Detail originalDetail = AuthorizationHelper.getInstance().obtainDetailAuth(tauth);
        if (isAllApproved) {
            // When automatic execution applies, the transaction is not run here: the status
            // becomes PREAUTORIZACION with the flow rule's observation. Otherwise the original
            // Detail is replayed with executedBy "B", and the status becomes EJECUTADO.
            boolean isBackToUser = AuthorizationHelper.getInstance().isAutomaticExecuteTransaction(
                    tauth.getCsubsistema(), tauth.getCtransaccion(), tauth.getVersiontransaccion());
            if (isBackToUser) {
                tflow.setEstatus("B");
                AuthorizationHelper.getInstance().updateAuthorization(tauth.getPk().getNumeromensaje(),
                        TransactionStatusTypes.PREAUTORIZACION.getStatus());
                AuthorizationHelper.getInstance().updateObsAuthorization(tauth.getPk().getNumeromensaje(), obs,
                        tflow.getCreglabpm());
            } else {
                originalDetail.setExecutedBy("B");
                AuthorizationHelper.getInstance().callRequestProcessorByAuth(actualDetail, originalDetail);
                AuthorizationHelper.getInstance().verifyPendingNotify(originalDetail);
                try {
                    // Detaches tauth from the Hibernate session before the status update; any
                    // failure to evict is only logged and ignored.
                    Helper.getSession().evict(tauth);
                } catch (Exception e) {
                    Debug.info("No hacer nada");
                }
                AuthorizationHelper.getInstance().updateAuthorization(tauth.getPk().getNumeromensaje(),
                        TransactionStatusTypes.EJECUTADO.getStatus());
                AuthorizationHelper.getInstance().updateObsAuthorization(tauth.getPk().getNumeromensaje(), obs,
                        tauth.getPk().getCreglaautorizacion());
            }
        }
        Helper.update(tflow);
        AuthorizationHelper.getInstance()
                .processNotify(originalDetail, tauth, true, isAllApproved, isAllDeny, obs);
    }

    /**
     * Reversal does nothing and returns the Detail unchanged.
     */
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
