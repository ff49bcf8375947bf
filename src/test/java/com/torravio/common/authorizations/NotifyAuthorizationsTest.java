/*
 * Runs NotifyAuthorizations directly, as the authorization flow would, inside an active 04-0010
 * request of U1. It reuses MailNotificationTest's rows, rule 334 for 0010 and its 01-8005 request
 * notifying U2. A worker thread sets the session, opens a transaction, executes, commits and
 * cleans up; any exception is captured and rethrown on the test thread. The test then checks the
 * mail and the fields written back into both details.
 */
package com.torravio.common.authorizations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.torravio.bpm.query.MailNotificationTest;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;

import jakarta.mail.internet.MimeMessage;

import org.apache.commons.configuration.Configuration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class NotifyAuthorizationsTest {

    /**
     * With the default lifecycle the server starts fresh for this test, so the first received mail
     * is this one.
     */
    @RegisterExtension
    static final GreenMailExtension MAIL = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

    /** As the flow calls it: inside a request (04-0010-01 of U1, rule 334 defined for it) whose transaction is active. */
    @Test
    void theFlowNotificationMailsTheUserAndCopiesTheResultBack() throws Exception {
        MailNotificationTest.rows();
        MailNotificationTest.rule334("0010");
        Configuration config = PropertiesHandler.getConfig("mail");
        // The port is saved here and restored in the finally below even if the run fails.
        Object port = config.getProperty("mail.smtp.port");
        config.setProperty("mail.smtp.port", MAIL.getSmtp().getPort());
        // outer is the active request. The notification writes __BPMAUTHUSERS__ and
        // MESSAGE_USER_NOTIFY into it.
        Detail outer = new Detail(new XMLParser("<detail subsystem='04' transaction='0010' version='01' type='MAN' "
                + "messageid='M1' user='U1' company='1' language='ES'/>"));
        Detail original = new Detail(new XMLParser(MailNotificationTest.request("<field name='_USER_NOTIFY'>U2</field>"
                + "<field name='_MESSAGE'>AUTORIZACIONPENDIENTE</field><field name='_ORIGIN_USER'>U1</field>")));
        // A one-element array lets the lambda hand its exception back, since the lambda can only
        // capture effectively final locals.
        Exception[] error = new Exception[1];
        // Session setup, transaction, execution and cleanup all run on this thread; join waits for
        // it before any check.
        Thread worker = new Thread(() -> {
            try {
                RequestData.setSession(outer);
                Helper.beginTransaction();
                new NotifyAuthorizations().execute(original);
                Helper.commitTransaction();
            } catch (Exception e) {
                error[0] = e;
            } finally {
                // Clearing the request data and closing the session runs even when execute throws.
                RequestData.clear();
                HbSession.getInstance().closeSession();
            }
        });
        try {
            worker.start();
            worker.join();
            // Rethrowing makes a failure inside the worker fail the test with its own exception.
            if (error[0] != null) {
                throw error[0];
            }
            assertTrue(MAIL.waitForIncomingEmail(10000, 1));
        } finally {
            config.setProperty("mail.smtp.port", port);
        }
        MimeMessage mail = MAIL.getReceivedMessages()[0];
        assertEquals("u2@otro.com", mail.getAllRecipients()[0].toString());
        assertEquals("SOLICITUD DE AUTORIZACION PENDIENTE", mail.getSubject());
        // The run stamps _NOTIFY_TIME and MESSAGE_USER_NOTIFY on the original request. It also
        // copies the notified user U2 and the HTML message, including the 00-2010 link, to the
        // outer request.
        assertNotNull(original.findFieldByName("_NOTIFY_TIME").getValue());
        assertNotNull(original.findFieldByName("MESSAGE_USER_NOTIFY"));
        assertEquals("U2", outer.findFieldByName("__BPMAUTHUSERS__").getValue());
        assertTrue(((String) outer.findFieldByName("MESSAGE_USER_NOTIFY").getValue())
                .contains(">NUMERO DE MENSAJE</td><td class=\"border\"><a href="));
        // In this run the link passes an empty NUMEROMENSAJE, unlike the 'M1' of the stand-alone
        // query. It adds the flow values: rule 5, authorizing user U2, sequence 1 and message M1.
        assertTrue(GreenMailUtil.getBody(mail).contains("campos:{NUMEROMENSAJE:'',ejecutadopor:'A',NUMRULEBPM:'5',"
                + "USUARIOAUTHBPM:'U2',SECUENCIABPM:'1',NUMMSJBPM:'M1',OBSBPM:''}});\">M1</a>"));
    }
}
