/*
 * Checks query 01-8005-01, which mails an HTML authorization notice to the users named in the
 * request. One GreenMail SMTP server on a dynamic port serves the whole class. data() reloads the
 * database rows, empties the mailboxes and points the shared "mail" configuration at that server;
 * restore() puts the port back and turns domain checking off again. rows(), rule334() and
 * request() are public so another test can build the same setup. The tests assert recipients,
 * subjects, body fragments and the error code for each rejected request.
 */
package com.torravio.bpm.query;

import static com.torravio.TestSupport.CURRENT;
import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.torravio.TestSupport;
import com.torravio.common.properties.PropertiesHandler;

import jakarta.mail.internet.MimeMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** CON 01-8005-01: PrepareNotification then MailNotification. */
public class MailNotificationTest {

    /**
     * Because the per-method lifecycle is off, mail from one test would remain visible to the
     * next; data() purges it before each test.
     */
    @RegisterExtension
    static final GreenMailExtension MAIL = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withPerMethodLifecycle(false);

    /**
     * This is the configuration object the mail code reads, so changes made here reach the code
     * under test; restore() undoes them.
     */
    static final Configuration CONFIG = PropertiesHandler.getConfig("mail");

    /**
     * Holds the configured SMTP port between data() and restore().
     */
    private Object port;

    /** Users U1 (u1@torravio.local), U2 (one address elsewhere, one in torravio.local), U3 (no e-mail). */
    public static void rows() {
        TestSupport.reset();
        sql("insert into TUSER (CUSUARIO, FHASTA, CPERSONA) values ('U1', " + CURRENT + ", 10), ('U2', " + CURRENT
                + ", 20), ('U3', " + CURRENT + ", 30)",
            "insert into TPERSON (CPERSONA, FHASTA, NOMBRELEGAL) values (10, " + CURRENT + ", 'Ana Uno'), (20, "
                + CURRENT + ", 'Bruno Dos'), (30, " + CURRENT + ", 'Carla Tres')",
            "insert into TADDRESSPERSON (CPERSONA, SDIRECCION, FHASTA, CTIPODIRECCION, DIRECCION) values (10, 1, "
                + CURRENT + ", 'E', 'u1@torravio.local'), (20, 1, " + CURRENT + ", 'E', 'u2@otro.com'), (20, 2, "
                + CURRENT + ", 'E', 'u2@torravio.local'), (30, 1, " + CURRENT + ", 'D', 'Calle 3')",
            "insert into TBRANCH (CSUCURSAL, CPERSONA_COMPANIA, FHASTA, NOMBRE) values (1, 1, " + CURRENT + ", 'Matriz')",
            "insert into TOFFICE (COFICINA, CPERSONA_COMPANIA, FHASTA, NOMBRE) values (2, 1, " + CURRENT + ", 'Centro')",
            "insert into TAREA (CIDIOMA, CPERSONA_COMPANIA, CAREA, FHASTA, NOMBRE) values ('ES', 1, 'A1', " + CURRENT
                + ", 'Cajas')",
            "insert into TRANSACTION (CIDIOMA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, FHASTA, DESCRIPCION) "
                + "values ('ES', '04', '0010', '01', " + CURRENT + ", 'Retiro')");
    }

    /** Rule 334 for the given transaction: BPMInstanceName is the link to the authorizer's 00-2010. */
    public static void rule334(String transaction) {
        // Defines rule 334 as rule source text. When the map's TRANSACCION equals the argument, it
        // stores a link on BPMInstanceName that opens 00-2010, passing NUMEROMENSAJE from
        // BPMInstanceName. The first test finds this as a javascript link with NUMEROMENSAJE:'M1'
        // in the body.
        sql("insert into TRULESBPMDEFINITIONS (CRULE, FHASTA, PSEUDOCODIGO) values (334, " + CURRENT + ", "
                + "'package links\nglobal java.util.Map results\nrule \"link\"\nwhen\n"
                + "  java.util.Map( this[\"TRANSACCION\"] == \"" + transaction + "\" )\nthen\n"
                + "  results.put(\"LINK\", \"BPMInstanceName\");\n  results.put(\"POSSUBSISTEMA\", \"00\");\n"
                + "  results.put(\"POSTRANSACCION\", \"2010\");\n  results.put(\"POSVALUES\", \"NUMEROMENSAJE|BPMInstanceName\");\n"
                + "end\n')");
    }

