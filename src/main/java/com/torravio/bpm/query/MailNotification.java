/*
 * Sends one e-mail for each non-empty field named with the _USER_NOTIFY prefix. Each mail uses the
 * MAIL, MESSAGE and CLASSNAME values that PrepareNotification stored under that field's name. Each
 * value is cleared to "" once read. The subject comes from the template class, or from _SUBJECT
 * when MAIL_INTO_DETAIL is "1", with a fixed default when that is null.
 */
package com.torravio.bpm.query;

import com.torravio.bpm.query.mail.AbstractMailTemplate;
import com.torravio.common.MailSender;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailNotification extends QueryCommand {

	private static final Logger log = LoggerFactory.getLogger(MailNotification.class);
	
	private static final long serialVersionUID = 1L;
	
	private Detail detail;
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {

		this.detail = pDetail;
		
		String subject = null;
		
		for(Field f: this.getUsersToNotify(pDetail))	{	
			
			// MAIL_INTO_DETAIL is re-read for every recipient although it does not depend on the
			// field.
			final String mailIntoDetail = pDetail.findFieldByNameCreate("MAIL_INTO_DETAIL").getStringValue();

			boolean isMailIntoDetail = (mailIntoDetail != null && (mailIntoDetail.compareTo("1") == 0));
			
			if (!isMailIntoDetail){
				// getClassName also clears the stored CLASSNAME value as a side effect.
				subject = AbstractMailTemplate.getNotificationOrder(this.getClassName(f));
			}else{
				subject = pDetail.findFieldByNameCreate("_SUBJECT").getStringValue();
			}
			
			// Arguments are evaluated left to right, so the message is read and cleared before the
			// address; the address is lowercased.
			this.sendMail(subject != null ? subject : "TorraVio Informa",
					this.getMessage(f), this.getMail(f).toLowerCase());
		}		
		return pDetail;
	}

	private List<Field> getUsersToNotify(Detail pDetail) throws Exception{
		List<Field> l = new ArrayList<>();
			
		for(Field f: pDetail.getFields()) {
			// Unlike the preparation step, null and empty fields are filtered out here, so they
			// are never sent.
			if (f.getName().indexOf("_USER_NOTIFY") == 0 && f.getValue() != null && f.getStringValue().compareTo("") != 0)
				l.add(f);
		}
		
		return l;
	}
	
	private String getMessage(Field f) throws Exception{
		String m = (String) detail.findFieldByName("MESSAGE"+f.getName()).getValue();
		detail.findFieldByName("MESSAGE"+f.getName()).setValue("");
		return m;
	}

	private String getMail(Field f) throws Exception{
		String m = (String) detail.findFieldByName("MAIL"+f.getName()).getValue();
		detail.findFieldByName("MAIL"+f.getName()).setValue("");
		return m;
	}
	
	private String getClassName(Field f) throws Exception{
		String m = (String) detail.findFieldByName("CLASSNAME"+f.getName()).getValue();
		detail.findFieldByName("CLASSNAME"+f.getName()).setValue("");
		return m;
	}
	
	private boolean sendMail(String subject, String text, String email) throws Exception{
		log.info(" Subject :: " + subject + " mail :: " + email);
		MailSender ms = new MailSender(subject, text, email);
		ms.start();	
		// Always returns true, and execute ignores the result.
		return true;
	}

}
