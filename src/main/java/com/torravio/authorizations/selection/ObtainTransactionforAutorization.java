/*
 * Lists the pending authorization transactions that the requesting user may act on and adds them
 * to the response detail. execute first reads the user's authorizer profile, which sets the two
 * instance fields: the status list and the selection criterion. It then gathers the transactions
 * assigned to the user, minus those held by active superior users, and turns the rules for them
 * into an HQL filter. It pages through transaction authorization rows for the current accounting
 * date and keeps only rows whose predecessor authorizations check out.
 * obtainInformationAutorizador must run before the query is built, because the query reads both
 * fields.
 */
package com.torravio.authorizations.selection;

import com.torravio.authorizations.TransactionStatusTypes;
import com.torravio.authorizations.auxiliar.ObtainSuperiorUser;
import com.torravio.authorizations.auxiliar.VerifyActiveAuthorizerUser;
import com.torravio.authorizations.helper.AuthorizationHelper;
import com.torravio.authorizations.validate.VerifyPredecessorAuthorization;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.authorization.Tassigmentauthorizer;
import com.torravio.hb.persistence.authorization.Tauthorizes;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObtainTransactionforAutorization extends QueryCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Selection criterion from the authorizer profile, replaced by the result of
     * ObtainFinalCriterian. It is appended verbatim to the HQL in execute.
     */
    private String criterio;

    /**
     * Quoted, comma-separated status codes for an HQL in clause, built by formStatusAuthorization.
     * When it stays null, execute returns the detail unchanged.
     */
    private String estadoautorizacion;

    /**
     * Only rows whose fhasta equals ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP and whose fcontable
     * is the accounting date are read. Callers append further clauses, so the string ends with a
     * space.
     */
    private static final String HQL_TRANSACCION_INFORMATION = "from com.torravio.hb.persistence.register.Ttransactionauthorization where "
            + "fhasta=:fhasta and "
            + "fcontable=:fcontable ";

    @Override
    public Detail execute(Detail detail) throws Exception {
        Table tabla = detail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        String cusuario=obtainUserFromDetail(detail);
        // Reads the accounting date for the request's company, passing 0 as the second argument.
        // That date later filters fcontable.
        Taccountingdatebranch tfechaContable = FinancialHelper.getInstance().getAccountingdate(
        		detail.getCompany(), 0);
        Date fechaContable = tfechaContable.getFcontable();
        // Sets criterio and possibly estadoautorizacion, and throws AUT005 when the user has no
        // selection criterion.
        obtainInformationAutorizador(cusuario, detail);
        if (this.estadoautorizacion != null) {

            Map<String, String> mapTrxFinal = new HashMap<String, String>();
            Map<String, String> mapTrxRules = new HashMap<String, String>();
            mapTrxFinal = obtainFinalTrxIfOrNotSubrogateUser(cusuario);
            ObtainRulesUser obtieneRules = new ObtainRulesUser();
            mapTrxRules = obtieneRules.getFinalRulesAssigment(cusuario, mapTrxFinal);

            String cadenafinal = "";
            if (mapTrxRules.isEmpty()) {
                throw new TorravioException("AUT004",
                        "EL USUARIO NO TIENE ASIGNADAS TRANSACCIONES O NO AUTORIZADO EN ESTE MOMENTO", new Object[0]);
            }
            // Each rule value is sliced by position: characters 0-1 are the subsystem, 2-5 the
            // transaction, and everything from index 8 is the rule list. For example,
            // "AB1234xx1,2" becomes (csubsistema in ('AB') and ctransaccion in ('1234') and
            // creglaautorizacion in (1,2)) or . Characters 6-7 are skipped, and a value shorter
            // than 8 characters throws StringIndexOutOfBoundsException.
            for (String variable : mapTrxRules.keySet()) {
                cadenafinal = cadenafinal + "(csubsistema in ('" + mapTrxRules.get(variable).substring(0, 2) + "') "
                        + "and ctransaccion in ('" + mapTrxRules.get(variable).substring(2, 6) + "') "
                        + "and creglaautorizacion in ("
                        + mapTrxRules.get(variable).substring(8, mapTrxRules.get(variable).length()) + ")) or ";
            }

            // Drops the last three characters, "or ", from the trailing " or " so the disjunction
            // closes cleanly. The map is non-empty here, so at least one term exists.
            cadenafinal = " and (" + cadenafinal.substring(0, cadenafinal.length() - 3) + ")";

            String constrainsForTransaccion = cadenafinal + " and " + this.criterio;
            List<Ttransactionauthorization> infTransList = getInformationAboutTransaccion(tabla,
                    constrainsForTransaccion, this.estadoautorizacion, fechaContable);

            // Rows that fail the predecessor check are discarded. When nothing survives, the
            // detail is left without an authorization table.
            List<Ttransactionauthorization> listatrxautfinal = obtainFinalTrxWithoutNotAuthorizerPredecesor(infTransList);

            if(!listatrxautfinal.isEmpty()){
                CreateDetailAuthorization newDetailAuth = new CreateDetailAuthorization();
                newDetailAuth.completeDetail(detail, listatrxautfinal);
            }
        }
        return detail;
    }

    private List<Ttransactionauthorization> getInformationAboutTransaccion(Table tabla, String constrainsForTransaccion,
            String estado, Date fechaContable) throws Exception {

        // estado is already quoted by formStatusAuthorization, for example 'X','Y', so it is
        // inserted directly into the in clause.
        String estados = " and cestatusautorizacion in (" + estado + ")";

        // Adds like clauses with named parameters for the optional PARAMETRO1/3/6 criteria.
        // setFiltrosUsuario below must bind exactly those parameters.
        constrainsForTransaccion = obtainFiltrosUsuario(tabla, constrainsForTransaccion);

        Criterion adicional1 = null, adicional2 = null, adicional3 = null;
        if (tabla.getCriteria().size() > 0) {
            adicional1 = tabla.findCriterionByName("PARAMETRO1");
            adicional2 = tabla.findCriterionByName("PARAMETRO3");
            adicional3 = tabla.findCriterionByName("PARAMETRO6");
        }
        Integer page = tabla.getPageNumber();
        Integer recordperpage = tabla.getRequestedRecords();
        UtilHB utilHB = new UtilHB();
        // Clause order: fixed where, rule disjunction, criterion, optional user filters, status,
        // then newest fdesde first.
        utilHB.setSentence(HQL_TRANSACCION_INFORMATION + constrainsForTransaccion + estados
                + " order by fdesde desc");
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setDate("fcontable", fechaContable);

        // Binding runs under the same non-blank test that addFiltrosUsuario used, so every
        // placeholder in the sentence gets a value and no unused one is set.
        if (adicional1 != null || adicional2 != null || adicional3 != null) {
            utilHB = setFiltrosUsuario(utilHB, adicional1, adicional2, adicional3);
        }
        utilHB.setReadonly(true);
        utilHB.setPage(page);
        utilHB.setRecordperpage(recordperpage);
        List<Ttransactionauthorization> listprint = utilHB.getList(false);
        // Runs the same query for the next page only to learn whether it has rows. For example, on
        // page 3 a non-empty page 4 sets hasMorePages to "1", otherwise "0". This costs a second
        // query per call.
        utilHB.setPage(page + 1);
        List<Object[]> recnextpage = utilHB.getList(false);
        Integer tamanio = recnextpage.size();
        if (tamanio > 0) {
            tabla.setHasMorePages("1");
        } else {
            tabla.setHasMorePages("0");
        }
        return listprint;
    }

    /**
     * Binds values unchanged to like parameters, so any wildcards must already be part of the
     * criterion value. A criterion that is null, has a null value, or is blank after trim is
     * skipped.
     */
    public UtilHB setFiltrosUsuario(UtilHB utilHB, Criterion adicional1, Criterion adicional2, Criterion adicional3) {
        if (adicional1 != null && adicional1.getValue() != null && adicional1.getValue().toString().trim().compareTo("") != 0) {
            utilHB.setString("ocsubsistema", adicional1.getValue().toString());
        }

        if (adicional2 != null && adicional2.getValue() != null && adicional2.getValue().toString().trim().compareTo("") != 0) {
            utilHB.setString("octransaccion", adicional2.getValue().toString());
        }
        if (adicional3 != null && adicional3.getValue() != null && adicional3.getValue().toString().trim().compareTo("") != 0) {
            utilHB.setString("ocusuario_movimiento", adicional3.getValue().toString());
        }
        return utilHB;
    }
    
    /**
     * The USER field is created if absent. Its value converted to String takes precedence, and
     * detail.getUser() is used only when that conversion yields null.
     */
    private String obtainUserFromDetail(Detail detail) throws Exception{
    	Field fuser =detail.findFieldByNameCreate("USER");
		String user =BeanManager.convertObject(fuser.getValue(), String.class);
		if(user==null){
    		return detail.getUser();
    	}else{
    		return user;
    	}
    }
    /**
     * Looks up the optional filter criteria only when the table has criteria. Otherwise the
     * constraint string is returned unchanged.
     */
    private String obtainFiltrosUsuario(Table tabla, String constrainsForTransaccion) {
        Criterion adicional1 = null, adicional2 = null, adicional3 = null;
        if (tabla.getCriteria().size() > 0) {
            adicional1 = tabla.findCriterionByName("PARAMETRO1");
            adicional2 = tabla.findCriterionByName("PARAMETRO3");
            adicional3 = tabla.findCriterionByName("PARAMETRO6");
        }
        if (adicional1 != null || adicional2 != null || adicional3 != null) {
            constrainsForTransaccion = addFiltrosUsuario(constrainsForTransaccion, adicional1, adicional2,
                    adicional3);
        }
        return constrainsForTransaccion;
    }

    /**
     * The conditions here mirror setFiltrosUsuario one for one. Changing one method without the
     * other leaves an unbound or unused named parameter.
     */
    public String addFiltrosUsuario(String constrainsForTransaccion, Criterion adicional1, Criterion adicional2,
            Criterion adicional3) {
        if (adicional1 != null && adicional1.getValue() != null && adicional1.getValue().toString().trim().compareTo("") != 0) {
            constrainsForTransaccion = constrainsForTransaccion + " and csubsistema like :ocsubsistema";
        }

        if (adicional2 != null && adicional2.getValue() != null && adicional2.getValue().toString().trim().compareTo("") != 0) {
            constrainsForTransaccion = constrainsForTransaccion + " and ctransaccion like :octransaccion";
        }
        if (adicional3 != null && adicional3.getValue() != null && adicional3.getValue().toString().trim().compareTo("") != 0) {
            constrainsForTransaccion = constrainsForTransaccion + " and cusuario_movimiento like :ocusuario_movimiento";
        }
        return constrainsForTransaccion;
    }

    /**
     * Flags are compared with the exact strings "1" and "0". Resulting status sets: both "1" gives
     * ingresado, negado no definitivo and autorizado no definitivo. Both "0" gives ingresado only.
     * Rejector only gives ingresado and negado no definitivo. Authorizer only, handled in
     * esAutorizadorFinal, gives ingresado and autorizado no definitivo. Any other value matches no
     * branch and leaves estadoautorizacion as it was.
     */
    private void formStatusAuthorization(String autorizadorfinal, String rechazadorfinal) throws Exception {
        boolean isrechazadorfinal = (rechazadorfinal.compareTo("1") == 0) ? true : false;
        boolean isautorizadorfinal = (autorizadorfinal.compareTo("1") == 0) ? true : false;
        boolean notrechazadorfinal = (rechazadorfinal.compareTo("0") == 0) ? true : false;
        boolean notautorizadorfinal = (autorizadorfinal.compareTo("0") == 0) ? true : false;

        String ingresado = TransactionStatusTypes.INGRESADO.getStatus();
        String autorizadonodefinitivo = TransactionStatusTypes.AUTORIZADO_NO_DEFINITIVO.getStatus();
        String negadonodefinitivo = TransactionStatusTypes.NEGADO_NO_DEFINITIVO.getStatus();

        if (isrechazadorfinal && isautorizadorfinal) {
            this.estadoautorizacion = "'" + ingresado + "'" + "," + "'" + negadonodefinitivo + "'" + "," + "'"
                    + autorizadonodefinitivo + "'";
        }
        if (notrechazadorfinal && notautorizadorfinal) {
            this.estadoautorizacion = "'" + ingresado + "'";
        }
        if (isrechazadorfinal && notautorizadorfinal) {
            this.estadoautorizacion = "'" + ingresado + "'" + "," + "'" + negadonodefinitivo + "'";
        }
        esAutorizadorFinal(notrechazadorfinal, isautorizadorfinal, ingresado, autorizadonodefinitivo);
    }

    /**
     * Covers the case that is not final rejector but is final authorizer, which
     * formStatusAuthorization does not set itself.
     */
    public void esAutorizadorFinal(boolean notrechazadorfinal, boolean isautorizadorfinal, String ingresado, String autorizadonodefinitivo) {
        if (notrechazadorfinal && isautorizadorfinal) {
            this.estadoautorizacion = "'" + ingresado + "'" + "," + "'" + autorizadonodefinitivo + "'";
        }
    }

    /**
     * Returns the user's assigned transactions, keyed subsystem^transaction^version, with the
     * plain concatenation as the value; duplicate keys collapse. When superior users exist, any
     * transaction assigned to a superior that VerifyActiveAuthorizerUser reports as active is
     * removed from the user's set. Inactive superiors remove nothing.
     */
    private Map<String, String> obtainFinalTrxIfOrNotSubrogateUser(String cusuario) throws Exception {

        ObtainSuperiorUser verifySurrogateUser = new ObtainSuperiorUser();
        List<String> listauser = verifySurrogateUser.consultarSuperiorUsers(cusuario);

        Map<String, String> mapTrxSuperiorUser = new HashMap<String, String>();
        Map<String, String> mapTrxFinal = new HashMap<String, String>();

        // Keys from all active superiors go into one map, so a transaction held by any one of them
        // is excluded.
        if (!listauser.isEmpty()) {
            //si tiene subrogado
            //obtenemos la trx de los subrogados activos
            for (String usuariosup : listauser) {
                VerifyActiveAuthorizerUser verifyActiveAuthorizerUser = new VerifyActiveAuthorizerUser();
                boolean result = verifyActiveAuthorizerUser.verifyActiveUser(usuariosup);
                if (result) {
                    List<Tassigmentauthorizer> listatrxusuariosup = AuthorizationHelper.getInstance()
                            .getTransaccionUsuariosAutorizadores(usuariosup);
                    for (Tassigmentauthorizer tusuarioasignacion : listatrxusuariosup) {
                        String llave = tusuarioasignacion.getPk().getCsubsistema() + "^"
                                + tusuarioasignacion.getPk().getCtransaccion() + "^"
                                + tusuarioasignacion.getPk().getVersiontransaccion();
                        String valor = tusuarioasignacion.getPk().getCsubsistema()
                                + tusuarioasignacion.getPk().getCtransaccion()
                                + tusuarioasignacion.getPk().getVersiontransaccion();
                        mapTrxSuperiorUser.put(llave, valor);
                    }
                }
            }

            // obtenemos la trx accesible para el usuario y removemos las que tiene acceso el subrogado activo
            List<Tassigmentauthorizer> listatrxusuarioaut = AuthorizationHelper.getInstance()
                    .getTransaccionUsuariosAutorizadores(cusuario);
            for (Tassigmentauthorizer tusuariosubrogado : listatrxusuarioaut) {
                String llave = tusuariosubrogado.getPk().getCsubsistema() + "^"
                        + tusuariosubrogado.getPk().getCtransaccion() + "^"
                        + tusuariosubrogado.getPk().getVersiontransaccion();
                String valor = tusuariosubrogado.getPk().getCsubsistema() + tusuariosubrogado.getPk().getCtransaccion()
                        + tusuariosubrogado.getPk().getVersiontransaccion();
                // Only the key is compared; the value is the user's own concatenation.
                if (!mapTrxSuperiorUser.containsKey(llave)) {
                    mapTrxFinal.put(llave, valor);
                }
            }

        } else {
            //si no tiene subrogado
            List<Tassigmentauthorizer> listatautorizadoresasignacion = AuthorizationHelper.getInstance()
                    .getTransaccionUsuariosAutorizadores(cusuario);
            for (Tassigmentauthorizer tusuariosubrogrado : listatautorizadoresasignacion) {
                String csubsistema = tusuariosubrogrado.getPk().getCsubsistema();
                String ctransaccion = tusuariosubrogrado.getPk().getCtransaccion();
                String versiontrx = tusuariosubrogrado.getPk().getVersiontransaccion();
                String llave = csubsistema + "^" + ctransaccion + "^" + versiontrx;
                String valor = csubsistema + ctransaccion + versiontrx;
                mapTrxFinal.put(llave, valor);
            }
        }

        return mapTrxFinal;
    }

    /**
     * A missing authorizer record, or one with a null criterion, ends in AUT005. If either final
     * flag is null, the status list is not built and execute returns without querying.
     */
    public void obtainInformationAutorizador(String cusuario, Detail detail) throws Exception {
        
        Tauthorizes tautorizador = AuthorizationHelper.getInstance().getAuthorizerUser(cusuario);
        if(tautorizador != null){
            String autorizadorfinal = tautorizador.getAutorizacionfinal();
            String rechazadorfinal = tautorizador.getNegacionfinal();
    
            if (rechazadorfinal != null && autorizadorfinal != null) {
                formStatusAuthorization(autorizadorfinal, rechazadorfinal);
            }
            // Runs even when the flags were null, so the criterion check below still applies.
            this.criterio = tautorizador.getCriterioseleccion();
        }else{
           this.criterio = null;
        }
        if (this.criterio != null) {
            ObtainFinalCriterian obtainFinalCriterian = new ObtainFinalCriterian();
            // The raw criterion is resolved against the request detail before it is appended to
            // the query.
            String criteriofinal = obtainFinalCriterian.analizeValor(this.criterio, detail);
            this.criterio = criteriofinal;

        } else {
            throw new TorravioException("AUT005", "EL USUARIO NO TIENE ASIGNADO CRITERIO DE SELECCI\u00d3N",
                    new Object[0]);
        }
    }

    /**
     * A row is kept only when its authorization rule has at least one predecessor rule and
     * verifyPredecessorAuthorization returns true for that row's message number. Rows whose rule
     * has no predecessors are not added. The input order, newest fdesde first, is preserved.
     */
    private List<Ttransactionauthorization> obtainFinalTrxWithoutNotAuthorizerPredecesor(List<Ttransactionauthorization> listttrxaut) throws Exception{

        List<Integer> listareglas = new ArrayList<Integer>();
        List<Ttransactionauthorization> listttrxautfinal= new ArrayList<Ttransactionauthorization>();
        VerifyPredecessorAuthorization verifyPredecessorAuthorization = new VerifyPredecessorAuthorization();
        Boolean resp = false;
    
        for (Ttransactionauthorization ttransactionauthorization : listttrxaut) {

            String csubsistema = ttransactionauthorization.getCsubsistema();
            String ctransaccion = ttransactionauthorization.getCtransaccion();
            String versiontransaccion = ttransactionauthorization.getVersiontransaccion();
            Integer creglaautorizacion = ttransactionauthorization.getPk().getCreglaautorizacion();
            String numeromensaje = ttransactionauthorization.getPk().getNumeromensaje();

            // Predecessors are looked up by subsystem, transaction, version and rule for each row,
            // so each row costs one lookup and possibly one verification.
            listareglas = verifyPredecessorAuthorization.obtainPredecessorForAuthorization(csubsistema, ctransaccion, versiontransaccion, creglaautorizacion);
            if(!listareglas.isEmpty()){

                resp = verifyPredecessorAuthorization.verifyPredecessorAuthorization(listareglas, csubsistema, ctransaccion, versiontransaccion, numeromensaje);
                if(resp){
                    listttrxautfinal.add(ttransactionauthorization);
                }
            }

        }    
        return listttrxautfinal;
    }
}
