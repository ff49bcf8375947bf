/*
 * Answers a report query listing the transactions a logged-in user has executed on the current
 * accounting date, together with their authorization data. execute reads the user and filters from
 * the request detail and calls obtainAuthorizerTransaccion, which builds and runs the HQL;
 * obtainFiltrosUsuario appends the optional filters to the shared sentence field.
 * obtainTrxExecuted reduces the rows to one map entry per message, and each entry's message number
 * is then used to fetch a single authorization record. The collected records go to
 * CreateDetailExecutedTransaction, which fills the same detail that execute returns.
 */
package com.torravio.authorizations.selection;

import com.torravio.authorizations.TransactionStatusTypes;
import com.torravio.authorizations.helper.AuthorizationHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObtainTransactionExecuted extends QueryCommand{

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the HQL being assembled: obtainAuthorizerTransaccion resets it and
	 * obtainFiltrosUsuario appends to it, so two calls running at once on one instance would mix
	 * their clauses.
	 */
	private String sentence;

		
	// EJE -> Ejecutado
	
	private static final String HQL_TRXAUT  = "from com.torravio.hb.persistence.register.Ttransactionauthorization " +
	                                          "where fhasta=:fhasta and fcontable=:fechaContable and " +
	                                          "cusuario_movimiento=:usertransaccion and cestatusautorizacion IN ('EJE')";



	public Detail execute(Detail detail) throws Exception{
		
		Table tabla;
		tabla =  detail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		
		Map<String, String> mapTrxExecution = new HashMap<String,String>();
		List<Ttransactionauthorization> listtransactionauthorization = new ArrayList<Ttransactionauthorization>();
		
        String usertransaccion = (String)detail.findFieldByName("USERTRANSACTION").getValue();   // usertransacion es el username del usuario logueado
		
		// The accounting date comes from the detail's company, and the queries below are
		// restricted to that date.
		Taccountingdatebranch tfechaContable = FinancialHelper.getInstance().getAccountingdate
																			(detail.getCompany(),0);
		
		Date fechaContable   = tfechaContable.getFcontable();
		
		List<Ttransactionauthorization> listTtransactionauthorization = obtainAuthorizerTransaccion(tabla, usertransaccion, fechaContable );
		
		mapTrxExecution = obtainTrxExecuted(listTtransactionauthorization, usertransaccion);
		
		if(!mapTrxExecution.isEmpty()){
			
			for(String variable : mapTrxExecution.keySet()){
				
				// Values built by obtainTrxExecuted are subsystem, transaction, version and
				// message number run together. Dropping the first 8 characters leaves the message
				// number when the first three parts total 8 characters, e.g. "04100101M123" gives
				// "M123".
				String nummensaje = mapTrxExecution.get(variable).substring(8, mapTrxExecution.get(variable).length());
                Ttransactionauthorization ttransactionauthorization= AuthorizationHelper.getInstance()
                        .obtainUniqueAutorizacionTransaccion(usertransaccion, fechaContable, nummensaje);
                listtransactionauthorization.add(ttransactionauthorization);
			}
			
		}
		
		// The list may be empty when no rows matched, but completeDetail is still called, so the
		// detail is filled in every case.
		CreateDetailExecutedTransaction newDetailAuth = new CreateDetailExecutedTransaction();
		
		newDetailAuth.completeDetail(detail, listtransactionauthorization);
		
		return detail;
		
	} // execute
	
	
	
	/**
	 * Returns true when every authorization row of the given message is in AUTORIZADO status, by
	 * counting matches and comparing the count with the row total. A null or empty result also
	 * yields true, because both counts stay 0. For example, 3 rows with 2 authorized give 2
	 * against 3, so false.
	 */
	public Boolean verifyAllAuthorization(String usertransaccion, 
			                String csubsistema,String ctransaccion,String versiontransaccion,String nummensaje) throws Exception{


		Boolean resp = false;
		Integer count = 0;
		Integer totaldatos=0;


		List<Ttransactionauthorization> listTtransactionauthorization = AuthorizationHelper.getInstance()
                .verifyAuthorizerTransaccion(usertransaccion, csubsistema, ctransaccion, versiontransaccion,
                        nummensaje);
		if(listTtransactionauthorization!= null){
			totaldatos= listTtransactionauthorization.size();
			for(Ttransactionauthorization ttransactionauthorization : listTtransactionauthorization){

				if (ttransactionauthorization.getCestatusautorizacion().compareTo(TransactionStatusTypes.AUTORIZADO.getStatus()) == 0){
					count++;
				}
			}
		}

		if(totaldatos.compareTo(count)==0){
			resp=true;
		}
		return resp;	
	}
	
	
	

	public List<Ttransactionauthorization> obtainAuthorizerTransaccion(Table tabla, String usertransaccion,
																	   Date fechaContable) throws Exception{
		

		// The base query must be in the field before obtainFiltrosUsuario runs, since that method
		// appends to the field and returns the result.
		sentence=HQL_TRXAUT;
		sentence = this.obtainFiltrosUsuario(tabla); 
				
		
		Criterion adicional1= null; // CSUBSISTEMA
		Criterion adicional2= null; // CTRANSACCION
		Criterion adicional5 = null;	// cusuario_autoriza
				
		if(tabla.getCriteria().size()>0){

			adicional1 =  tabla.findCriterionByName("PARAMETRO2");
			adicional2= tabla.findCriterionByName("PARAMETRO3");
			adicional5= tabla.findCriterionByName("PARAMETRO10");

		}

		UtilHB   utilHB = new UtilHB(sentence);

		utilHB.setDate("fechaContable", fechaContable);
		utilHB.setString("usertransaccion", usertransaccion);
	    utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

		// Parameters are bound under exactly the same null and blank checks that added their
		// clauses, so each named parameter in the HQL gets a value and none is bound without a
		// clause. The values reach the like comparisons unchanged, so any wildcards must come from
		// the criterion value itself.
		if(adicional1 != null || adicional2 != null || adicional5 != null ){

			if (adicional1 != null && adicional1.getValue() != null && adicional1.getValue().toString().trim().compareTo("") != 0) {
				utilHB.setString("ocsubsistema", adicional1.getValue().toString());
			}
			if (adicional2 != null && adicional2.getValue() != null && adicional2.getValue().toString().trim().compareTo("") != 0) {
				utilHB.setString("octransaccion", adicional2.getValue().toString());
			}
			if (adicional5 != null && adicional5.getValue() != null  && adicional5.getValue().toString().trim().compareTo("") != 0) {
				utilHB.setString("ocusuarioaut", adicional5.getValue().toString());
			}
		}

		utilHB.setReadonly(true);

		return utilHB.getList(false);

	}  // obtainAuthorizerTransaccion 	
	
	
	
	/**
	 * Appends a like clause for each of PARAMETRO2, PARAMETRO3 and PARAMETRO10 whose value is
	 * non-null and not blank after trimming. With no criteria at all, the query stays as it was.
	 */
	private String obtainFiltrosUsuario(Table tabla){

		Criterion adicional1= null; // CSUBSISTEMA
		Criterion adicional2= null; // CTRANSACCION
		Criterion adicional5 = null;	// cusuario_autoriza
		
		if(tabla.getCriteria().size()>0){
			
			adicional1 =  tabla.findCriterionByName("PARAMETRO2");
			adicional2= tabla.findCriterionByName("PARAMETRO3");
			adicional5= tabla.findCriterionByName("PARAMETRO10");
			
					
		}
		
		if(adicional1 != null || adicional2 != null || adicional5 != null ){
			
			if (adicional1 != null && adicional1.getValue() != null && adicional1.getValue().toString().trim().compareTo("") != 0) {
				sentence = sentence + " and csubsistema like :ocsubsistema";
			}
			if (adicional2 != null && adicional2.getValue() != null && adicional2.getValue().toString().trim().compareTo("") != 0) {
				sentence = sentence + " and ctransaccion like :octransaccion";
			}
			if (adicional5 != null && adicional5.getValue() != null && adicional5.getValue().toString().trim().compareTo("") != 0) {
				sentence = sentence + " and cusuario_autoriza like :ocusuarioaut";
			}
		}
		
		return sentence;
		
	} // obtainFiltrosUsuario
	

	/**
	 * Keys join subsystem, transaction, version and message number with ^, so several rows for one
	 * message collapse into a single entry and execute fetches each message once. For example,
	 * "04", "1001", "01" and "M123" give key "04^1001^01^M123" and value "04100101M123".
	 */
	public Map<String, String> obtainTrxExecuted(List<Ttransactionauthorization> listTtransactionauthorization,
										   String usertransaccion) throws Exception{
		
		Map<String, String> mapTrxExecution = new HashMap<String,String>();
		
		for(Ttransactionauthorization ttransactionauthorization : listTtransactionauthorization){
					
			// A row in AUTORIZADO status is kept only if every authorization row of its message is
			// authorized. Rows in any other status are kept without that check.
			if(ttransactionauthorization.getCestatusautorizacion().compareTo(TransactionStatusTypes.AUTORIZADO.getStatus()) == 0){
				
				Boolean verificaAut = verifyAllAuthorization(usertransaccion,
						                                     ttransactionauthorization.getCsubsistema(),
						                                     ttransactionauthorization.getCtransaccion(), 
						                                     ttransactionauthorization.getVersiontransaccion(), 
						                                     ttransactionauthorization.getPk().getNumeromensaje());
				
				if(verificaAut){
					String llave= ttransactionauthorization.getCsubsistema() + "^" +
								  ttransactionauthorization.getCtransaccion() + "^" +
								  ttransactionauthorization.getVersiontransaccion() + "^" +
								  ttransactionauthorization.getPk().getNumeromensaje();			
					
					String valor= ttransactionauthorization.getCsubsistema() + ttransactionauthorization.getCtransaccion() + 
					          	  ttransactionauthorization.getVersiontransaccion()+ ttransactionauthorization.getPk().getNumeromensaje();
					
					mapTrxExecution.put(llave,valor);
				}
	
			}// if
			
			else{
				
                String llave = ttransactionauthorization.getCsubsistema() + "^"
                        + ttransactionauthorization.getCtransaccion() + "^"
                        + ttransactionauthorization.getVersiontransaccion() + "^"
                        + ttransactionauthorization.getPk().getNumeromensaje();

				String valor= ttransactionauthorization.getCsubsistema() +  ttransactionauthorization.getCtransaccion() + 
						ttransactionauthorization.getVersiontransaccion()+ ttransactionauthorization.getPk().getNumeromensaje();
				
				mapTrxExecution.put(llave,valor);
			}
			
		}
		
		return mapTrxExecution;
		
	} // obtainTrxExecuted
	
	
	
	
	
}
