/*
 * Reads and updates the authorization records of requests through HQL queries run by UtilHB; most
 * queries keep only rows whose fhasta equals ApplicationDates.getDefaultExpiryTimestamp(). In the
 * message flow, evaluateRules answers from a message's existing records or runs all rules. When
 * the outcome is pending (AUT001), obtainAuthNotification picks the records that are ready, and
 * processByTauthorizationNotify assigns each to the first authorizer of its rule, writing a flow
 * row, a user notification and a mail. Later calls set the status of every record or flow row of a
 * message, expire open notifications, run the stored request once every record is pre-authorized,
 * and deny messages that waited too long. The Helper save and update calls work in whatever
 * session Helper holds at the time; only evaluateRules opens and commits one of its own.
 */
package com.torravio.authorizations.helper;

import com.torravio.authorizations.TransactionStatusTypes;
import com.torravio.authorizations.common.AuthorizationProperties;
import com.torravio.authorizations.rules.EvaluationAllRules;
import com.torravio.authorizations.validate.VerifyDailyAuthorizationTransaction;
import com.torravio.authorizations.validate.VerifyPredecessorAuthorization;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.authorizations.NotifyAuthorizations;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tflowauthorization;
import com.torravio.hb.persistence.gene.TflowauthorizationKey;
import com.torravio.hb.persistence.register.TtransactionauthorizationKey;
import com.torravio.hb.persistence.safe.Tnotificationuser;
import com.torravio.hb.persistence.safe.TnotificationuserKey;
import com.torravio.processor.RequestProcessorEmbedded;
import com.torravio.hb.persistence.authorization.Tassigmentauthorizer;
import com.torravio.hb.persistence.authorization.Tauthorizationstate;
import com.torravio.hb.persistence.authorization.Tauthorizes;
import com.torravio.hb.persistence.authorization.Tworkflowauthorization;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.hb.persistence.trans.Transactionid;

import java.io.InputStream;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.ScrollableResults;

public class AuthorizationHelper {
	
	 /**
	  * Warning name shared by the methods that hand getList results back as typed lists.
	  */
	 private static final String UNCHECKED = "unchecked";
	 /**
	  * Reusable HQL fragments that assume the alias ta and the placeholders :usertransaccion and
	  * :nummensaje, so a query built from them must declare ta and bind USER_TRANSACCION and
	  * NUM_MENSAJE.
	  */
	 private static final String HQL_CUSUARIO_MOVIMIENTO = "and ta.cusuario_movimiento=:usertransaccion ";
	 private static final String HQL_NUMEROMENSAJE = "and ta.pk.numeromensaje=:nummensaje ";
 	 private static final String HQL_TTRANSACTIONAUTHORIZATION ="from com.torravio.hb.persistence.register.Ttransactionauthorization ta ";
 	 /**
 	  * Placeholder names bound by the methods; FHASTA and FECHAHASTA name different placeholders,
 	  * so the constant chosen must match the query it is used with or that parameter stays
 	  * unbound.
 	  */
 	 private static final String NUM_MENSAJE="nummensaje";
 	 private static final String USER_TRANSACCION ="usertransaccion";
 	 private static final String NUM_REGLA= "numregla";
 	 private static final String FHASTA="fhasta";
 	 private static final String  CTRX="ctrx";
 	 private static final String CSUB="csub";
 	 private static final String VERSIONTRX="versiontrx";
 	 private static final String FECHAHASTA ="fechahasta";
 	 /**
 	  * Single shared instance handed out by getInstance; the class otherwise holds only query
 	  * strings and constants.
 	  */
 	 private static AuthorizationHelper aut=null;
 	 

	 
	    /**
	     * Creates the instance on first use while holding the class lock, so concurrent first
	     * calls still get one object; every call takes the lock.
	     */
	    public static AuthorizationHelper getInstance() throws Exception {
	    	  synchronized (AuthorizationHelper.class) {
	              if (aut == null) {
	            	  aut=new AuthorizationHelper();
	              }
	          }
	    	return aut;
	    }
	    
	 
	    /**
	     * Selects the rule numbers assigned to one user for one subsystem, transaction and
	     * version; it is an instance field, not static, unlike several queries below.
	     */
	    private final String HQL_RULE_USER = "select taar.pk.creglaautorizacion "
				+ "from com.torravio.hb.persistence.authorization.Tassigmentauthorizerrules taar "
				+ "where taar.pk.fhasta=:fechhasta "
				+ "and taar.pk.csubsistema=:csub "
				+ "and taar.pk.ctransaccion=:ctrx "
				+ "and taar.pk.versiontransaccion=:versiontrx "
				+ "and taar.pk.cusuario=:cusuario";
	    
	    @SuppressWarnings(UNCHECKED)
		public List<Integer> obtainRulesUser(String csubsistema,String ctransaccion,String versiontransaccion,String cusuario) throws Exception{
	    	UtilHB utilHB=new UtilHB();
	    	utilHB.setSentence(HQL_RULE_USER);
	    	utilHB.setString(CSUB, csubsistema);
	    	utilHB.setString(CTRX, ctransaccion);
	    	utilHB.setString(VERSIONTRX, versiontransaccion);
	    	utilHB.setString("cusuario", cusuario);
	    	// Every lookup compares fhasta with this default expiry timestamp, so rows carrying
	    	// any other fhasta are ignored.
	    	utilHB.setTimestamp("fechhasta", ApplicationDates.getDefaultExpiryTimestamp());
	    	utilHB.setReadonly(true);
	    	List<Integer> listreglas=utilHB.getList(false);
	    	return listreglas;
	    }
	    
	    
	    
	    
	    /**
	     * Matches the Transaction row of one subsystem, transaction and version at the default
	     * expiry timestamp.
	     */
	    private static final String HQL_TRANSACCION_DESCRIPTION="from com.torravio.hb.persistence.trans.Transaction "
	  											            +"where pk.fhasta=:fechahasta "
	  											            +"and pk.csubsistema=:csub "
	  											            +"and pk.ctransaccion=:ctrx "
	  											            +"and pk.versiontransaccion=:versiontrx";

	    
	    
		/**
		 * Returns the single Transaction that getObject yields for the key, cast to Transaction.
		 */
		public Transaction getTransaccionDescription(String csubsistema,String ctransaccion,String versiontransaccion) throws Exception {
			Transaction result = null;
		       
		        UtilHB utilHB = new UtilHB();
		        utilHB.setSentence(HQL_TRANSACCION_DESCRIPTION);
		        utilHB.setTimestamp(FECHAHASTA, ApplicationDates.getDefaultExpiryTimestamp());
		        utilHB.setString(CSUB,csubsistema);
		        utilHB.setString(CTRX,ctransaccion);
		        utilHB.setString(VERSIONTRX,versiontransaccion);
		        utilHB.setReadonly(true);
		        result = (Transaction) utilHB.getObject();
		       
		    
		    return result;
		}
	    
	    
	    /**
	     * Matches one requester's records for one message of a transaction version.
	     */
	    private final String HQL_TRXAUT_FOR_MESSAGE="from com.torravio.hb.persistence.register.Ttransactionauthorization ta "
					                                   +"where ta.csubsistema=:csubsis "
					                                   +"and ta.ctransaccion=:ctran "
					                                   +"and ta.versiontransaccion=:versiontran "
					                                   +"and ta.pk.numeromensaje=:nummsj "
					                                   +"and ta.cusuario_movimiento=:usertran "
					                                   +"and ta.pk.fhasta=:fechhasta";
	