    /**
     * Wraps the given fields in a 01-8005 header for user U1, area A1, office 2 and branch 1. It
     * adds origin 04-0010-01, BPMInstanceName M1, APPLYRULE 5 and SECUENCIABPM 1, which the body
     * shows as REGLA 5 and SECUENCIA 1.
     */
    public static String request(String fields) {
        return "<detail subsystem='01' transaction='8005' version='01' type='CON' messageid='N1' user='U1' "
                + "company='1' language='ES' area='A1' originoffice='2' originbranch='1'>" + fields
                + "<field name='_ORIGIN_SUBSYSTEM'>04</field><field name='_ORIGIN_TRANSACTION'>0010</field>"
                + "<field name='_ORIGIN_VERSION'>01</field><field name='BPMInstanceName'>M1</field>"
                + "<field name='APPLYRULE'>5</field><field name='SECUENCIABPM'>1</field></detail>";
    }

    @BeforeEach
    void data() throws Exception {
        rows();
        MAIL.purgeEmailFromAllMailboxes();
        // Saves the configured port so restore() can put it back after the test.
        port = CONFIG.getProperty("mail.smtp.port");
        CONFIG.setProperty("mail.smtp.port", MAIL.getSmtp().getPort());
    }

    @AfterEach
    void restore() {
        CONFIG.setProperty("mail.smtp.port", port);
        // Domain checking is turned on only by theCheckedErrorsAnswerTheirCodes; resetting it here
        // keeps later tests unaffected.
        CONFIG.setProperty("email.verificardominio", "false");
        CONFIG.setProperty("email.dominio", "");
    }

    private MimeMessage[] mails(int count) {
        // Fails unless count mails arrive within 10 seconds. The array returned holds every mail
        // received, which may be more than count.
        assertTrue(MAIL.waitForIncomingEmail(10000, count));
        return MAIL.getReceivedMessages();
    }

    @Test
    void eachUserReceivesTheClassMail() throws Exception {
        rule334("8005");
        // Notifies U1 and U2 with origin user U2. The body therefore shows U2's login, legal name
        // and first address as the requester.
        assertEquals("0", code(run(request("<field name='_USER_NOTIFY'>U1</field><field name='_USER_NOTIFY2'>U2</field>"
                + "<field name='_MESSAGE'>AUTORIZACIONPENDIENTE</field><field name='_ORIGIN_USER'>U2</field>"))));
        Set<String> to = new HashSet<String>();
        for (MimeMessage mail : mails(2)) {
            // Only the first recipient is read; each mail here has a single addressee.
            to.add(mail.getAllRecipients()[0].toString());
            assertEquals("SOLICITUD DE AUTORIZACION PENDIENTE", mail.getSubject());
            String body = GreenMailUtil.getBody(mail);
            // Body fragments: branch "1 Matriz", office "2 Centro", area "A1 Cajas", the origin
            // transaction with its description, rule 5, sequence 1, and the start of the 00-2010
            // link.
            for (String text : new String[] {">U2<", ">Bruno Dos<", ">u2@otro.com<", ">1 Matriz<", ">2 Centro<",
                    ">A1 Cajas<", ">04 0010 01 Retiro<", ">REGLA</td><td class=\"border\">5<",
                    ">SECUENCIA</td><td class=\"border\">1<", ">NUMERO DE MENSAJE</td><td class=\"border\"><a href=\""
                    + "javascript:parent.c.cargar({subsistema:'00', transaccion:'2010', campos:{NUMEROMENSAJE:'M1',"}) {
                assertTrue(body.contains(text), text);
            }
            assertTrue(body.contains(">M1</a>"));
        }
        assertEquals(new HashSet<String>(Arrays.asList("u1@torravio.local", "u2@otro.com")), to);

        // Purging first lets mails(1) see only the mail of the second request.
        MAIL.purgeEmailFromAllMailboxes();
        // With MAIL_INTO_DETAIL 1, _MESSAGE lists label|field pairs. "CUENTA|CCUENTA" becomes a
        // CUENTA row holding the request's CCUENTA value, 100001, and _SUBJECT replaces the
        // subject.
        assertEquals("0", code(run(request("<field name='_USER_NOTIFY'>U1</field><field name='MAIL_INTO_DETAIL'>1</field>"
                + "<field name='_SUBJECT'>AVISO</field><field name='_MESSAGE'>CUENTA|CCUENTA,MONTO|MONTO</field>"
                + "<field name='CCUENTA'>100001</field><field name='MONTO'>1500.00</field>"))));
        MimeMessage mail = mails(1)[0];
        assertEquals("AVISO", mail.getSubject());
        String body = GreenMailUtil.getBody(mail);
        assertTrue(body.contains(">U1<") && body.contains(">CUENTA</td><td class=\"border\">100001<")
                && body.contains(">MONTO</td><td class=\"border\">1500.00<"), body);
    }

