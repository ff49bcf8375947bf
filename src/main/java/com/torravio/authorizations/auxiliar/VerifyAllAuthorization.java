/*
 * Checks whether the authorization records for one request of a transaction (subsystem,
 * transaction code, version, request number) are all in the authorized status. Both public checks
 * run a read-only HQL query built from the same base filter. Each counts the rows whose status
 * matches AUTORIZADO and returns true only when that count equals the number of rows.
 * verifyAuthorizationNotIncludeRules first gets the user's own rules from AuthorizationHelper and
 * excludes them from the query. notifyPendingAuthorization turns a false result of that check into
 * an exception.
 */
package com.torravio.authorizations.auxiliar;

import com.torravio.authorizations.TransactionStatusTypes;
import com.torravio.authorizations.helper.AuthorizationHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.hb.persistence.register.Ttransactionauthorization;

import java.util.List;

public class VerifyAllAuthorization {
	
	/**
	 * Base HQL shared by both queries; it ends with a space so that a further "and" clause can be
	 * appended to it directly.
	 */
	private static final String HQL_TRXAUT_FOR_SOLITICUDE="from com.torravio.hb.persistence.register.Ttransactionauthorization ta " +
			                                            	"where ta.csubsistema=:csubsistema " +
			                                            	"and ta.ctransaccion=:ctransaccion " +
			                                            	"and ta.versiontransaccion=:versiontransaccion " +
			                                            	"and ta.pk.fhasta=:fhasta " +
			                                            	"and ta.csolicitud=:csolicitud ";
	
	/**
	 * Passes only when every authorization outside the user's rules is already authorized,
	 * otherwise raises AUT014; an AUT011 raised by the rule lookup propagates unchanged.
	 */
	public void notifyPendingAuthorization(String usertransaccion,String csubsistema,String ctransaccion,String versiontransaccion,
			Long csolicitud) throws Exception{
		 
    	Boolean verificaAut = verifyAuthorizationNotIncludeRules(
    			usertransaccion, csubsistema, ctransaccion, versiontransaccion, csolicitud);
    	
    	if (!verificaAut) {
			throw new TorravioCommitableException("AUT014", "EXISTEN AUTORIZACIONES PENDIENTES ");			
		}    	
    }
	
	
	/**
	 * Runs a sentence built by the caller, which must declare the same five named parameters that
	 * are bound here.
	 */
	private List<Ttransactionauthorization> verifyAuthorizerTransaccion(
			String csubsistema,
			String ctransaccion,
			String versiontransaccion,
			Long csolicitud,
			String sentence)
			throws Exception {
        
		List<Ttransactionauthorization> ttransactionauthorization =null;
		UtilHB utilHB = new UtilHB();
        utilHB.setSentence(sentence);
        utilHB.setString("csubsistema", csubsistema);
        utilHB.setString("ctransaccion", ctransaccion);
        utilHB.setString("versiontransaccion", versiontransaccion);
        utilHB.setLong("csolicitud", csolicitud);
        // fhasta is matched by equality against the default expiry timestamp, so only rows
        // carrying exactly that value are returned.
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        ttransactionauthorization = utilHB.getList(false);
      
        return ttransactionauthorization;
    }
	
	
	/**
	 * Binds the same parameters as verifyAuthorizerTransaccion, but on the base query with no rule
	 * filter.
	 */
	private List<Ttransactionauthorization> verifyAllAuthorizerTransaccion(
			String csubsistema,
			String ctransaccion,
			String versiontransaccion,
			Long csolicitud) throws Exception {
        
		List<Ttransactionauthorization> ttransactionauthorization =null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TRXAUT_FOR_SOLITICUDE);
		utilHB.setString("csubsistema", csubsistema);
        utilHB.setString("ctransaccion", ctransaccion);
        utilHB.setString("versiontransaccion", versiontransaccion);
        utilHB.setLong("csolicitud", csolicitud);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        ttransactionauthorization = utilHB.getList(false);
      
        return ttransactionauthorization;
    }	
	
	
	public Boolean verifyAuthorizationNotIncludeRules(String usertransaccion,String csubsistema,String ctransaccion,
			String versiontransaccion,Long csolicitud) throws Exception
	{
		List<Integer> listrules;
		Boolean resp = false;
		Integer count = 0;
		Integer totaldatos = 0;
		String sentence = "";
		
		
		String noreglast = " and ta.pk.creglaautorizacion not in(";
		String noreglas = "";
		
		// The rule ids come back as integers and are written directly into the HQL text below
		// rather than bound as parameters.
		listrules = AuthorizationHelper.getInstance().obtainRulesUser(csubsistema,ctransaccion,versiontransaccion,usertransaccion);
		
		// A user with no rules for this transaction has nothing to exclude, so the check stops
		// with AUT011 before any query runs.
		if (listrules.size() !=Constant.BD_ZERO_INTEGER) {
			for (  Integer rule : listrules) 
			{
				noreglas = noreglas+rule.toString()+",";
			}
			// Drops the trailing comma; for rules [3, 7] the appended clause becomes " and
			// ta.pk.creglaautorizacion not in(3,7)".
			noreglas=noreglas.substring(0, noreglas.length()-1);
			noreglast = noreglast+noreglas+")";		
			sentence=HQL_TRXAUT_FOR_SOLITICUDE+noreglast;
		}
		else {
			throw new TorravioException("AUT011", "NO TIENE LA ASIGNACION DE ESTA TRANSACCION PARA AUTORIZACION");
		}
		
	    List<Ttransactionauthorization> listTtransactionauthorization = verifyAuthorizerTransaccion(
				csubsistema,ctransaccion,versiontransaccion,csolicitud,sentence);
		
		if (listTtransactionauthorization != null) {
			totaldatos = listTtransactionauthorization.size();
			for (Ttransactionauthorization ttransactionauthorization : listTtransactionauthorization) {
				if (ttransactionauthorization.getCestatusautorizacion().compareTo(TransactionStatusTypes.AUTORIZADO.getStatus()) == 0) {
					count++;
				}
			}
		}
		// With no rows, or a null list, both counters stay 0 and the result is true; for 3 rows
		// with 2 authorized, 3 differs from 2 and false is returned.
		if (totaldatos.compareTo(count) ==0) {
			resp=true;
		}
		
		return resp;
		// Pregunta si todas las autorizaciones de la transaccion, fuera de las reglas del usuario,
		// estan autorizadas
	} 	
	
	/**
	 * Unlike verifyAuthorizationNotIncludeRules, this looks at every authorization of the request
	 * regardless of rule, and usertransaccion is not used.
	 */
	public Boolean verifyAllAuthorization(String usertransaccion,String csubsistema,
			String ctransaccion,String versiontransaccion, Long csolicitud) throws Exception
	{
		Boolean resp = false;
		Integer count = 0;
		Integer totaldatos = 0;
		
		List<Ttransactionauthorization> listTtransactionauthorization = verifyAllAuthorizerTransaccion(
				csubsistema,ctransaccion,versiontransaccion,csolicitud);
		
		if (listTtransactionauthorization != null) {
			totaldatos = listTtransactionauthorization.size();
			for (Ttransactionauthorization ttransactionauthorization : listTtransactionauthorization) {
				if (ttransactionauthorization.getCestatusautorizacion().compareTo(TransactionStatusTypes.AUTORIZADO.getStatus()) == 0) {
					count++;
				}
			}
		}
		// An empty result also yields true, since 0 equals 0.
		if (totaldatos.compareTo(count) ==0) {
			resp=true;
		}
		
		return resp;
		// Pregunta si todas las autorizaciones de la transaccion estan autorizadas
	}	
	

}