	    @SuppressWarnings(UNCHECKED)
		public List<Ttransactionauthorization> verifyAuthorizerTransaccion(String usertransaccion, String csubsistema,String ctransaccion,String versiontransaccion,String nummensaje) throws Exception{
	    	
	    	UtilHB utilHB=new UtilHB();
	    	utilHB.setSentence(HQL_TRXAUT_FOR_MESSAGE);
	    	utilHB.setString("usertran", usertransaccion);
	    	utilHB.setString("csubsis", csubsistema);
	    	utilHB.setString("ctran", ctransaccion);
	    	utilHB.setString("versiontran", versiontransaccion);
	    	utilHB.setString("nummsj",nummensaje);
	    	utilHB.setTimestamp("fechhasta", ApplicationDates.getDefaultExpiryTimestamp());
	    	utilHB.setReadonly(true);
	    	List<Ttransactionauthorization> ttransactionauthorization=utilHB.getList(false);
	    	return ttransactionauthorization;
	    }
	    
	    /**
	     * Narrows the records to a single rule and requesting user, so getData reads the request
	     * of that one record.
	     */
	    private final String HQL_AUTORIZACION_XML="from com.torravio.hb.persistence.register.Ttransactionauthorization ta "
								                +"where ta.csubsistema=:csubs "
								                +"and ta.ctransaccion=:ctran "
								                +"and ta.versiontransaccion=:versiontran "
								                +"and ta.pk.numeromensaje=:nummsj "
								                +"and ta.pk.creglaautorizacion=:numregla "
								                +HQL_CUSUARIO_MOVIMIENTO
								                +"and ta.pk.fhasta=:fhasta";
	    /**
	     * Devuelve los Datos en XML de la Autorizacion
	     */
	    
		public String getData(String csubsistema,String ctransaccion, String versiontransaccion,String nummensaje, Integer numregla,String usertransaccion) throws Exception {
			// The placeholder names here (csubs, ctran, versiontran, nummsj) differ from the
			// shared constants, so they are written out; NUM_REGLA, USER_TRANSACCION and FHASTA
			// match the placeholders the query takes from its fragments.
			UtilHB util=new UtilHB(HQL_AUTORIZACION_XML);
			 util.setString("csubs", csubsistema);
			 util.setString("ctran", ctransaccion);
			 util.setString("versiontran", versiontransaccion);
			 util.setString("nummsj", nummensaje);
			 util.setInteger(NUM_REGLA,numregla);
			 util.setString(USER_TRANSACCION,usertransaccion);
			 util.setTimestamp(FHASTA,ApplicationDates.getDefaultExpiryTimestamp());
			 ScrollableResults rst=null;
			 Ttransactionauthorization frm=null;
			 // Stays empty when no row matches, so callers get "" rather than null.
			 String data="";
				
	        try {
	            rst = util.getScroll();
	            // Each row overwrites data, so with several matches only the message of the last
	            // row is returned.
	            while (rst.next()) {
	                frm=(Ttransactionauthorization ) rst.get(0);
	                Clob cfrm = frm.getMensaje();
	                // The ASCII stream of the stored message is closed after each read, even when
	                // reading fails.
	                try (InputStream iFrm = cfrm.getAsciiStream()) {
	                    data = FileHelper.readStream(iFrm);
	                }
	             }
	        } finally {
	            // The scroll is closed whether the loop ends normally or throws.
	            if (rst != null) {
	                rst.close();
	            }
	        }
	        return data;
		}
		
		/**
		 * Matches the record of one message and one rule, without any condition on the user.
		 */
		private final String HQL_AUTORIZACION_RULE="from com.torravio.hb.persistence.register.Ttransactionauthorization ta "
				                                    +"where ta.csubsistema=:csub "
				                                    +"and ta.ctransaccion=:ctrx "
				                                    +"and ta.versiontransaccion=:versiontrx "
				                                    +"and ta.pk.numeromensaje=:nummensaje "
				                                    +"and ta.pk.creglaautorizacion=:numregla "
				                                    +"and ta.pk.fhasta=:fechahasta";
 
		/**
		 * Returns the single record getObject yields for the message and rule, cast to
		 * Ttransactionauthorization.
		 */
		public Ttransactionauthorization getAuthorizationMsjRule(String csubsistema,String ctransaccion,String versiontransaccion,String nummensaje,Integer numregla) throws Exception {

			       UtilHB utilHB=new UtilHB();
			       utilHB.setSentence(HQL_AUTORIZACION_RULE);
			       utilHB.setString(CSUB,csubsistema);
			       utilHB.setString(CTRX,ctransaccion);
			       utilHB.setString(VERSIONTRX,versiontransaccion);
			       utilHB.setString("nummensaje",nummensaje);
			       utilHB.setInteger(NUM_REGLA,numregla);
			       utilHB.setTimestamp(FECHAHASTA,ApplicationDates.getDefaultExpiryTimestamp());
			       utilHB.setReadonly(true);
			       Ttransactionauthorization transactionauthorization=(Ttransactionauthorization) utilHB.getObject();
			       return transactionauthorization;
		}
		
		
		
