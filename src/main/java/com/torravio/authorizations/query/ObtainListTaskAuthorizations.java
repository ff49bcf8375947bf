/*
 * Builds, for the requesting user, a list of transactions that have authorizations in entered
 * (INGRESADO) status. The user's records are read in two steps: one query finds the distinct
 * subsystem, transaction and version triples, then one query per triple loads the full records.
 * execute keeps a record only when its rule has predecessors and the predecessor verification
 * returns true. addToDetail writes one row per subsystem and transaction into the TINSTANCIAFLUJO
 * table, taking the description and version from the transaction bean.
 */
package com.torravio.authorizations.query;

import com.torravio.authorizations.TransactionStatusTypes;
import com.torravio.authorizations.validate.VerifyPredecessorAuthorization;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.hb.persistence.trans.TransactionKey;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Clase que obtiene el listado de transacciones con autorizaciones pendientes de autorizar
 * 
 */
public class ObtainListTaskAuthorizations extends QueryCommand {

    /**
     * Selects the distinct subsystem, transaction and version triples for the user's entered
     * authorizations whose fhasta equals the default expiry timestamp.
     */
    private static final String HQL_LIST_TRANSACTIONAUTHORIZATION= "select distinct ta.csubsistema, ta.ctransaccion, ta.versiontransaccion"+
    " from com.torravio.hb.persistence.register.Ttransactionauthorization ta"+
    " where ta.pk.fhasta=:vfhasta"+
    " and ta.cestatusautorizacion = :cestatusautorizacion"+
    " and ta.cusuario=:cusuario ";

    /**
     * Uses the same user, status and expiry filters plus one triple, so together the per-triple
     * queries return exactly the rows that the first query grouped.
     */
    private static final String HQL_TRANSACTIONAUTHORIZATION_OF_TRANSACTION = "from com.torravio.hb.persistence.register.Ttransactionauthorization ta"
            + " where ta.pk.fhasta=:vfhasta and ta.cestatusautorizacion = :cestatusautorizacion and ta.cusuario=:cusuario"
            + " and ta.csubsistema=:csubsistema and ta.ctransaccion=:ctransaccion and ta.versiontransaccion=:versiontransaccion";

    /**
     * Obtiene la lista de Transacciones con autorizaciones ingresadas del usuario
     * 
     * @return List
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private List<Ttransactionauthorization> obtainListTtransactionauthorization(String cusuario) throws Exception {
        UtilHB utilhb=new UtilHB();

        utilhb.setSentence(HQL_LIST_TRANSACTIONAUTHORIZATION);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilhb.setString("cestatusautorizacion", TransactionStatusTypes.INGRESADO.getStatus());
        utilhb.setString("cusuario", cusuario);
        // The query gives the transactions; their records are read for the predecessor check.
        List<Ttransactionauthorization> records = new ArrayList<Ttransactionauthorization>();
        // Each row is an Object[] in select-list order (subsystem, transaction, version), and the
        // casts below rely on that order. One query runs per distinct triple, so three triples
        // mean four queries in total.
        for (Object[] transaction : (List<Object[]>) utilhb.getList(false)) {
            UtilHB byTransaction = new UtilHB(HQL_TRANSACTIONAUTHORIZATION_OF_TRANSACTION);
            byTransaction.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            byTransaction.setString("cestatusautorizacion", TransactionStatusTypes.INGRESADO.getStatus());
            byTransaction.setString("cusuario", cusuario);
            byTransaction.setString("csubsistema", (String) transaction[0]);
            byTransaction.setString("ctransaccion", (String) transaction[1]);
            byTransaction.setString("versiontransaccion", (String) transaction[2]);
            // Records from all triples are appended in the order in which the first query returned
            // the triples.
            records.addAll(byTransaction.getList(false));
        }
        return records;

    }
    /*
     * (non-Javadoc)
     * @see com.torravio.processor.query.QueryCommand#execute(com.torravio.dto.management.Detail)
     */
    @SuppressWarnings("unchecked")
    public Detail execute(Detail detail) throws Exception {

        List<Ttransactionauthorization> listttrxaut = obtainListTtransactionauthorization(detail.getUser());
        List<Integer> listareglas=new ArrayList<Integer>();

        List<Ttransactionauthorization> listttrxautfinal = new ArrayList<Ttransactionauthorization>();

        boolean resp = false;

        for (Ttransactionauthorization ttransactionauthorization : listttrxaut) {
            String csubsistema = ttransactionauthorization.getCsubsistema();
            String ctransaccion = ttransactionauthorization.getCtransaccion();
            String versiontransaccion = ttransactionauthorization.getVersiontransaccion();
            Integer creglaautorizacion = ttransactionauthorization.getPk().getCreglaautorizacion();
            String numeromensaje = ttransactionauthorization.getPk().getNumeromensaje();

            // Predecessors are looked up for this record's own authorization rule number, using a
            // new verifier for each call.
            listareglas = new VerifyPredecessorAuthorization().obtainPredecessorForAuthorization(csubsistema,
                    ctransaccion,
                    versiontransaccion, creglaautorizacion);

            // A record whose rule has no predecessors is dropped and never reaches the output,
            // even though it is in entered status.
            if (!listareglas.isEmpty()) {

                // Verification also takes the message number, so records of the same transaction
                // with different messages are judged separately.
                resp = new VerifyPredecessorAuthorization().verifyPredecessorAuthorization(listareglas,csubsistema,ctransaccion,
                        versiontransaccion,numeromensaje);

                if (resp) {
                    listttrxautfinal.add(ttransactionauthorization);
                }

            }

        }

        // If no record passes, addToDetail leaves the table exactly as it came in.
        addToDetail(detail, listttrxautfinal);

        return detail;
    }

