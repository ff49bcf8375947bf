/*
 * Tests rule evaluation together with its authorization flow and mail notice. The rows come from
 * FlowRows.load, and mail goes to a GreenMail server registered as a JUnit extension.
 * FlowRows.request builds a request from a message id, a one-letter value and an amount, and
 * status reads the status of one message and rule.
 */
package com.torravio.authorizations.rules;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.value;
import static com.torravio.authorizations.FlowRows.request;
import static com.torravio.authorizations.FlowRows.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.torravio.authorizations.FlowRows;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class ValidateAuthorizationTest {

    @RegisterExtension
    static GreenMailExtension mail = FlowRows.mail();

    @BeforeEach
    void data() {
        FlowRows.load(mail, "0");
    }

    @Test
    void aFiringRuleStopsTheRequestAndNotifiesTheFirstAuthorizer() throws Exception {
        // Amount 5000 makes rules 1 and 2 hold. Only rule 1 gets authorizer AUT1, with one flow
        // row at sequence 1, reason "REGLA 1" and no ESTATUS. A pending notice for AUT1 on
        // transaction 2001 is also written, where FPROCESO is null.
        assertEquals("AUT001", code(run(request("M1", "F", "5000"))));
        assertEquals("ING", status("M1", 1));
        assertEquals("ING", status("M1", 2));
        assertEquals("AUT1/AUT1", value("select CUSUARIO||'/'||CUSUARIO_AUTORIZA from TTRANSACTIONAUTHORIZATION "
                + "where CREGLAAUTORIZACION=1"));
        assertNull(value("select CUSUARIO_AUTORIZA from TTRANSACTIONAUTHORIZATION where CREGLAAUTORIZACION=2"));
        assertEquals("AUT1 1 REGLA 1 null", value("select CUSUARIO_AUTORIZA||' '||SAUTORIZACIONFLUJO||' '||MOTIVO"
                + "||' '||coalesce(ESTATUS,'null') from TFLOWAUTHORIZATION where NOMBREINSTANCIA='M1'"));
        assertEquals("AUT1 2001", value("select CUSUARIO||' '||CTRANSACCION from TNOTIFICATIONUSER "
                + "where NUMEROMENSAJE='M1' and FPROCESO is null"));
        // Waits up to 5000 ms for one message before reading it.
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        MimeMessage sent = mail.getReceivedMessages()[0];
        assertEquals("aut1@torravio.local", sent.getAllRecipients()[0].toString());
        assertEquals("SOLICITUD DE AUTORIZACION PENDIENTE", sent.getSubject());
        // The HTML body lists the request fields in bordered cells, here SECUENCIA with value 1.
        assertTrue(GreenMailUtil.getBody(sent).contains("SECUENCIA</td><td class=\"border\">1<"));
    }

    @Test
    void aMessageIsEvaluatedOnceAndOnlyWhenItIsNotAnAuthorizedRerun() throws Exception {
        // Running M1 again answers AUT001 without adding rows. M2 with "B" and M3 with amount 500
        // answer 0 and add nothing either.
        run(request("M1", "F", "5000"));
        assertEquals("AUT001", code(run(request("M1", "F", "5000"))));
        assertEquals(2L, ((Number) value("select count(*) from TTRANSACTIONAUTHORIZATION")).longValue());
        assertEquals(1L, ((Number) value("select count(*) from TFLOWAUTHORIZATION")).longValue());
        assertEquals("0", code(run(request("M2", "B", "5000"))));
        assertEquals("0", code(run(request("M3", "F", "500"))));
        assertEquals(2L, ((Number) value("select count(*) from TTRANSACTIONAUTHORIZATION")).longValue());
        assertTrue(mail.waitForIncomingEmail(5000, 1));
    }
}