    @Test
    void aDollarSubjectAnAmpersandNameAndAnEmptyUserToNotifyStillMail() throws Exception {
        // The ampersand must appear escaped as &amp; in the HTML body, and the "$" in the subject
        // must appear unchanged.
        sql("update TPERSON set NOMBRELEGAL = 'Ruiz & Hijos' where CPERSONA = 10");
        // _USER_NOTIFY2 is present but empty, yet the request succeeds and exactly one mail goes
        // to U1.
        assertEquals("0", code(run(request("<field name='_USER_NOTIFY'>U1</field><field name='_USER_NOTIFY2'></field>"
                + "<field name='MAIL_INTO_DETAIL'>1</field><field name='_SUBJECT'>PAGO US$ 100</field>"
                + "<field name='_MESSAGE'>CUENTA|CCUENTA</field><field name='CCUENTA'>100001</field>"))));
        MimeMessage mail = mails(1)[0];
        assertEquals("u1@torravio.local", mail.getAllRecipients()[0].toString());
        String body = GreenMailUtil.getBody(mail);
        assertTrue(body.contains(">PAGO US$ 100<") && body.contains(">Ruiz &amp; Hijos<"), body);
    }

    @Test
    void theCheckedErrorsAnswerTheirCodes() throws Exception {
        String message = "<field name='_MESSAGE'>AUTORIZACIONPENDIENTE</field>";
        // With no _USER_NOTIFY the request answers BPM-04. Unknown user U9 answers BPM-02, U3 (no
        // e-mail address) answers BPM-01, and a missing _MESSAGE answers BPM-08.
        assertEquals("BPM-04", code(run(request(message))));
        assertEquals("BPM-02", code(run(request("<field name='_USER_NOTIFY'>U9</field>" + message))));
        assertEquals("BPM-01", code(run(request("<field name='_USER_NOTIFY'>U3</field>" + message))));
        assertEquals("BPM-08", code(run(request("<field name='_USER_NOTIFY'>U2</field>"))));
        // With domain checking on and email.dominio still empty, U2's request answers BPM-09. Once
        // the domain is @torravio.local it succeeds and mails U2's matching address.
        CONFIG.setProperty("email.verificardominio", "true");
        assertEquals("BPM-09", code(run(request("<field name='_USER_NOTIFY'>U2</field>" + message))));
        CONFIG.setProperty("email.dominio", "@torravio.local");
        assertEquals("0", code(run(request("<field name='_USER_NOTIFY'>U2</field>" + message))));
        assertEquals("u2@torravio.local", mails(1)[0].getAllRecipients()[0].toString());
    }
}
