/*
 * Follows one authorization message, M1, through the decision flow using the FlowRows helpers.
 * load() prepares rows and mail with a flag, request() submits the message, decision() sends one
 * user's decision on one rule, and status() reads a rule's status. Local helpers read
 * TFLOWAUTHORIZATION, the open rows of TNOTIFICATIONUSER and the mails received. The three tests
 * cover two approvals that end in execution, an approval that waits for the requester to execute,
 * and a denial attempted while M1 is held.
 */
package com.torravio.common.authorizations;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.value;
import static com.torravio.authorizations.FlowRows.decision;
import static com.torravio.authorizations.FlowRows.request;
import static com.torravio.authorizations.FlowRows.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.torravio.authorizations.FlowRows;
import com.torravio.authorizations.common.ReferencesById;

import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class ExecuteAuthorizationsTest {

    /**
     * The server comes from FlowRows.mail() and is passed to load().
     */
    @RegisterExtension
    static GreenMailExtension mail = FlowRows.mail();

    private static String flows(String message) {
        // Lists each flow row as authorizer:status in CREGLABPM order, with "-" for a null status.
        // After the first approval this gives "AUT1:A,AUT2:-".
        return String.valueOf(value("select listagg(CUSUARIO_AUTORIZA||':'||coalesce(ESTATUS,'-'), ',') within group "
                + "(order by CREGLABPM) from TFLOWAUTHORIZATION where NOMBREINSTANCIA='" + message + "'"));
    }

    private static long openNotifications(String user) {
        // A notification counts as open while FPROCESO is null.
        return ((Number) value("select count(*) from TNOTIFICATIONUSER where CUSUARIO='" + user
                + "' and FPROCESO is null")).longValue();
    }

    /** Recipient and subject of every mail, once count have arrived. */
    private static List<String> mails(int count) throws Exception {
        // Waits up to 5 seconds for count mails and returns "recipient subject" for every mail
        // received, so the tests check membership rather than order.
        assertTrue(mail.waitForIncomingEmail(5000, count));
        List<String> mails = new ArrayList<String>();
        for (MimeMessage sent : mail.getReceivedMessages()) {
            mails.add(sent.getAllRecipients()[0] + " " + sent.getSubject());
        }
        return mails;
    }

    @Test
    void approvalsNotifyTheNextAuthorizerAndTheLastRunsTheRequest() throws Exception {
        // The flag differs between tests: with "0" an approval moves to the next rule, with "1" it
        // leaves the message PRE for the requester.
        FlowRows.load(mail, "0");
        run(request("M1", "F", "5000"));
        // AUT1 approves rule 1 with observation VISTO. Rule 1 becomes AUT, rule 2 stays ING,
        // AUT1's notification closes and AUT2 gets a notification and a pending-authorization
        // mail.
        assertEquals("0", code(run(decision("M1", "AUT1", 1, "AUT", "VISTO"))));
        assertEquals("AUT", status("M1", 1));
        assertEquals("VISTO", value("select OBSERVACIONES from TTRANSACTIONAUTHORIZATION where CREGLAAUTORIZACION=1"));
        assertEquals("ING", status("M1", 2));
        assertEquals("AUT1:A,AUT2:-", flows("M1"));
        assertEquals(0, openNotifications("AUT1"));
        assertEquals(1, openNotifications("AUT2"));
        assertTrue(mails(2).contains("aut2@torravio.local SOLICITUD DE AUTORIZACION PENDIENTE"));

        // The last approval runs the request: both rules become EJE, both flow rows read A, and
        // requester U1 is mailed TRANSACCION AUTORIZADA.
        assertEquals("0", code(run(decision("M1", "AUT2", 2, "AUT", "OK"))));
        assertEquals("EJE", status("M1", 1));
        assertEquals("EJE", status("M1", 2));
        assertEquals("AUT1:A,AUT2:A", flows("M1"));
        assertEquals(0, openNotifications("AUT2"));
        assertTrue(mails(3).contains("u1@torravio.local TRANSACCION AUTORIZADA"));
    }

    @Test
    void aDailyTransactionWaitsForItsRequesterToExecuteIt() throws Exception {
        FlowRows.load(mail, "1");
        run(request("M1", "F", "1500"));
        assertEquals("0", code(run(decision("M1", "AUT1", 1, "AUT", "VISTO"))));
        // After approval the message stays PRE with flow status B until requester U1 sends
        // decision EJE on rule 1.
        assertEquals("PRE", status("M1", 1));
        assertEquals("AUT1:B", flows("M1"));
        assertEquals("0", code(run(decision("M1", "U1", 1, "EJE", ""))));
        assertEquals("EJE", status("M1", 1));
        assertTrue(mails(2).contains("u1@torravio.local TRANSACCION AUTORIZADA"));
    }

    @Test
    void aDenialEndsTheMessageAndASecondDecisionMeanwhileIsRefused() throws Exception {
        FlowRows.load(mail, "0");
        run(request("M1", "F", "5000"));
        // While M1 is held by isValidProcess, the denial answers DIV28 and rule 1 stays ING.
        // removeReference releases M1 so the next decision is handled.
        ReferencesById.isValidProcess("M1");
        assertEquals("DIV28", code(run(decision("M1", "AUT1", 1, "NEG", "NO"))));
        ReferencesById.removeReference("M1");
        assertEquals("ING", status("M1", 1));

        // The repeated denial answers AUT003 yet is applied: both rules become NEG, AUT1's flow
        // row reads N, requester U1 is mailed TRANSACCION NEGADA and AUT1's notification closes.
        assertEquals("AUT003", code(run(decision("M1", "AUT1", 1, "NEG", "NO"))));
        assertEquals("NEG", status("M1", 1));
        assertEquals("NEG", status("M1", 2));
        assertEquals("NO", value("select OBSERVACIONES from TTRANSACTIONAUTHORIZATION where CREGLAAUTORIZACION=1"));
        assertEquals("AUT1:N", flows("M1"));
        assertTrue(mails(2).contains("u1@torravio.local TRANSACCION NEGADA"));
        assertEquals(0, openNotifications("AUT1"));
    }
}
