/*
 * Prepares e-mail notifications by writing an address, a rendered message and a template class
 * name into the detail for each field named with the _USER_NOTIFY prefix. A recipient is resolved
 * either as a user through Tuser, or, when _PERSON_NOTIFY is "1", as the person in CPERSONA and
 * NOMBREPERSONA. The originating user's legal name and address are passed to the mail template.
 * Addresses come from an HQL query on Taddressperson, optionally restricted to a configured
 * domain.
 */
package com.torravio.bpm.maintenance;

import com.torravio.bpm.query.mail.AbstractMailTemplate;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrepareNotification extends QueryCommand {

	private static final Logger log = LoggerFactory.getLogger(PrepareNotification.class);

	private static final long serialVersionUID = 1L;
	
	private static final String HQL_MAIL = "select o.direccion from Taddressperson o where o.pk.cpersona=:cperson and o.pk.fhasta=:expDate and o.ctipodireccion= :type";
	
	private static final String HQL_MAIL_DOMAIN = "select o.direccion from Taddressperson o where o.pk.cpersona=:cperson and o.pk.fhasta=:expDate and o.ctipodireccion= :type and upper(o.direccion) like upper(:dominioemail)";

	/**
	 * Set at the start of each execute and read by register, so each call overwrites the previous
	 * request's detail.
	 */
	private Detail detail;
	
	/**
	 * Filled by getMessage for each recipient just before register copies it into the detail.
	 */
	private String className;
	
	private static final Configuration CONFIG=PropertiesHandler.getConfig("mail");
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {

		this.detail = pDetail;
		
		// Person mode is on only when _PERSON_NOTIFY is exactly "1".
		boolean verifyPerson = ((pDetail.findFieldByNameCreate("_PERSON_NOTIFY") == null) ? false : "1".equals(pDetail.findFieldByNameCreate("_PERSON_NOTIFY").getValue()));
		
		// In person mode every recipient resolves to this same person; otherwise 0 is passed but
		// ignored by getPerson.
		Integer cpersona = (verifyPerson ? (Integer) BeanManager.convertObject(pDetail.findFieldByName("CPERSONA").getValue(), Integer.class) : 0);
		String personName = (verifyPerson ? (String) pDetail.findFieldByName("NOMBREPERSONA").getValue() : "");
		
		List<Field> users = this.getUsersToNotify(pDetail);
		log.info("Users -------------> " + users);

		// Fails only when no prefixed field exists at all; prefixed fields that are null or empty
		// are skipped silently below.
		if (users.isEmpty()) {
			throw new TorravioException("BPM-04", "SIN USUARIOS PARA ENVIO DE E-MAIL",	new Object[] { });
		}

		for(Field u: users) {
			if (u.getValue() != null &&	u.getStringValue().compareTo("") != 0) 
				this.register(u, verifyPerson, cpersona, personName);
		}

		return pDetail;
	}
	
	private List<Field> getUsersToNotify(Detail pDetail) throws Exception{
		List<Field> l = new ArrayList<>();
			
		for(Field f: pDetail.getFields()) {
			// indexOf equal to 0 is a prefix test: "_USER_NOTIFY2" matches, "X_USER_NOTIFY" does
			// not.
			if (f.getName().indexOf("_USER_NOTIFY") == 0)
				l.add(f);
		}
		
		return l;
	}
	
	private void register(Field f, boolean verifyPerson, Integer cpersona, String personName) throws Exception{
		// In person mode the field's own value is ignored and the person name labels the
		// recipient.
		String user = (String) (verifyPerson ? personName : f.getValue());
		
		if (user == null || user.compareTo("") == 0) 
			throw new TorravioException("BPM-02", "USUARIO {0} NO EXISTE",
						new Object[] { user });
		
		Integer cperson = this.getPerson(user, verifyPerson, cpersona);

		String email = this.getMailAddress(cperson, user);
		
		String subsystem = (String) detail.findFieldByNameCreate("_ORIGIN_SUBSYSTEM").getValue();
		String transaction = (String) detail.findFieldByNameCreate("_ORIGIN_TRANSACTION").getValue();
		String version = (String) detail.findFieldByNameCreate("_ORIGIN_VERSION").getValue();
		String user_origin = (String) detail.findFieldByNameCreate("_ORIGIN_USER").getValue();
		// Falls back to the request's user when _ORIGIN_USER is missing or empty.
		if (user_origin == null || user_origin.compareTo("") == 0) 
			user_origin = detail.getUser();

		// The originator is always looked up through Tuser, so it must exist as a user even in
		// person mode.
		Integer cperson_origin = this.getPerson(user_origin, false, cpersona);
		String email_origin = this.getMailAddress(cperson_origin, user_origin);

		String message = this.getMessage(detail, user_origin, this.getLegalName(cperson_origin), email_origin, subsystem, transaction, version);

		// Keys are built from the field name, so field "_USER_NOTIFY1" yields "MAIL_USER_NOTIFY1";
		// MailNotification reads and clears these keys.
		detail.findFieldByNameCreate("MAIL"+f.getName()).setValue(email);
		detail.findFieldByNameCreate("MESSAGE"+f.getName()).setValue(message);
		
		// Every recipient overwrites this shared value, so the last registered message is the one
		// that remains.
		RequestData.getDetail().findFieldByNameCreate("MESSAGE_USER_NOTIFY").setValue(message);
		
		detail.findFieldByNameCreate("CLASSNAME"+f.getName()).setValue(this.className);
	}
	
	private Integer getPerson(String user, boolean verifyPerson,Integer cpersona) throws Exception{
		if (verifyPerson) {
			return cpersona;
		} 
		
		TuserKey userKey = new TuserKey(user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// The lookup key pairs the user with the default expiry timestamp.
		Tuser tuser = Helper.getSession().get(Tuser.class, userKey);			
		if (tuser == null) 
			throw new TorravioException("BPM-02", "USUARIO {0} NO EXISTE",
					new Object[] { user });
		return tuser.getCpersona();
	}
	
	private String getLegalName(Integer cperson) throws Exception{
		TpersonKey key = new TpersonKey(cperson, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tperson person = Helper.getSession().get(Tperson.class, key);
		return person.getNombrelegal();
	}
	
	private String getMailAddress(Integer person, String user) throws Exception{
		boolean isDomain=false;
		
		try {
			// A missing or unreadable setting means no domain filter.
			isDomain=this.CONFIG.getBoolean("email.verificardominio");
		} catch (Exception e) {
			isDomain=false;
		}
		
		UtilHB utilHB = new UtilHB();
		
		if (isDomain) {
			utilHB.setSentence(PrepareNotification.HQL_MAIL_DOMAIN);
			utilHB.setString("dominioemail", this.obtainDomainEmail());
		}
		else{
			utilHB.setSentence(PrepareNotification.HQL_MAIL);
		}
		
		utilHB.setInteger("cperson", person);
		utilHB.setString("type", getParameter());
		utilHB.setTimestamp("expDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		try {
			// Only the first row is used. An empty result makes next() throw, which ends in the
			// same BPM-01 as a null address.
			String mail = (String) utilHB.getList().iterator().next();
			if (mail == null) 
				throw new TorravioException("BPM-01", "SIN E-MAIL REGISTRADO PARA EL USUARIO O PERSONA {0}",
						new Object[] { user });	
			return mail;
		} catch (Exception e) {
			// The BPM-01 thrown inside the try is also caught here and wrapped again.
			throw new TorravioException("BPM-01", "SIN E-MAIL REGISTRADO PARA EL USUARIO O PERSONA {0}",e,
					new Object[] { user });	
		}
	}
	
	private String obtainDomainEmail() throws Exception{
		String verificar=this.CONFIG.getString("email.dominio");
		if (verificar==null || "".equals(verificar))
			throw new TorravioException("BPM-09","DOMINIO NO DEFINIDO EN PROPERTIES", new Object[] { });	
		
		// Prefixing "%" turns the LIKE into an ends-with match.
		return "%".concat(verificar);
	}
		
	private String getMessage(Detail pDetail, String user, String legalName, String email, String subsystem, String transaction, String version) throws Exception{
		// Read from _MESSAGE and kept for register; it may be null when the mail body comes from
		// the detail.
		this.className = (String) pDetail.findFieldByNameCreate("_MESSAGE").getValue ();
		
		final String mailIntoDetail = pDetail.findFieldByNameCreate("MAIL_INTO_DETAIL").getStringValue();
		
		boolean isMailIntoDetail = (mailIntoDetail != null && (mailIntoDetail.compareTo("1") == 0));
		
		// A template class is required unless MAIL_INTO_DETAIL is "1".
		if (this.className == null && (!isMailIntoDetail)) {
			throw new TorravioException("BPM-08", "SIN DEFINICION DE CLASE MODELO DE ENVIO DE E-MAIL", new Object[] {});
		}

		AbstractMailTemplate template = new AbstractMailTemplate();
		return template.getMailData(pDetail, user, legalName, email, subsystem, transaction, version, this.className);
	}

	/** Taddressperson.ctipodireccion code of e-mail addresses (mail.properties). */
	private String getParameter() {
		return CONFIG.getString("email.tipodireccion");
	}

}