		/**
		 * Matches the authorizer row of one user at the default expiry timestamp.
		 */
		private final String HQL_AUTORIZER_USER="from com.torravio.hb.persistence.authorization.Tauthorizes "
                                                 +"ta where ta.pk.cusuario=:cusuario "
                                                 +"and ta.pk.fhasta=:fechahasta";
		
		
	    /**
	     * Returns the Tauthorizes row of the given user as getObject yields it.
	     */
	    public Tauthorizes getAuthorizerUser(String usuarioautneg) throws Exception{
			UtilHB utilHB=new UtilHB();
			utilHB.setSentence(HQL_AUTORIZER_USER);
			utilHB.setString("cusuario", usuarioautneg);
			utilHB.setTimestamp("fechahasta",ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setReadonly(true);
			Tauthorizes tauthorizes=(Tauthorizes) utilHB.getObject();
			return tauthorizes;
	
	    }
	    
	    

		
		/**
		 * Unlike the other queries this one has no fhasta condition, so it matches on subsystem,
		 * transaction and version alone.
		 */
		private static final String HQL_TRANSACTION_AUTOMATIC_EJE="from com.torravio.hb.persistence.trans.Transactionid tsbi "
                                                                   +"where tsbi.pk.csubsistema=:csubsistema "
                                                                   +"and tsbi.pk.ctransaccion=:ctransaccion "
                                                                   +"and tsbi.pk.versiontransaccion=:versiontransaccion ";
		
	    
	    /**
	     * Verifica si la transaccion se ejecutara automaticamente
	     */
	    
	    public Transactionid verifyAutomaticExecuteTransaction(String csubsistema,String ctransaccion,String versiontransaccion) throws Exception {
	    	// Returns the Transactionid row for the three key values, cast from getObject.
	    	Transactionid transactionid=null;
	    	UtilHB utilHB=new UtilHB();	
	    	utilHB.setSentence(HQL_TRANSACTION_AUTOMATIC_EJE);
	    	utilHB.setString("csubsistema",csubsistema);
	    	utilHB.setString("ctransaccion",ctransaccion);
	    	utilHB.setString("versiontransaccion",versiontransaccion);
	    	utilHB.setReadonly(true);
	    	transactionid=(Transactionid) utilHB.getObject();
	    	return transactionid;
	    
	    }
	    
	    /**
	     * Same match as the getData query plus a status condition, so only a record in the given
	     * status is read.
	     */
	    private static final String HQL_AUTORIZACION_XML_WITH_STATUS="from com.torravio.hb.persistence.register.Ttransactionauthorization ta "
							                 +"where ta.csubsistema=:csubsistema "
							                 +"and ta.ctransaccion=:ctransaccion "
							                 +"and ta.versiontransaccion=:versiontransaccion "
							                 +HQL_NUMEROMENSAJE 
							                 +"and ta.pk.creglaautorizacion=:numregla "
							                 +HQL_CUSUARIO_MOVIMIENTO
							                 +"and ta.cestatusautorizacion=:estatusaut "
							                 +"and ta.pk.fhasta=:fhasta";
	    
        /**
         * Reads the stored request of one record like getData, but only when its status equals
         * estatusaut.
         */
        public String getDataWithStatus(String csubsistema,String ctransaccion, String versiontransaccion,String nummensaje, Integer numregla,String usertransaccion,String estatusaut) throws Exception {
			
			 UtilHB util=new UtilHB(HQL_AUTORIZACION_XML_WITH_STATUS);
			 util.setString("csubsistema", csubsistema);
			 util.setString("ctransaccion", ctransaccion);
			 util.setString("versiontransaccion", versiontransaccion);
			 util.setString(NUM_MENSAJE, nummensaje);
			 util.setString(USER_TRANSACCION,usertransaccion);
			 util.setString("estatusaut", estatusaut);
			 util.setInteger(NUM_REGLA,numregla);
			 util.setTimestamp(FHASTA,ApplicationDates.getDefaultExpiryTimestamp());
			 ScrollableResults rst=null;
			 Ttransactionauthorization frm=null;
			 String data="";
				
	        try {
	            rst = util.getScroll();
	            // As in getData, a later row overwrites an earlier one, and "" comes back when
	            // nothing matches.
	            while (rst.next()) {
	                frm=(Ttransactionauthorization) rst.get(0);
	                Clob cfrm = frm.getMensaje();
	                try (InputStream iFrm = cfrm.getAsciiStream()) {
	                    data = FileHelper.readStream(iFrm);
	                }
	             }
	        } finally {
	            if (rst != null) {
	                rst.close();
	            }
	        }
	        return data;
		}
        
        /**
         * Matches a requester's record of one message in a given status, for any rule.
         */
        private static final String HQL_AUTORIZACION_OLD_MESSAGE="from com.torravio.hb.persistence.register.Ttransactionauthorization ta "
				                                                      +"where ta.csubsistema=:csubsistema "
				                                                      +"and ta.ctransaccion=:ctransaccion "
				                                                      +"and ta.versiontransaccion=:versiontransaccion "
				                                                      +HQL_NUMEROMENSAJE
				                                                      +HQL_CUSUARIO_MOVIMIENTO
				                                                      +"and ta.cestatusautorizacion=:estatusaut "
				                                                      +"and ta.pk.fhasta=:fhasta";
        
        /**
         * Obtiene la autorizacion del mensaje anterior con el estatus indicado
         */
        
        public Ttransactionauthorization getTransactionAuthorizedOldMessage(String csubsistema,String ctransaccion,
                String versiontransaccion,String nummensaje, String usertransaccion, String estatusaut, String nummensajeant)throws Exception{
           
           UtilHB utilHB = new UtilHB();
           utilHB.setSentence(HQL_AUTORIZACION_OLD_MESSAGE);
           utilHB.setString("csubsistema", csubsistema);
           utilHB.setString("ctransaccion", ctransaccion);
           utilHB.setString("versiontransaccion", versiontransaccion);
           // The message bound here is nummensajeant, so the lookup targets that earlier message
           // with the given user and status.
           utilHB.setString(NUM_MENSAJE, nummensajeant);
           utilHB.setString(USER_TRANSACCION,usertransaccion);
           utilHB.setString("estatusaut", estatusaut);
           utilHB.setTimestamp(FHASTA,ApplicationDates.getDefaultExpiryTimestamp());
           utilHB.setReadonly(true);
           Ttransactionauthorization transactionauthorization=(Ttransactionauthorization) utilHB.getObject();
           return transactionauthorization;
       }
		
		
		/**
		 * Matches an authorization status by its code at the default expiry timestamp.
		 */
		private static final String HQL_AUTORIZACION_DESCRIPCION="from com.torravio.hb.persistence.authorization.Tauthorizationstate tas "
			                                                      +"where tas.pk.cestatusautorizacion=:cestatusautorizacion "
			                                                      +"and fhasta=:fechasta ";
		
		/**
		 * Returns the status row for the code, cast from getObject.
		 */
		public Tauthorizationstate getEstatusAutorizacionDescription (String cestatusautorizacion) throws Exception {
          Tauthorizationstate result = null;
			       
			        UtilHB utilHB = new UtilHB();
			        utilHB.setSentence(HQL_AUTORIZACION_DESCRIPCION);
			        utilHB.setTimestamp("fechasta", ApplicationDates.getDefaultExpiryTimestamp());
			        utilHB.setString("cestatusautorizacion",cestatusautorizacion);
			        utilHB.setReadonly(true);
			        result = (Tauthorizationstate) utilHB.getObject();
			       
			    
			    return result;
			
		}
		
		
		/**
		 * Matches every record of a transaction version tied to one solicitude number.
		 */
		private static final String HQL_TRXAUT_FOR_SOLICITUDE="from com.torravio.hb.persistence.register.Ttransactionauthorization ta "
		                                                          +"where ta.csubsistema=:csubs "
		                                                          +"and ta.ctransaccion=:ctrans "
		                                                          +"and ta.versiontransaccion=:versiontrans "
		                                                          +"and ta.pk.fhasta=:fechasta "
		                                                          +"and ta.csolicitud=:csolicitud ";
		
	    @SuppressWarnings(UNCHECKED)
		public List<Ttransactionauthorization>obtainAuthorizerTransaccionForSolicitude(String csubsistema, String ctransaccion,String versiontransaccion,Long csolicitud) throws Exception {
	    	UtilHB utilHB=new UtilHB();
	    	utilHB.setSentence(HQL_TRXAUT_FOR_SOLICITUDE);
	    	utilHB.setString("csubs", csubsistema);
	    	utilHB.setString("ctrans",ctransaccion);
	    	utilHB.setString("versiontrans", versiontransaccion);
	    	utilHB.setLong("csolicitud",csolicitud);
	    	utilHB.setTimestamp("fechasta", ApplicationDates.getDefaultExpiryTimestamp());
	    	utilHB.setReadonly(true);
	    	List<Ttransactionauthorization> listtransactionauthorization=utilHB.getList(false);  
	    	return listtransactionauthorization;
				
	      }
		
		/**
		 * Matches the workflow row whose flow subsystem, transaction and version equal the
		 * arguments.
		 */
		private static final String HQL_TRXAUT_ORIGIN_WORKFLOW="from com.torravio.hb.persistence.authorization.Tworkflowauthorization twfa "
                                                               +"where twfa.csubsistema_flow=:csubs "
                                                               +"and twfa.ctransaccion_flow=:ctrans "
                                                               +"and twfa.versiontransaccion_flow=:versiontrans "
                                                               +"and twfa.pk.fhasta=:fechasta ";
		
		
	    /**
	     * Returns that workflow row, cast from getObject.
	     */
	    public Tworkflowauthorization obtainTrxAutOrigen(String csubsistema,String ctransaccion,String versiontransaccion) throws Exception {
	    	Tworkflowauthorization result = null;	       
			        UtilHB utilHB = new UtilHB();
			        utilHB.setSentence(HQL_TRXAUT_ORIGIN_WORKFLOW);
			        utilHB.setString("csubs",csubsistema);
			        utilHB.setString("ctrans",ctransaccion);
			        utilHB.setString("versiontrans",versiontransaccion);
			        utilHB.setTimestamp("fechasta", ApplicationDates.getDefaultExpiryTimestamp());
			        utilHB.setReadonly(true);
			        result = (Tworkflowauthorization) utilHB.getObject();			   
			    return result;
	    	
	    }
	    
	    /**
	     * Matches every authorizer assignment of one user at the default expiry timestamp.
	     */
	    private static final String HQL_TRX_USUARIOS_AUTORIZADOR="from com.torravio.hb.persistence.authorization.Tassigmentauthorizer ta "
                                                                 +"where ta.pk.cusuario=:cusuario "
                                                                 +"and ta.pk.fhasta=:fhasta ";
	    
	    @SuppressWarnings(UNCHECKED)
	    public List<Tassigmentauthorizer> getTransaccionUsuariosAutorizadores(String cusuario) throws Exception{	    	
	           List<Tassigmentauthorizer> listatrxusuarios=null;
	           UtilHB utilHB = new UtilHB();
			   utilHB.setSentence(HQL_TRX_USUARIOS_AUTORIZADOR);
			   utilHB.setString("cusuario", cusuario);
			   utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			   utilHB.setReadonly(true);			   
			   listatrxusuarios=utilHB.getList(false);
		    return listatrxusuarios;
	    }	      	    
	    
		/**
		 * Matches by transaction version and rule only, with no message or user condition.
		 */
		private final String HQL_AUTORIZACION_FOR_RULE="from com.torravio.hb.persistence.register.Ttransactionauthorization ta "
				                                         +"where ta.csubsistema=:csub "
				                                         +"and ta.ctransaccion=:ctrx "
				                                         +"and ta.versiontransaccion=:versiontrx "
				                                         +"and ta.pk.creglaautorizacion=:numregla "
				                                         +"and ta.pk.fhasta=:fechahasta";
		/**
		* Obtiene la autorizacion de la transaccion para la regla indicada
		*/
		public Ttransactionauthorization getAuthorizationForRule(String csubsistema,String ctransaccion, String versiontransaccion,Integer numregla) throws Exception {
				       UtilHB utilHB=new UtilHB();
				       utilHB.setSentence(HQL_AUTORIZACION_FOR_RULE);
				       utilHB.setString(CSUB,csubsistema);
				       utilHB.setString(CTRX,ctransaccion);
				       utilHB.setString(VERSIONTRX,versiontransaccion);
				       utilHB.setInteger(NUM_REGLA,numregla);
				       utilHB.setTimestamp(FECHAHASTA,ApplicationDates.getDefaultExpiryTimestamp());
				       utilHB.setReadonly(true);
				       Ttransactionauthorization transactionauthorization=(Ttransactionauthorization)utilHB.getObject();
				       return transactionauthorization;
		}
		
		/**
		 * The subquery takes the highest rule number among the user's records for that accounting
		 * date and message, and the outer query keeps the record with that rule; for rules 1, 3
		 * and 7 the result is the record of rule 7. Each placeholder appears twice and is bound
		 * once.
		 */
		private static final String HQL_TRXAUT_UNIQUE ="from com.torravio.hb.persistence.register.Ttransactionauthorization ta "
                                                       +"where ta.pk.fhasta=:fhasta "
                                                       +"and ta.fcontable=:fechaContable "
                                                       +HQL_CUSUARIO_MOVIMIENTO
                                                       +HQL_NUMEROMENSAJE
                                                       +"and ta.pk.creglaautorizacion in (select max(tt.pk.creglaautorizacion) "
                                                                                           +"from com.torravio.hb.persistence.register.Ttransactionauthorization tt "
                                                                                           +"where tt.pk.fhasta=:fhasta "
                                                                                           +"and tt.fcontable=:fechaContable "
                                                                                           +"and tt.cusuario_movimiento=:usertransaccion "
                                                                                           +"and tt.pk.numeromensaje=:nummensaje)";
		
	    public Ttransactionauthorization obtainUniqueAutorizacionTransaccion(String usertransaccion,Date fechaContable,String nummensaje) throws Exception {
    	
    	           // Binds the accounting date as a date, not a timestamp, to match fcontable.
    	           UtilHB utilHB = new UtilHB();
		          utilHB.setSentence(HQL_TRXAUT_UNIQUE);
		          utilHB.setDate("fechaContable",fechaContable);
		          utilHB.setString("usertransaccion",usertransaccion);
		          utilHB.setString(NUM_MENSAJE,nummensaje);
		          utilHB.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
		          utilHB.setReadonly(true);
		          Ttransactionauthorization ttransactionauthorization=(Ttransactionauthorization)utilHB.getObject();
		      return ttransactionauthorization;
	    }	    
	    
	    

	    /* ---- Flow authorization: one request message, one record per rule that fired ---- */

	    private static final String AUT001 = "AUT001";
	    /**
	     * Mail names placed in the _MESSAGE field by notifyUser: the pending one goes to an
	     * authorizer, the approved and denied ones to the requester.
	     */
	    private static final String MAIL_PENDING = "AUTORIZACIONPENDIENTE";
	    private static final String MAIL_APPROVED = "AUTORIZACIONAPROBADA";
	    private static final String MAIL_DENIED = "AUTORIZACIONNEGADA";

	    /**
	     * Ordering by rule ascending lets obtainUniqueAuthorizationsById take the last element as
	     * the highest rule.
	     */
	    private static final String HQL_MESSAGE_AUTHORIZATIONS = HQL_TTRANSACTIONAUTHORIZATION
	            + "where ta.pk.numeromensaje=:nummensaje and ta.pk.fhasta=:fhasta order by ta.pk.creglaautorizacion";

	    /** Every current record of the message, by rule. */
	    @SuppressWarnings(UNCHECKED)
	    private List<Ttransactionauthorization> obtainMessageAuthorizations(String nummensaje) throws Exception {
	        // No setReadonly here, unlike the lookup queries above, since the callers change and
	        // save the records they get.
	        UtilHB utilHB = new UtilHB(HQL_MESSAGE_AUTHORIZATIONS);
	        utilHB.setString(NUM_MENSAJE, nummensaje);
	        utilHB.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
	        return utilHB.getList(false);
	    }

	    /**
	     * Filters the message's records in memory; estatus must not be null, and a record with a
	     * null status never matches.
	     */
	    private List<Ttransactionauthorization> obtainMessageAuthorizations(String nummensaje, String estatus) throws Exception {
	        List<Ttransactionauthorization> result = new ArrayList<Ttransactionauthorization>();
	        for (Ttransactionauthorization tauth : obtainMessageAuthorizations(nummensaje)) {
	            if (estatus.equals(tauth.getCestatusautorizacion())) {
	                result.add(tauth);
	            }
	        }
	        return result;
	    }

	    /** True when the message has records and all of them have the status. */
	    private boolean isAll(String nummensaje, String estatus) throws Exception {
	        // Loads the records once and stops at the first one whose status differs.
	        List<Ttransactionauthorization> lauth = obtainMessageAuthorizations(nummensaje);
	        for (Ttransactionauthorization tauth : lauth) {
	            if (!estatus.equals(tauth.getCestatusautorizacion())) {
	                return false;
	            }
	        }
	        // A message with no records gives false, so it counts as neither all approved nor
	        // pending execution.
	        return !lauth.isEmpty();
	    }

	    /**
	     * Evaluates the rules of a request once per message: a message that already has records
	     * answers from them. When the evaluation leaves the message pending, the authorizers due are
	     * notified in a session of their own that commits.
	     */
	    public void evaluateRules(Detail detail) throws Exception {
	        // The message id is the key that ties together every record of one request.
	        String nummensaje = detail.getMessageid();
	        // When records exist, rules are not evaluated again. Denial is checked first, so one
	        // NEGADO record blocks the request even if the others are approved; statuses AUT, AUT,
	        // ING end in AUT001.
	        if (!obtainMessageAuthorizations(nummensaje).isEmpty()) {
	            if (isDenied(nummensaje)) {
	                throw new TorravioException("AUT003", "TRANSACCIÓN NO PUEDE REALIZARSE");
	            }
	            if (isAllApproved(nummensaje)) {
	                return;
	            }
	            throw new TorravioException(AUT001, "TRANSACCIÓN SE ENCUENTRA PENDIENTE DE AUTORIZACIÓN");
	        }
	        try {
	            // Only a TorravioException is caught; any other exception from the evaluation
	            // propagates with no notifications sent.
	            new EvaluationAllRules().evaluateAllRules(detail);
	        } catch (TorravioException e) {
	            // Only code AUT001 triggers notifications; every other TorravioException is
	            // rethrown as it is.
	            if (AUT001.equals(e.getCode())) {
	                // The new session is set into Helper, so the saves in
	                // processByTauthorizationNotify and its commit run in it.
	                Helper.setSession(HbSession.getInstance().openSession());
	                try {
	                    Helper.beginTransaction();
	                    processByTauthorizationNotify(obtainAuthNotification(nummensaje), false, "");
	                    Helper.commitTransaction();
	                } catch (Exception ex) {
	                    // If notifying fails, the work is rolled back and that failure propagates
	                    // instead of AUT001.
	                    Helper.rollbackTransaction();
	                    throw ex;
	                } finally {
	                    // The notification session is closed on both paths.
	                    Helper.closeSession();
	                }
	            }
	            // Rethrown after notifying, so the caller still sees the pending or failing
	            // outcome.
	            throw e;
	        }
	    }

	    /** ING records of the message with no authorizer yet whose predecessor rules are met. */
	    public List<Ttransactionauthorization> obtainAuthNotification(String nummensaje) throws Exception {
	        // Only ING records are considered, checked one at a time against their predecessor
	        // rules.
	        VerifyPredecessorAuthorization predecessor = new VerifyPredecessorAuthorization();
	        List<Ttransactionauthorization> result = new ArrayList<Ttransactionauthorization>();
	        for (Ttransactionauthorization tauth : obtainMessageAuthorizations(nummensaje,
	                TransactionStatusTypes.INGRESADO.getStatus())) {
	            List<Integer> rules = predecessor.obtainPredecessorForAuthorization(tauth.getCsubsistema(),
	                    tauth.getCtransaccion(), tauth.getVersiontransaccion(), tauth.getPk().getCreglaautorizacion());
	            // A record qualifies only with no authorizer yet, a non-empty predecessor list and
	            // predecessors that verify. A record whose rule has no predecessors is never
	            // returned, and a record already given an authorizer by
	            // processByTauthorizationNotify is not picked again.
	            if (tauth.getCusuario_autoriza() == null && !rules.isEmpty()
	                    && predecessor.verifyPredecessorAuthorization(rules, tauth.getCsubsistema(),
	                            tauth.getCtransaccion(), tauth.getVersiontransaccion(), nummensaje)) {
	                result.add(tauth);
	            }
	        }
	        return result;
	    }

	    /**
	     * "First" authorizer is the smallest user code assigned to the rule; with ANA and BETO
	     * assigned, ANA is chosen.
	     */
	    private static final String HQL_FIRST_AUTHORIZER = "select min(taar.pk.cusuario) "
	            + "from com.torravio.hb.persistence.authorization.Tassigmentauthorizerrules taar "
	            + "where taar.pk.fhasta=:fhasta and taar.pk.csubsistema=:csub and taar.pk.ctransaccion=:ctrx "
	            + "and taar.pk.versiontransaccion=:versiontrx and taar.pk.creglaautorizacion=:numregla";

	    /**
	     * Highest flow sequence of a user across all messages, used to number that user's next
	     * flow row.
	     */
	    private static final String HQL_LAST_FLOW = "select max(tf.pk.sautorizacionflujo) "
	            + "from com.torravio.hb.persistence.gene.Tflowauthorization tf where tf.pk.cusuario_autoriza=:cusuario";

	    /**
	     * Assigns each record to the first authorizer of its rule and notifies that user (flow row,
	     * pending notification and mail).
	     */
	    public void processByTauthorizationNotify(List<Ttransactionauthorization> lauth, boolean toRequester, String obs)
	            throws Exception {
	        // Records are handled in list order, and each one reads the rule's assignments again.
	        for (Ttransactionauthorization tauth : lauth) {
	            UtilHB utilHB = new UtilHB(HQL_FIRST_AUTHORIZER);
	            utilHB.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
	            utilHB.setString(CSUB, tauth.getCsubsistema());
	            utilHB.setString(CTRX, tauth.getCtransaccion());
	            utilHB.setString(VERSIONTRX, tauth.getVersiontransaccion());
	            utilHB.setInteger(NUM_REGLA, tauth.getPk().getCreglaautorizacion());
	            String cusuario = (String) utilHB.getObject();
	            // When no user is assigned to the rule, the record is left as it is and no flow
	            // row, notification or mail is written.
	            if (cusuario == null) {
	                continue;
	            }
	            tauth.setCusuario(cusuario);
	            // Setting cusuario_autoriza marks the record as assigned, which keeps it out of
	            // later obtainAuthNotification results.
	            tauth.setCusuario_autoriza(cusuario);
	            Helper.saveOrUpdate(tauth);
	            UtilHB last = new UtilHB(HQL_LAST_FLOW);
	            last.setString("cusuario", cusuario);
	            Number lastSequence = (Number) last.getObject();
	            // Sequence numbering per authorizer: no previous row gives 1, a highest sequence
	            // of 4 gives 5.
	            Long sequence = lastSequence == null ? 1L : lastSequence.longValue() + 1;
	            String text = "TRANSACCION " + tauth.getCsubsistema() + "-" + tauth.getCtransaccion() + "-"
	                    + tauth.getVersiontransaccion() + " DEL USUARIO " + tauth.getCusuario_movimiento()
	                    + " PENDIENTE DE AUTORIZACION: " + tauth.getResultado();
	            Tflowauthorization tflow = new Tflowauthorization();
	            tflow.setPk(new TflowauthorizationKey(cusuario, sequence));
	            tflow.setNombreinstancia(tauth.getPk().getNumeromensaje());
	            tflow.setCsubsistema(tauth.getCsubsistema());
	            tflow.setCtransaccion(tauth.getCtransaccion());
	            tflow.setVersiontransaccion(tauth.getVersiontransaccion());
	            tflow.setMotivo(tauth.getResultado());
	            tflow.setCreglabpm(tauth.getPk().getCreglaautorizacion());
	            // The same text becomes the flow row's CLOB detail and, below, the notification
	            // text.
	            tflow.setDetalle(BeanManager.convertObject(text, Clob.class));
	            Helper.save(tflow);
	            // The stored request is decoded to obtain the company that forms part of the
	            // notification key.
	            Detail original = obtainDetailAuth(tauth);
	            Timestamp fnotificacion = ApplicationDates.getDBTimestamp();
	            // Moves the timestamp forward 1 ms until no notification of this company and user
	            // has that key; if 10:00:00.000 is taken, 10:00:00.001 is tried.
	            while (Helper.getBean(Tnotificationuser.class,
	                    new TnotificationuserKey(original.getCompany(), cusuario, fnotificacion)) != null) {
	                fnotificacion = new Timestamp(fnotificacion.getTime() + 1);
	            }
	            Tnotificationuser tnotify = new Tnotificationuser(
	                    new TnotificationuserKey(original.getCompany(), cusuario, fnotificacion));
	            // The notification points to the subsystem, transaction and version named by the
	            // contrxpendienteaut properties.
	            tnotify.setCsubsistema(AuthorizationProperties.getInstance().getValue("contrxpendienteaut.subsistema"));
	            tnotify.setCtransaccion(AuthorizationProperties.getInstance().getValue("contrxpendienteaut.transaccion"));
	            tnotify.setVersiontransaccion(
	                    AuthorizationProperties.getInstance().getValue("contrxpendienteaut.versiontransaccion"));
	            tnotify.setNumeromensaje(tauth.getPk().getNumeromensaje());
	            tnotify.setTextonotificacion(text);
	            Helper.save(tnotify);
	            // The authorizer is also mailed with the pending mail name, passing the new flow
	            // sequence and the observation.
	            notifyUser(tauth, cusuario, sequence, MAIL_PENDING, obs);
	        }
	    }

	    /** Mails a user about a record through the notification transaction (NotifyAuthorizations). */
	    private void notifyUser(Ttransactionauthorization tauth, String cusuario, Long sequence, String className,
	            String obs) throws Exception {
	        // A new Detail is parsed on every call, so the fields added below never reach another
	        // record's request.
	        Detail original = obtainDetailAuth(tauth);
	        // These fields tell NotifyAuthorizations whom to mail, which mail to send and which
	        // message, rule, flow step and originating transaction and user it concerns.
	        original.findFieldByNameCreate("_USER_NOTIFY").setValue(cusuario);
	        original.findFieldByNameCreate("BPMInstanceName").setValue(tauth.getPk().getNumeromensaje());
	        original.findFieldByNameCreate("APPLYRULE").setValue(tauth.getPk().getCreglaautorizacion());
	        original.findFieldByNameCreate("SECUENCIABPM").setValue(sequence);
	        original.findFieldByNameCreate("_MESSAGE").setValue(className);
	        original.findFieldByNameCreate("OBSBPM").setValue(obs);
	        original.findFieldByNameCreate("_ORIGIN_SUBSYSTEM").setValue(tauth.getCsubsistema());
	        original.findFieldByNameCreate("_ORIGIN_TRANSACTION").setValue(tauth.getCtransaccion());
	        original.findFieldByNameCreate("_ORIGIN_VERSION").setValue(tauth.getVersiontransaccion());
	        original.findFieldByNameCreate("_ORIGIN_USER").setValue(tauth.getCusuario_movimiento());
	        new NotifyAuthorizations().execute(original);
	    }

	    /** Mails the requester the outcome once the message is all approved or denied. */
	    public void processNotify(Detail original, Ttransactionauthorization tauth, boolean notify, boolean isAllApproved,
	            boolean isAllDeny, String obs) throws Exception {
	        // Nothing is sent unless notify is set and the message is finished; if both flags are
	        // true, the approved mail wins. No flow sequence is passed to the requester.
	        if (notify && (isAllApproved || isAllDeny)) {
	            notifyUser(tauth, tauth.getCusuario_movimiento(), null, isAllApproved ? MAIL_APPROVED : MAIL_DENIED, obs);
	        }
	    }

	    /**
	     * One NEGADO record is enough to call the whole message denied.
	     */
	    public boolean isDenied(String nummensaje) throws Exception {
	        return !obtainMessageAuthorizations(nummensaje, TransactionStatusTypes.NEGADO.getStatus()).isEmpty();
	    }

	    /**
	     * True only when the message has records and every one is AUTORIZADO.
	     */
	    public boolean isAllApproved(String nummensaje) throws Exception {
	        return isAll(nummensaje, TransactionStatusTypes.AUTORIZADO.getStatus());
	    }

	    /**
	     * Overwrites the status of every current record of the message, whatever its previous
	     * status.
	     */
	    public void updateAuthorization(String nummensaje, String estatus) throws Exception {
	        for (Ttransactionauthorization tauth : obtainMessageAuthorizations(nummensaje)) {
	            tauth.setCestatusautorizacion(estatus);
	            Helper.saveOrUpdate(tauth);
	        }
	    }

	    /**
	     * Looks up the record by its full key of message, rule and default expiry timestamp; when
	     * none exists, nothing changes.
	     */
	    public void updateObsAuthorization(String nummensaje, String obs, Integer numregla) throws Exception {
	        Ttransactionauthorization tauth = Helper.getBean(Ttransactionauthorization.class,
	                new TtransactionauthorizationKey(nummensaje, numregla, ApplicationDates.getDefaultExpiryTimestamp()));
	        if (tauth != null) {
	            tauth.setObservaciones(obs);
	            Helper.saveOrUpdate(tauth);
	        }
	    }

	    /**
	     * Matches flow rows by instance name, which processByTauthorizationNotify fills with the
	     * message number; there is no fhasta condition, so every step of the message matches.
	     */
	    private static final String HQL_FLOW_MESSAGE = "from com.torravio.hb.persistence.gene.Tflowauthorization tf "
	            + "where tf.nombreinstancia=:nummensaje";

	    @SuppressWarnings(UNCHECKED)
	    public void updateAuthorizationFlow(String nummensaje, String estatus) throws Exception {
	        // Sets the same status on every flow row of the message, for any authorizer.
	        UtilHB utilHB = new UtilHB(HQL_FLOW_MESSAGE);
	        utilHB.setString(NUM_MENSAJE, nummensaje);
	        List<Tflowauthorization> lflow = utilHB.getList(false);
	        for (Tflowauthorization tflow : lflow) {
	            tflow.setEstatus(estatus);
	            Helper.saveOrUpdate(tflow);
	        }
	    }

	    /** The request stored in the record. */
	    public Detail obtainDetailAuth(Ttransactionauthorization tauth) throws Exception {
	        // The request is stored as XML in the record's CLOB, read as ASCII and parsed into a
	        // new Detail; the stream is closed in the finally block.
	        InputStream iFrm = tauth.getMensaje().getAsciiStream();
	        try {
	            return new Detail(new XMLParser(FileHelper.readStream(iFrm)));
	        } finally {
	            iFrm.close();
	        }
	    }

	    /** Runs the original request inside the current one and answers with its response. */
	    public void callRequestProcessorByAuth(Detail actualDetail, Detail originalDetail) throws Exception {
	        // The stored request is processed in the current one, and its response replaces the
	        // current response.
	        actualDetail.setResponse(new RequestProcessorEmbedded(originalDetail).process().getResponse());
	    }

	    public boolean isAutomaticExecuteTransaction(String csubsistema, String ctransaccion, String versiontransaccion)
	            throws Exception {
	        // Delegates the decision to VerifyDailyAuthorizationTransaction for the given
	        // transaction version.
	        return new VerifyDailyAuthorizationTransaction().process(csubsistema, ctransaccion, versiontransaccion);
	    }

	    /**
	     * A notification counts as open while fproceso is null; expiring it sets fproceso.
	     */
	    private static final String HQL_OPEN_NOTIFY = "from com.torravio.hb.persistence.safe.Tnotificationuser tn "
	            + "where tn.numeromensaje=:nummensaje and tn.fproceso is null";

	    @SuppressWarnings(UNCHECKED)
	    private void expireNotify(String nummensaje, String cusuario, Integer company) throws Exception {
	        // With cusuario null, the open notifications of every user of the message are expired;
	        // otherwise only those of that user and company, and company is bound only in that
	        // case.
	        UtilHB utilHB = new UtilHB(cusuario == null ? HQL_OPEN_NOTIFY
	                : HQL_OPEN_NOTIFY + " and tn.pk.cusuario=:cusuario and tn.pk.cpersona_compania=:company");
	        utilHB.setString(NUM_MENSAJE, nummensaje);
	        if (cusuario != null) {
	            utilHB.setString("cusuario", cusuario);
	            utilHB.setInteger("company", company);
	        }
	        List<Tnotificationuser> lnotify = utilHB.getList(false);
	        // One database timestamp is taken and written to every notification of the batch.
	        Timestamp fproceso = ApplicationDates.getDBTimestamp();
	        for (Tnotificationuser tnotify : lnotify) {
	            tnotify.setFproceso(fproceso);
	            Helper.saveOrUpdate(tnotify);
	        }
	    }

	    public void expireUserNotify(String nummensaje, String cuserauthorized, Integer company) throws Exception {
	        // Expires only the given authorizer's open notifications of the message.
	        expireNotify(nummensaje, cuserauthorized, company);
	    }

	    public void verifyPendingNotify(Detail originalDetail) throws Exception {
	        // Expires every open notification of the message, for all users.
	        expireNotify(originalDetail.getMessageid(), null, null);
	    }

	    /** Runs the stored request of a message waiting for execution (PRE) and marks it EJE. */
	    public void processPreAthorizations(Detail detail, String nummensaje, String cuserauthorized, Long sequence)
	            throws Exception {
	        // Acts only when the message has records and all are PRE; otherwise the call does
	        // nothing.
	        if (isPendingExecution(nummensaje)) {
	            // The request is taken from the record with the highest rule, as ordered by
	            // obtainMessageAuthorizations.
	            Detail originalDetail = obtainDetailAuth(obtainUniqueAuthorizationsById(nummensaje));
	            originalDetail.setExecutedBy("B");
	            callRequestProcessorByAuth(detail, originalDetail);
	            // Statuses change to EJE only after the stored request runs; if it throws, the
	            // records stay PRE.
	            updateAuthorization(nummensaje, TransactionStatusTypes.EJECUTADO.getStatus());
	        }
	    }

	    /**
	     * The subquery's parenthesis is left open here; obtainPendingAuthorizationFlow appends its
	     * optional filters and closes it, so this string cannot be used alone.
	     */
	    private static final String HQL_PENDING_FLOW = "from com.torravio.hb.persistence.gene.Tflowauthorization tf "
	            + "where tf.nombreinstancia in (select ta.pk.numeromensaje " + HQL_TTRANSACTIONAUTHORIZATION
	            + "where ta.pk.fhasta=:fhasta " + HQL_CUSUARIO_MOVIMIENTO
	            + "and (ta.cestatusautorizacion=:ingresado or ta.cestatusautorizacion=:preautorizado)";

	    /**
	     * Page of the flows of a requester's messages still ING or PRE, one per message: its step still
	     * waiting, else its first. The caller asks one row more than a page shows (to tell whether more
	     * pages follow), so pages start every records - 1 rows.
	     */
	    @SuppressWarnings(UNCHECKED)
	    public List<Tflowauthorization> obtainPendingAuthorizationFlow(String cusuario, int page, int records,
	            String csubsistema, String ctransaccion, Date fsolicitud) throws Exception {
	        // Each filter clause is added only for a non-null argument, and its placeholder is
	        // bound below under the same condition.
	        String hql = HQL_PENDING_FLOW + (csubsistema == null ? "" : " and ta.csubsistema=:csub")
	                + (ctransaccion == null ? "" : " and ta.ctransaccion=:ctrx")
	                + (fsolicitud == null ? "" : " and ta.freal>=:desde and ta.freal<:hasta")
	                + ") order by tf.nombreinstancia, tf.pk.sautorizacionflujo";
	        UtilHB utilHB = new UtilHB(hql);
	        utilHB.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
	        utilHB.setString(USER_TRANSACCION, cusuario);
	        utilHB.setString("ingresado", TransactionStatusTypes.INGRESADO.getStatus());
	        utilHB.setString("preautorizado", TransactionStatusTypes.PREAUTORIZACION.getStatus());
	        if (csubsistema != null) {
	            utilHB.setString(CSUB, csubsistema);
	        }
	        if (ctransaccion != null) {
	            utilHB.setString(CTRX, ctransaccion);
	        }
	        if (fsolicitud != null) {
	            utilHB.setTimestamp("desde", new Timestamp(fsolicitud.getTime()));
	            // The day window runs from fsolicitud up to, but not including, fsolicitud plus
	            // 86,400,000 ms.
	            utilHB.setTimestamp("hasta", new Timestamp(fsolicitud.getTime() + 24L * 60 * 60 * 1000));
	        }
	        // Insertion order is kept, so messages come out in the query's order by instance name.
	        Map<String, Tflowauthorization> flows = new LinkedHashMap<String, Tflowauthorization>();
	        for (Tflowauthorization tflow : (List<Tflowauthorization>) utilHB.getList(false)) {
	            Tflowauthorization kept = flows.get(tflow.getNombreinstancia());
	            // Per message, the first step is kept unless it is not waiting and a later step
	            // is; steps N then null keep the second, and steps null then null keep the first.
	            if (kept == null || !isWaitingFlow(kept) && isWaitingFlow(tflow)) {
	                flows.put(tflow.getNombreinstancia(), tflow);
	            }
	        }
	        List<Tflowauthorization> lflow = new ArrayList<Tflowauthorization>(flows.values());
	        // Pages start every records - 1 rows and must be 1 or more; with records 11, page 1
	        // covers rows 0 to 10 and page 2 rows 10 to 20. A start past the end yields an empty
	        // list.
	        int first = Math.min((page - 1) * (records - 1), lflow.size());
	        return lflow.subList(first, Math.min(first + records, lflow.size()));
	    }

	    /** A step still waiting: no decision yet, or back to the requester (B) when pre-authorized. */
	    private boolean isWaitingFlow(Tflowauthorization tflow) {
	        return tflow.getEstatus() == null || "B".equals(tflow.getEstatus());
	    }

	    /**
	     * True only when the message has records and every one is PRE.
	     */
	    public boolean isPendingExecution(String nombreinstancia) throws Exception {
	        return isAll(nombreinstancia, TransactionStatusTypes.PREAUTORIZACION.getStatus());
	    }

	    public List<Ttransactionauthorization> obtainListPendingAuth(String nombreinstancia) throws Exception {
	        // The message's records still in ING status.
	        return obtainMessageAuthorizations(nombreinstancia, TransactionStatusTypes.INGRESADO.getStatus());
	    }

	    /**
	     * Keeps the records that already have an authorizer, filtering the given list without
	     * touching the database.
	     */
	    public List<Ttransactionauthorization> obtainFinalUsersAuth(List<Ttransactionauthorization> lauth) {
	        List<Ttransactionauthorization> result = new ArrayList<Ttransactionauthorization>();
	        for (Ttransactionauthorization tauth : lauth) {
	            if (tauth.getCusuario_autoriza() != null) {
	                result.add(tauth);
	            }
	        }
	        return result;
	    }

	    /** The record of the message with the highest rule. */
	    public Ttransactionauthorization obtainUniqueAuthorizationsById(String nombreinstancia) throws Exception {
	        List<Ttransactionauthorization> lauth = obtainMessageAuthorizations(nombreinstancia);
	        // Last in rule order means the highest rule; null when the message has no records.
	        return lauth.isEmpty() ? null : lauth.get(lauth.size() - 1);
	    }

	    /** Records still waiting for an authorizer. */
	    public List<Ttransactionauthorization> obtainListTtransactionTimeout() throws Exception {
	        // Every current ING record of every message, each one a candidate for verifyTimeOut.
	        UtilHB utilHB = new UtilHB(HQL_TTRANSACTIONAUTHORIZATION
	                + "where ta.pk.fhasta=:fhasta and ta.cestatusautorizacion=:estatusaut");
	        utilHB.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
	        utilHB.setString("estatusaut", TransactionStatusTypes.INGRESADO.getStatus());
	        return utilHB.getList(false);
	    }

	    /** Denies the message of a record that waited longer than autorizacion.tiempoespera minutes. */
	    public void verifyTimeOut(Ttransactionauthorization tauth) throws Exception {
	        // The wait is read from the properties on every call; a value that is not a number
	        // makes parseLong throw.
	        long minutes = Long.parseLong(AuthorizationProperties.getInstance().getValue("autorizacion.tiempoespera"));
	        // The wait must be strictly longer than the limit: with 30 minutes the limit is
	        // 1,800,000 ms. freal must be set on the record.
	        if (ApplicationDates.getDBTimestamp().getTime() - tauth.getFreal().getTime() > minutes * 60 * 1000) {
	            // The whole message is denied, not just this record, and all its flow rows are
	            // marked N.
	            updateAuthorization(tauth.getPk().getNumeromensaje(), TransactionStatusTypes.NEGADO.getStatus());
	            updateAuthorizationFlow(tauth.getPk().getNumeromensaje(), "N");
	        }
	    }

}
