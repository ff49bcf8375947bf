/*
 * Pages through the pending authorization flows for a user and for the subsystem, transaction and
 * request date read from the criteria of the TAUTORIZACIONESESTADO table, and turns them into rows
 * of that table. execute asks the helper for one flow more than the page size to learn whether
 * another page exists. It then calls addPendingAuthorizations per flow until the shared counter
 * reaches the page size. A flow whose execution is pending gets one pre-authorization row;
 * otherwise each final authorizing user gets a row. setCommonData fills the fields that both kinds
 * of row share.
 */
package com.torravio.authorizations.query;

import com.torravio.authorizations.TransactionStatusTypes;
import com.torravio.authorizations.helper.AuthorizationHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tflowauthorization;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.query.QueryCommand;

import java.io.InputStream;
import java.sql.Clob;
import java.sql.Date;
import java.util.List;

/**
 * 
 * Clase que muestra las autorizaciones pendientes para cierta transaccion
 * 
 */
@SuppressWarnings("unchecked")
public class ObtainPendingAuthorizations extends QueryCommand {

    /**
     * Counts rows added so far and is shared by execute and addPendingAuthorizations. It is never
     * reset in this class, so a second execute on the same instance starts from the previous
     * count.
     */
    private int contador = 0;

    @Override
    public Detail execute(Detail detail) throws Exception {

        String cusuario = detail.findFieldByNameCreate("USERTRANSACTION").getStringValue();
        Table tauth = detail.findTableByName("TAUTORIZACIONESESTADO");
        String csubsistema = (String)tauth.findCriterionByName("CSUBSISTEMA").getValue();
        String ctransaccion = (String)tauth.findCriterionByName("CTRANSACCION").getValue();
        Date fsolicitud = BeanManager.convertObject(tauth.findCriterionByName("FECHASOLICITUD").getValue(), Date.class);

        // Only the records are cleared; the criteria read above stay on the table.
        tauth.clearRecords();

        int page = tauth.getPageNumber();
        int recordsperpage = tauth.getRequestedRecords();

        // Asking for recordsperpage + 1 flows is a lookahead: with 10 per page, 11 results set the
        // flag to "1" and at most 10 rows are shown.
        List<Tflowauthorization> ltflows = AuthorizationHelper.getInstance()
                .obtainPendingAuthorizationFlow(cusuario,
                        page, recordsperpage + 1, csubsistema, ctransaccion,
                        fsolicitud);

        if (!ltflows.isEmpty() && ltflows.size() > recordsperpage) {
            tauth.setHasMorePages("1");
        } else {
            tauth.setHasMorePages("0");
        }

        for (Tflowauthorization tflow : ltflows) {
            // The limit counts rows, not flows. One flow can add several rows, so a page may end
            // partway through a flow's users.
            if (contador >= recordsperpage) {
                break;
            }
            addPendingAuthorizations(tauth, tflow, recordsperpage);
        }

        return detail;
    }