    /**
     * Se agregan los datos al Detail para su salida al cliente
     * 
     * @param detail Detail
     * @param listttrxautfinal List<Ttransactionauthorization>
     */
    private void addToDetail(Detail detail, List<Ttransactionauthorization> listttrxautfinal) {

        // With an empty list, TINSTANCIAFLUJO is not cleared, so any rows already in the incoming
        // detail remain.
        if (!listttrxautfinal.isEmpty()) {
            // The table must already exist in the detail. Both its own content and its records are
            // cleared before filling.
            Table tinstanciaflujo = detail.findTableByName("TINSTANCIAFLUJO");
            tinstanciaflujo.clear();
            tinstanciaflujo.clearRecords();
            Map<String,String> mapa=new HashMap<String, String>();
            int record = 0;

            for (Ttransactionauthorization ttransaccionautorizacion : listttrxautfinal) {

                // The key is subsystem concatenated with transaction, with no version. For
                // example, subsystem 01 and transaction 2003 in versions 01 and 02 give one row,
                // built from the first version seen.
                String transaccion=ttransaccionautorizacion.getCsubsistema().concat(ttransaccionautorizacion.getCtransaccion());

                boolean isValid = mapa.get(transaccion)==null;

                if(isValid)
                {

                    mapa.put(transaccion,transaccion);

                    // record is the row index. It advances only when a row is actually added, so
                    // the numbering stays contiguous.
                    Record rinstanciaflujo = new Record(record);

                    TransactionKey ttranskey = new TransactionKey(detail.getLanguage(),
                            ttransaccionautorizacion.getCsubsistema(),
                            ttransaccionautorizacion.getCtransaccion(),
                            ttransaccionautorizacion.getVersiontransaccion(),
                            ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

                    // The bean is looked up in the detail's language. The row's VERSIONTRANSACCION
                    // comes from its key, which was built from the authorization's version.
                    Transaction ttransaction = Helper.getBean(Transaction.class, ttranskey);

                    rinstanciaflujo.findFieldByNameCreate("CSUBSISTEMA").setValue(ttransaccionautorizacion.getCsubsistema());
                    rinstanciaflujo.findFieldByNameCreate("CTRANSACCION").setValue(ttransaccionautorizacion.getCtransaccion());
                    rinstanciaflujo.findFieldByNameCreate("DESCRIPCION").setValue(ttransaction.getDescripcion());
                    rinstanciaflujo.findFieldByNameCreate("VERSIONTRANSACCION").setValue(ttransaction.getPk().getVersiontransaccion());
                    tinstanciaflujo.addRecord(rinstanciaflujo);
                    record++;
                }
            }

        }
    }
}
