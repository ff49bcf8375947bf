/*
 * Builds the list of a user's authorization requests for the company's accounting date and passes
 * it to CreateDetailExecution to fill the response detail. execute reads the user and the filter
 * criteria, and obtainAuthorizerTransaccion runs a query whose text obtainFiltrosUsuario assembles
 * in the shared sentence field. A row in AUTORIZADO status is kept only when
 * verifyAllAuthorization finds every rule row for its message authorized. Kept rows are
 * deduplicated by subsystem, transaction, version and message number. obtainTransaccion then
 * reloads one row per message: the one with the highest rule code.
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

public class ObtainTransactionforExecution extends QueryCommand {

    private static final long serialVersionUID = 1L;

    /**
     * HQL text shared by obtainAuthorizerTransaccion and obtainFiltrosUsuario. The first assigns
     * the base query, and the second appends filter clauses to it and returns the result, so the
     * base must be assigned before the filters are added.
     */
    private String sentence;
    
    @SuppressWarnings("unchecked")
	@Override
    public Detail execute(Detail detail) throws Exception {
    	Table tabla;
    	// The filter criteria PARAMETRO2 to PARAMETRO11 are read from this table, and the query
    	// methods call it without a null check, so the request has to carry it.
    	tabla = detail.findTableByName("TCONSULTAREPORTEPARAMETROS");

    	Ttransactionauthorization ttransactionauthorization;
    	String llave,
        	valor,
        	usertransaccion;
    	
    	Taccountingdatebranch tfechaContable;
    	// Keyed by subsystem^transaction^version^message, so several rule rows for one message
    	// collapse into one entry. As a HashMap it gives no defined order to the list built from
    	// it.
    	Map<String, String> mapTrxExecution = new HashMap<String, String>();
    	List<Ttransactionauthorization> listTtransactionauthorization;
		List<Ttransactionauthorization> listtransactionauthorization = new ArrayList<Ttransactionauthorization>();
    	Date fechaContable;
    	String nummensaje;
    	
    	usertransaccion = (String)detail.findFieldByName("USERTRANSACTION").getValue();
    	// The company's accounting date limits both queries to requests registered on that date.
    	tfechaContable = FinancialHelper.getInstance().getAccountingdate(detail.getCompany(), 0);
    	fechaContable = tfechaContable.getFcontable();
    	listTtransactionauthorization = this.obtainAuthorizerTransaccion(tabla, usertransaccion, fechaContable);
    	
    	for(Ttransactionauthorization ttransactionauthorization1:listTtransactionauthorization){
    		// An authorized row is kept only when all rule rows for its message are authorized.
    		// Rows with any other status the query returns (NEG or EEJ) are kept at once.
    		if(ttransactionauthorization1.getCestatusautorizacion().compareTo(TransactionStatusTypes.AUTORIZADO.getStatus())==0){
    			Boolean verificaAut = verifyAllAuthorization(usertransaccion, ttransactionauthorization1.getCsubsistema(), 
    										ttransactionauthorization1.getCtransaccion(), ttransactionauthorization1.getVersiontransaccion(), 
    										ttransactionauthorization1.getPk().getNumeromensaje());
    			if(verificaAut){
    				// Example: subsystem 04, transaction 6010, version 01 and message 123 give the
    				// key 04^6010^01^123 and the value 04601001123. The value drops the separators
    				// so the message number can be cut from it below.
    				llave = ttransactionauthorization1.getCsubsistema()+"^"+ttransactionauthorization1.getCtransaccion()+"^"+ttransactionauthorization1.getVersiontransaccion()+"^"+ttransactionauthorization1.getPk().getNumeromensaje();
    				valor = ttransactionauthorization1.getCsubsistema()+ttransactionauthorization1.getCtransaccion()+ttransactionauthorization1.getVersiontransaccion()+ttransactionauthorization1.getPk().getNumeromensaje();
    				mapTrxExecution.put(llave, valor);
    			}
    		}else{
    			llave = ttransactionauthorization1.getCsubsistema()+"^"+ttransactionauthorization1.getCtransaccion()+"^"+ttransactionauthorization1.getVersiontransaccion()+"^"+ttransactionauthorization1.getPk().getNumeromensaje();
				valor = ttransactionauthorization1.getCsubsistema()+ttransactionauthorization1.getCtransaccion()+ttransactionauthorization1.getVersiontransaccion()+ttransactionauthorization1.getPk().getNumeromensaje();
				mapTrxExecution.put(llave, valor);
    		}
    	}
    	
    	// The cut at position 8 recovers the message number only when subsystem, transaction and
    	// version together take 8 characters, as 04+6010+01 does in the example above.
    	for(String variable:mapTrxExecution.keySet()){
    		// the message number follows the first 8 characters of the stored value
    		nummensaje = mapTrxExecution.get(variable).substring(8, mapTrxExecution.get(variable).length());
    		// obtainTransaccion matches on user, date and message number only, not on subsystem,
    		// transaction or version.
    		ttransactionauthorization = this.obtainTransaccion(usertransaccion, fechaContable, nummensaje);
    		listtransactionauthorization.add(ttransactionauthorization);
    	}

    	CreateDetailExecution newDetailAuth = new CreateDetailExecution();
    	// CreateDetailExecution receives the collected rows together with the detail that is then
    	// returned.
    	newDetailAuth.completeDetail(detail, listtransactionauthorization);
        return detail;
    }
    
    /**
     * Returns true when every row the helper returns for this user and message is in AUTORIZADO
     * status. A null or empty list leaves both counters at 0 and so also gives true. Example:
     * three rows with two authorized give a count of 2 against 3, hence false.
     */
    public Boolean verifyAllAuthorization(String usertransaccion, String csubsistema, String ctransaccion, String versiontransaccion, String nummensaje) throws Exception{
    	Boolean resp = Boolean.FALSE;
    	Integer count = 0, totaldatos = 0;
    	List<Ttransactionauthorization> listTtransactionauthorization;
    	
    	listTtransactionauthorization = AuthorizationHelper.getInstance().verifyAuthorizerTransaccion(usertransaccion, csubsistema, ctransaccion, versiontransaccion, nummensaje);
    	if(listTtransactionauthorization!=null){
    		totaldatos = listTtransactionauthorization.size();
    		for (Ttransactionauthorization ttransactionauthorization : listTtransactionauthorization) {
				if (ttransactionauthorization.getCestatusautorizacion().compareTo(TransactionStatusTypes.AUTORIZADO.getStatus()) == 0)
					count += 1;
			}
    	}
    	
    	if(totaldatos.compareTo(count)==0)
    		resp = Boolean.TRUE;
    	
    	return resp;
    }

    /**
     * Loads the user's rows for the accounting date with status AUT, NEG or EEJ, narrowed by any
     * non-blank filter criteria. obtainFiltrosUsuario appends the clauses, and this method binds
     * the matching parameters under the same six conditions, so a change to one must be mirrored
     * in the other or the query will name a parameter that is never bound.
     */
    @SuppressWarnings({ "unchecked", "unchecked" })
    public List<Ttransactionauthorization> obtainAuthorizerTransaccion(Table tabla, String usertransaccion, Date fechaContable) throws Exception {
    	
    	UtilHB utilHB;
        
        // This base query must be in the field before obtainFiltrosUsuario appends to it.
        sentence = "from com.torravio.hb.persistence.register.Ttransactionauthorization where fhasta=:fhasta and "+
        					"fcontable=:fechaContable and "+
        					"cusuario_movimiento=:usertransaccion and "+
        					"cestatusautorizacion IN('AUT','NEG','EEJ')";

        sentence = this.obtainFiltrosUsuario(tabla);
        
        Criterion adicional1 =null;
        Criterion adicional2=null;
        Criterion adicional3 =null;
        Criterion adicional4 =null;
        Criterion adicional5 =null;
        Criterion adicional6 =null;
        
        // With no criteria at all, every filter stays null and only the four base conditions
        // apply.
        if(tabla.getCriteria().size()>0){
            adicional1 =tabla.findCriterionByName("PARAMETRO2");
            adicional2=tabla.findCriterionByName("PARAMETRO3");
            adicional3 =tabla.findCriterionByName("PARAMETRO7");
            adicional4 =tabla.findCriterionByName("PARAMETRO8");
            adicional5 =tabla.findCriterionByName("PARAMETRO10");
            adicional6 =tabla.findCriterionByName("PARAMETRO11");

        }

        utilHB = new UtilHB();
        utilHB.setSentence(sentence);
        utilHB.setDate("fechaContable", fechaContable);
        utilHB.setString("usertransaccion", usertransaccion);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        if(!(adicional1==null && adicional2==null && adicional3==null && adicional4==null && adicional5==null && adicional6==null)){
	        // Each value is bound as given. The clauses use like, so a value without wildcards
	        // matches only the exact text.
	        if(adicional1 != null && adicional1.getValue() != null && adicional1.getValue().toString().trim().compareTo("") != 0){
	            utilHB.setString("ocsubsistema", adicional1.getValue().toString());
	        }
	        if(adicional2 != null && adicional2.getValue() != null && adicional2.getValue().toString().trim().compareTo("") != 0){
	            utilHB.setString("octransaccion", adicional2.getValue().toString());
	        }
	        if(adicional3 != null && adicional3.getValue() != null && adicional3.getValue().toString().trim().compareTo("") != 0){
	            utilHB.setString("occuenta", adicional3.getValue().toString());
	        }
	        if(adicional4 != null && adicional4.getValue() != null && adicional4.getValue().toString().trim().compareTo("") != 0){
	            utilHB.setString("ocmoneda", adicional4.getValue().toString());
	        }
	        if(adicional5 != null && adicional5.getValue() != null && adicional5.getValue().toString().trim().compareTo("") != 0){
	            utilHB.setString("ocusuarioaut", adicional5.getValue().toString());
	        }
	        if(adicional6 != null && adicional6.getValue() != null && adicional6.getValue().toString().trim().compareTo("") != 0){
	            utilHB.setString("ocusuarioneg", adicional6.getValue().toString());
	        }
        }
        utilHB.setReadonly(true);
        
        return (List<Ttransactionauthorization>) utilHB.getList(false);
    }

    
    /**
     * Appends one like clause for each criterion that is present with a non-blank value, mapping
     * PARAMETRO2, 3, 7, 8, 10 and 11 to csubsistema, ctransaccion, ccuenta, cmoneda_cuenta,
     * cusuario_autoriza and cusuario_rechaza. It changes the sentence field in place and also
     * returns it.
     */
    private String obtainFiltrosUsuario(Table tabla){
        Criterion adicional1 =null;
        Criterion adicional2=null;
        Criterion adicional3 =null;
        Criterion adicional4 =null;
        Criterion adicional5 =null;
        Criterion adicional6 =null;

        if(tabla.getCriteria().size()>0){
            adicional1 =tabla.findCriterionByName("PARAMETRO2");
            adicional2=tabla.findCriterionByName("PARAMETRO3");
            adicional3 =tabla.findCriterionByName("PARAMETRO7");
            adicional4 =tabla.findCriterionByName("PARAMETRO8");
            adicional5 =tabla.findCriterionByName("PARAMETRO10");
            adicional6 =tabla.findCriterionByName("PARAMETRO11");
        }
        
        if(!(adicional1==null && adicional2==null && adicional3==null && adicional4==null && adicional5==null && adicional6==null)){
	        // A blank value such as two spaces trims to empty and adds no clause, which matches
	        // the binding test in obtainAuthorizerTransaccion.
	        if(adicional1 != null && adicional1.getValue() != null && adicional1.getValue().toString().trim().compareTo("") != 0){
	        	sentence = sentence + " and csubsistema like :ocsubsistema";
	        }
	        if(adicional2 != null && adicional2.getValue() != null && adicional2.getValue().toString().trim().compareTo("") != 0){
	        	sentence = sentence + " and ctransaccion like :octransaccion";
	        }
	        if(adicional3 != null && adicional3.getValue() != null && adicional3.getValue().toString().trim().compareTo("") != 0){
	        	sentence = sentence + " and ccuenta like :occuenta";
	        }
	        if(adicional4 != null && adicional4.getValue() != null && adicional4.getValue().toString().trim().compareTo("") != 0){
	        	sentence = sentence + " and cmoneda_cuenta like :ocmoneda";
	        }
	        if(adicional5 != null && adicional5.getValue() != null && adicional5.getValue().toString().trim().compareTo("") != 0){
	        	sentence = sentence + " and cusuario_autoriza like :ocusuarioaut";
	        }
	        if(adicional6 != null && adicional6.getValue() != null && adicional6.getValue().toString().trim().compareTo("") != 0){
	        	sentence = sentence + " and cusuario_rechaza like :ocusuarioneg";
	        }
        }
    	return sentence;
    }

    /**
     * Fetches the single row for this user, date and message number whose rule code is the highest
     * among that message's rows in status AUT, NEG or EEJ. Example: rule codes 1, 2 and 3 for
     * message 123 yield the row with rule 3.
     */
    public Ttransactionauthorization obtainTransaccion(String usertransaccion, Date fechaContable, String nummensaje) throws Exception{
    	UtilHB utilHB = new UtilHB();
        utilHB.setSentence("from com.torravio.hb.persistence.register.Ttransactionauthorization tta where tta.pk.fhasta=:fhasta and tta.fcontable=:fechaContable and "+
        					"tta.cusuario_movimiento=:usertransaccion and tta.pk.numeromensaje=:nummensaje and tta.pk.creglaautorizacion in "+
        					"(select max(tt.pk.creglaautorizacion) "+
        					"from com.torravio.hb.persistence.register.Ttransactionauthorization tt where tt.pk.fhasta=:fhasta and "+
        					"tt.fcontable=:fechaContable and tt.cusuario_movimiento=:usertransaccion and tt.cestatusautorizacion IN('AUT','NEG','EEJ') and "+
        					"tt.pk.numeromensaje=:nummensaje)");
    	utilHB.setDate("fechaContable", fechaContable);
        utilHB.setString("usertransaccion", usertransaccion);
        utilHB.setString("nummensaje", nummensaje);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        
        return (Ttransactionauthorization) utilHB.getObject();
    }



}
