/*
 * Sends a single mail in the background: the constructor stores subject, HTML body and recipient,
 * and start() runs run() on a new thread, which reads the mail configuration, builds a MIME
 * message and hands it to the SMTP transport. Exceptions are logged rather than thrown, so the
 * caller gets no signal that sending failed.
 */
package com.torravio.common;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.configuration.Configuration;

/** Sends one HTML mail through the SMTP server of mail.properties, in its own thread. */
public class MailSender extends Thread {

    private final String subject;

    private final String text;

    private final String recipient;

    public MailSender(String subject, String text, String recipient) {
        this.subject = subject;
        this.text = text;
        this.recipient = recipient;
    }

    @Override
    public void run() {
        try {
            Configuration config = PropertiesHandler.getConfig("mail");
            Properties props = new Properties();
            // Host and port fall back to localhost and 25 when the configuration omits them;
            // mail.from has no default.
            props.put("mail.smtp.host", config.getString("mail.smtp.host", "localhost"));
            props.put("mail.smtp.port", String.valueOf(config.getInt("mail.smtp.port", 25)));
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress(config.getString("mail.from")));
            // parse accepts a comma-separated list, so one recipient string can address several
            // people.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
            message.setSubject(subject, "UTF-8");
            message.setContent(text, "text/html; charset=UTF-8");
            message.setSentDate(new Date());
            Transport.send(message);
        } catch (Exception e) {
            TorravioLogger.getLogger().error("NO SE PUDO ENVIAR EL E-MAIL A " + recipient, e);
        }
    }
}
