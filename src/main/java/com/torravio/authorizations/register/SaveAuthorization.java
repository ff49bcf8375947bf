/*
 * Builds and stores one authorization record for a transaction message. The constructor loads a
 * field-to-class table from TAUTORIZACIONCAMPOSCOMANDO into the shared static classMap.
 * obtainAllValues then creates each listed class and asks it for a value from the Detail.
 * saveAllValues combines that value map with the message header, the account, currency, amount,
 * person and term data from the helper classes, and the rule description. It persists a
 * Ttransactionauthorization in its own session and transaction. The map keys read by saveAllValues
 * must match the CAMPOBASE names loaded by setMap, or the matching setter receives null.
 */
package com.torravio.authorizations.register;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.hb.persistence.register.TtransactionauthorizationKey;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;

public class SaveAuthorization {

	/**
	 * Header values copied from the Detail by obtainInfCommonDetail. They only hold the current
	 * message after that call, which saveAllValues makes before building the entity.
	 */
	private String csubsistema;
	private String ctransaccion;
	private String versiontransaccion;
	private String ccanal;
	private String tipomensaje;
	private String cterminal;
	private String sesion;
	private String usertransaction;
	private String numeromensaje;
	private Integer cpersonacompania;
	/**
	 * Maps each active CAMPOBASE name to the class name stored in COMANDO. The map is static, so
	 * every instance shares it, and each constructor call refills it, overwriting existing keys.
	 */
	public static Map<String, String> classMap = new HashMap<String, String>();
	
	/**
	 * The fhasta filter picks the rule row whose end timestamp equals the default expiry value,
	 * which is the row treated as current.
	 */
	private static final String HQL_DESC_REGLA="select tar.descripcion from com.torravio.hb.persistence.rule.Tauthorizationrules tar where tar.pk.creglaautorizacion=:creglaautorizacion and tar.pk.fhasta=:fhasta";
	
	/**
	 * Runs one query for the active field names, then one query per name to get its class.
	 * uniqueResult fails if a name has more than one COMANDO row.
	 */
	private static void setMap() throws Exception {
		String SQL_CAMPOS_LIST = "select CAMPOBASE from TAUTORIZACIONCAMPOSCOMANDO WHERE ACTIVADO='1'";
		SQLQuery qry = Helper.getSession().createSQLQuery(SQL_CAMPOS_LIST);
		List<String> campoList = qry.list();
		for (String campoName : campoList) {
			String SQL_CLASS_NAME = "select COMANDO from TAUTORIZACIONCAMPOSCOMANDO where CAMPOBASE=:campoName";
			qry = Helper.getSession().createSQLQuery(SQL_CLASS_NAME);
			qry.setString("campoName", campoName);
			String className = (String)qry.uniqueResult();
			classMap.put(campoName, className);
		}
	}
	