    /**
     * Agrega a la tabla los registros de autorizaciones pendientes del flujo, o el registro de preautorizacion si la
     * ejecucion esta pendiente
     * 
     * @param tauth
     * @param tflow
     * @param recordsperpage
     * @throws Exception
     */
    private void addPendingAuthorizations(Table tauth, Tflowauthorization tflow, int recordsperpage) throws Exception {

        // The flow's instance name links it to its authorization records and selects the branch
        // below.
        boolean isPendingExecution = AuthorizationHelper.getInstance().isPendingExecution(tflow.getNombreinstancia());

        if (!isPendingExecution) {

            List<Ttransactionauthorization> lauth = AuthorizationHelper.getInstance().obtainListPendingAuth(
                    tflow.getNombreinstancia());

            List<Ttransactionauthorization> lfinalauth = AuthorizationHelper.getInstance()
                    .obtainFinalUsersAuth(lauth);

            for (Ttransactionauthorization ttauth : lfinalauth) {

                // The same limit is checked per user, so the rows added in this loop never push
                // the count past recordsperpage.
                if (contador >= recordsperpage) {
                    break;
                }

                Record rauth = new Record();

                setCommonData(rauth, tflow, ttauth);

                rauth.findFieldByNameCreate("USUARIOPENDIENTEAUTORIZAR").setValue(ttauth.getCusuario_autoriza());

                // The name is resolved in two lookups: the user by code at the default expiry
                // timestamp, then the person by that user's person code.
                TuserKey tuserkey = new TuserKey(ttauth.getCusuario_autoriza(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

                Tuser tuser = Helper.getBean(Tuser.class, tuserkey);

                TpersonKey tpersonkey = new TpersonKey(tuser.getCpersona(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

                Tperson tperson = Helper.getBean(Tperson.class, tpersonkey);

                rauth.findFieldByNameCreate("NOMBREAUTORIZACION").setValue(tperson.getNombrelegal());

                rauth.findFieldByNameCreate("MOTIVO").setValue(tflow.getMotivo());

                // Rows from this branch carry the entered status, while the pending-execution
                // branch carries the pre-authorization status, so the two kinds can be told apart.
                rauth.findFieldByNameCreate("ESTADOAUTORIZACION").setValue(TransactionStatusTypes.INGRESADO.getStatus());

                tauth.addRecord(rauth);
                this.contador++;
            }

        } else {

            Record rauth = new Record();

            // A single authorization record for the instance supplies the common request data.
            // This row gets no authorizing-user, name or reason fields.
            Ttransactionauthorization ttauth = AuthorizationHelper.getInstance().obtainUniqueAuthorizationsById(
                    tflow.getNombreinstancia());

            setCommonData(rauth, tflow, ttauth);

            rauth.findFieldByNameCreate("ESTADOAUTORIZACION").setValue(TransactionStatusTypes.PREAUTORIZACION.getStatus());

            tauth.addRecord(rauth);
            this.contador++;
        }

    }

    /**
     * Setea datos comunes que necesita la vista para desplegar la autorizacion correcta
     * 
     * @param rauth
     * @param tflow
     * @param ttauth
     * @throws Exception
     */
    private void setCommonData(Record rauth, Tflowauthorization tflow, Ttransactionauthorization ttauth) throws Exception {

        rauth.findFieldByNameCreate("CSUBSISTEMA").setValue(tflow.getCsubsistema());

        rauth.findFieldByNameCreate("CTRANSACCION").setValue(tflow.getCtransaccion());

        rauth.findFieldByNameCreate("DESCRIPCION").setValue(
                AuthorizationHelper.getInstance().getTransaccionDescription(
                tflow.getCsubsistema(),
                tflow.getCtransaccion(), tflow.getVersiontransaccion()).getDescripcion());

        // Request date, account, currency, amount, message number and entering user come from the
        // authorization record. Subsystem, transaction, sequence and authorizing user come from
        // the flow.
        rauth.findFieldByNameCreate("FECHASOLICITUD").setValue(ttauth.getFreal());

        rauth.findFieldByNameCreate("CUENTA").setValue(ttauth.getCcuenta());

        rauth.findFieldByNameCreate("MONEDA").setValue(ttauth.getCmoneda_cuenta());

        rauth.findFieldByNameCreate("MONTO").setValue(ttauth.getMonto());

        rauth.findFieldByNameCreate("NUMEROMENSAJE").setValue(ttauth.getPk().getNumeromensaje());

        rauth.findFieldByNameCreate("CUSARIOINGRESO").setValue(ttauth.getCusuario_movimiento());

        // The detail CLOB is read as an ASCII stream into a string for DETALLEHTML, so the flow's
        // detail must not be null.
        Clob cfrm = tflow.getDetalle();

        InputStream iFrm = cfrm.getAsciiStream();
        String data = FileHelper.readStream(iFrm);

        rauth.findFieldByNameCreate("DETALLEHTML").setValue(data);

        rauth.findFieldByNameCreate("SECUENCIA").setValue(tflow.getPk().getSautorizacionflujo());

        rauth.findFieldByNameCreate("CUSUARIOAUTORIZA").setValue(tflow.getPk().getCusuario_autoriza());
    }

}