	/**
	 * Every construction queries the database through setMap, so the shared map reflects the table
	 * at the time the latest instance was made.
	 */
	public SaveAuthorization() throws Exception {
		setMap();
	}
	
	
	/**
	 * Returns "1" when the Detail carries a table named FINANCIERO and "0" otherwise. The result
	 * is stored as the financial flag of the record.
	 */
	public String determinateFinancial(Detail detail){
		String financial="";
		
		Table tfinanciero=detail.findTableByName("FINANCIERO");
		if (tfinanciero!=null) {
			financial="1";
		} else {
			financial="0";
		}
		
		return financial;
	}
	
	
	/**
	 * Read-only lookup of the description of the current version of a rule, used as the record's
	 * result text.
	 */
	private String getDescripcionRegla(Integer creglaautorizacion) throws Exception{
		String descripcion=null;
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQL_DESC_REGLA);
		utilHB.setInteger("creglaautorizacion",creglaautorizacion);
		utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		descripcion=(String) utilHB.getObject();
		return descripcion;
	}
	
	public String obtainAccount(Detail detail) {
		String cuenta="";
		ObtainAccountDetail acountDetail=new ObtainAccountDetail();
		cuenta=acountDetail.obtainValueAccountDetail(detail);
		return cuenta;
	}
	
	public String obtainAccountCurrency(Detail detail) {
		String cmonedacuenta="";
		ObtainCurrencyAccountDetail obtainCurrencyAccountDetail=new ObtainCurrencyAccountDetail();
		cmonedacuenta=obtainCurrencyAccountDetail.obtainCurrencyAccountDetail(detail);
		return cmonedacuenta;
	}
	
	public String obtainMovementCurrency(Detail detail) {
		String cmonedamovimiento="";
		ObtainCurrencyMovementDetail obtainCurrencyMovementDetail=new ObtainCurrencyMovementDetail();
		cmonedamovimiento=obtainCurrencyMovementDetail.obtainCurrencyMovementDetail(detail);
		return cmonedamovimiento;
	}
	
	/**
	 * Creates a fresh instance of each mapped class on every call, so each class needs an
	 * accessible no-argument constructor and must implement ObtainInformationForAuthorization. A
	 * missing class or a failed cast propagates as an exception. Results are keyed by CAMPOBASE
	 * name.
	 */
	public Map<String, Object> obtainAllValues(Detail detail) throws Exception {
		Map<String, Object> valueList = new HashMap<String, Object>();
		for (String field: classMap.keySet()) {
			ObtainInformationForAuthorization obtainInformation = (ObtainInformationForAuthorization)Class.forName(classMap.get(field)).newInstance();
			valueList.put(field, obtainInformation.obtainValue(detail));
		}
		return valueList;
	}
	
	public BigDecimal obtainAmount(Detail detail){
		BigDecimal amount=Constant.BD_ZERO;
		ObtainAmountDetail amountDetail=new ObtainAmountDetail();
		amount=amountDetail.obtainValueAmountDetail(detail);
		return amount;
	}
	
	public Integer obtainCpersona(Detail detail)  throws Exception{
		ObtainCpersonDetail personDetail=new ObtainCpersonDetail();
		Integer cpersona=personDetail.obtainValueCpersonDetail(detail);
		return cpersona;
	}
	
	
	
	public String obtainDocumentNumber(Detail detail)  throws Exception{
		String numberdocument="";
		ObtainNumberDocumentDetail obtainNumberDocumentDetail= new ObtainNumberDocumentDetail();
		numberdocument=obtainNumberDocumentDetail.obtainNumberDocumentDetail(detail);
		return numberdocument;
	}
	
	
	private void obtainInfCommonDetail(Detail detail) throws Exception {
		csubsistema = detail.getSubsystem();
		ctransaccion =detail.getTransaction();
		versiontransaccion = detail.getVersion();
		ccanal =detail.getChannel();
		tipomensaje =detail.getType();
		cterminal =detail.getTerminal();
		sesion =detail.getSessionid();
		numeromensaje = detail.getMessageid();
		cpersonacompania =detail.getCompany();
		usertransaction=detail.getUser();
	}
	
	/**
	 * A zero from the certificate helper means there is no request, so it is turned into null. For
	 * example, 0 gives null and 1234 gives 1234.
	 */
	public Long obtainNumberSolicitude(Detail detail) throws Exception {
		Long csolicitude=null;
		ObtainNumberTermCertificateDetail obtainNumberTermCertificateDetail = new  ObtainNumberTermCertificateDetail();
		Long number=obtainNumberTermCertificateDetail.obtainNumberTermCertificateDetail(detail);
		if (number.compareTo(0L) != 0) {
			csolicitude = number;
		}
		return csolicitude;
	}

	public Integer obtainPlazo(Detail detail) throws Exception  {
		ObtainTermDetail obtainTermDetail= new ObtainTermDetail();
		Integer plazo=obtainTermDetail.obtainTermDetail(detail);
		return plazo;
	}
	
	public Integer obtainSecuence(Detail detail) throws Exception  {
		ObtainSecTermCertificateDetail obtainSecTermCertificateDetail= new ObtainSecTermCertificateDetail();
		Integer secuence=obtainSecTermCertificateDetail.obtainSecTermCertificateDetail(detail);
		return secuence;
	}
	
	public BigDecimal obtainTasa(Detail detail)  throws Exception {
		ObtainRateTermDetail obtainRateTermDetail= new ObtainRateTermDetail();
		BigDecimal tasa=obtainRateTermDetail.obtainRateTermDetail(detail);
		return tasa;
	}
	
	
	/**
	 * Fetches the accounting date and serializes the Detail to a Clob before replacing the
	 * helper's session; all later work runs in a new session. Values from valueList are cast to
	 * the type each setter expects, so a provider that returns another type fails with
	 * ClassCastException. Any failure rolls back and is rethrown, and the session is closed in
	 * every case.
	 */
	public void saveAllValues(Map<String, Object> valueList, Detail detail, String estatus, Integer cnumregla) throws Exception {
		 Taccountingdatebranch tfechaContable =FinancialHelper.getInstance().getAccountingdate(detail.getCompany(),0);
		 Date fechaContable=tfechaContable.getFcontable();
		 obtainInfCommonDetail(detail);
		 Clob msgData= BeanManager.convertObject(detail.toXml(), Clob.class);
		 // Opens a new session and installs it as the helper's current session for the transaction
		 // below.
		 Helper.setSession(HbSession.getInstance().openSession());
		 try {
				Helper.beginTransaction();
				// The key combines the message number, the rule number and the default expiry
				// timestamp, so saving the same message and rule twice targets the same key.
				TtransactionauthorizationKey ttransaccionauthorizationKey = new TtransactionauthorizationKey(numeromensaje,cnumregla,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				Ttransactionauthorization ttransaccionauthorization = new Ttransactionauthorization(ttransaccionauthorizationKey,
																									ApplicationDates.getDBTimestamp(),
																									fechaContable,
																									ApplicationDates.getDBTimestamp(),
																									tipomensaje,
																									sesion,
																									msgData,
																									estatus);
				// Each value comes from obtainAllValues under its CAMPOBASE name. A name not
				// configured in the table yields null here.
				ttransaccionauthorization.setCactividad((String) valueList.get("CACTIVIDAD"));
				ttransaccionauthorization.setCcalificacioncredito_banco((String) valueList.get("CALIFICACIONBANCO"));
				ttransaccionauthorization.setCcalificacioncredito_comercial((String) valueList.get("CALIFICACIONCOMERCIAL"));
				ttransaccionauthorization.setCcanal(ccanal);
				ttransaccionauthorization.setCcategoriatrato((String) valueList.get("CCATEGORIATRATO"));
				ttransaccionauthorization.setCcondicionoperativa((String) valueList.get("CCONDICIONOPERATIVA"));
				ttransaccionauthorization.setCcuenta(obtainAccount(detail));
				ttransaccionauthorization.setCdestinofondos((String) valueList.get("CDESTINOFONDOS"));
				ttransaccionauthorization.setCestatuspersona((String) valueList.get("CESTATUSPERSONA"));
				ttransaccionauthorization.setCmoneda_cuenta(obtainAccountCurrency(detail));
				ttransaccionauthorization.setCmoneda_movimiento(obtainMovementCurrency(detail));
				ttransaccionauthorization.setCoficina_origen(detail.getOriginOffice());
				ttransaccionauthorization.setCotizacioncompra((BigDecimal) valueList.get("COTIZACION_COMPRA"));
				ttransaccionauthorization.setCotizacionventa((BigDecimal) valueList.get("COTIZACION_VENTA"));
				ttransaccionauthorization.setCpais_nacimiento((String) valueList.get("CPAIS_NACIMIENTO"));
				ttransaccionauthorization.setCpersona(obtainCpersona(detail));
				ttransaccionauthorization.setCpersona_compania(cpersonacompania);
				ttransaccionauthorization.setCresidencia((String) valueList.get("CRESIDENCIA"));
				ttransaccionauthorization.setCsubsistema(csubsistema);
				ttransaccionauthorization.setCsucursal_origen(detail.getOriginBranch());
				ttransaccionauthorization.setCterminal(cterminal);
				ttransaccionauthorization.setCtipoidentificacion((String) valueList.get("CTIPOIDENTIFICACION"));
				ttransaccionauthorization.setCtipopersona((String) valueList.get("CTIPOPERSONA"));
				ttransaccionauthorization.setCarea((String) valueList.get("CAREA"));
				ttransaccionauthorization.setCtransaccion(ctransaccion);
				ttransaccionauthorization.setFinanciero(determinateFinancial(detail));
				ttransaccionauthorization.setListanegra((String) valueList.get("CLIENTE_LISTA_NEGRA"));
				ttransaccionauthorization.setMonto(obtainAmount(detail));
				ttransaccionauthorization.setNivelseguridad((Integer) valueList.get("NIVELSEGURIDAD"));
				// The stored result is the rule's description. The status goes in separately
				// through the constructor as estatus.
				String descregla=getDescripcionRegla(cnumregla);
				ttransaccionauthorization.setResultado(descregla);
				ttransaccionauthorization.setSesion(sesion);
				ttransaccionauthorization.setTipomensaje(tipomensaje);
				ttransaccionauthorization.setVersiontransaccion(versiontransaccion);
				ttransaccionauthorization.setCusuario_movimiento(usertransaction);
				ttransaccionauthorization.setSecuencia(obtainSecuence(detail));
				ttransaccionauthorization.setPlazo(obtainPlazo(detail));
				ttransaccionauthorization.setCsolicitud(obtainNumberSolicitude(detail));
				ttransaccionauthorization.setTasa(obtainTasa(detail));
				ttransaccionauthorization.setNumerodocumento(obtainDocumentNumber(detail));
				
				// Save and commit happen only after every helper call above has succeeded. A
				// failure in any of them rolls back before anything is written.
				Helper.save(ttransaccionauthorization);
				Helper.commitTransaction();
			} catch (Exception e) {
				Helper.rollbackTransaction();
				throw e;
			} finally {
				Helper.closeSession();
			}
	}
	
}
