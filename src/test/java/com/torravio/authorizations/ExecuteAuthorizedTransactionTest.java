/*
 * Exercises transaction 00-2004-01, which takes a stored request in status AUT and resends it
 * through a local request server. One server, on a free port published as server.port, is shared
 * by all tests from start to stop. Each test resets the data and adds rule 5 for 04-0010-01.
 * execute then inserts the AUT record with its stored request and sends 00-2004-01, and outcome
 * polls the record until it leaves AUT. The tests cover a resend ending in EJE, an undefined
 * transaction ending in EEJ with PRO001, and an unreachable port ending in EEJ with GEN999.
 */
package com.torravio.authorizations;

import static com.torravio.TestSupport.CURRENT;
import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.sql;
import static com.torravio.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.TestSupport;
import com.torravio.dto.management.Detail;
import com.torravio.processor.RequestServer;

import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** 00-2004-01: the stored request is resent through a request server on a free local port. */
class ExecuteAuthorizedTransactionTest {

    /**
     * Opened once in start and closed in stop, so all tests share the same listener.
     */
    private static ServerSocket server;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 yields a free port, and the probe is closed before serve binds it.
        // Integer.getInteger then reads the same number back from the property just set.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("server.port", String.valueOf(free.getLocalPort()));
        }
        server = RequestServer.serve(Integer.getInteger("server.port"));
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /** Rule 5 of 04-0010-01 stops any request whose CCUENTA changed, when its rules are evaluated. */
    @BeforeEach
    void data() {
        // Runs before each test, so the record count in the first test sees only that test's rows.
        TestSupport.reset();
        sql("insert into TAUTHORIZATIONRULESTRANSACTION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, "
                + "CREGLAAUTORIZACION, FHASTA, REQUIEREAUTORIZACION) values ('04', '0010', '01', 5, " + CURRENT + ", '1')",
            "insert into TAUTHORIZATIONRULESDEFINITION (CREGLAAUTORIZACION, SDEFINICION, FHASTA, CONDICION, VALORDESDE) "
                + "values (5, 1, " + CURRENT + ", 'is changed', 'fCCUENTA')");
    }

    /** The stored request of the message and its AUT record for rule 5; answers 00-2004-01's answer. */
    private static Detail execute(String message, String transaction) throws Exception {
        // The stored request moves CCUENTA from 100000 to 100001, which is exactly what rule 5
        // checks. The first test therefore only ends in EJE if the resend skips rule evaluation.
        String request = "<detail subsystem=\"04\" transaction=\"" + transaction + "\" version=\"01\" type=\"MAN\" "
                + "messageid=\"" + message + "\" user=\"U1\" company=\"1\" language=\"ES\" channel=\"PC\">"
                + "<field name=\"CCUENTA\" oldvalue=\"100000\">100001</field></detail>";
        sql("insert into TTRANSACTIONAUTHORIZATION (NUMEROMENSAJE, CREGLAAUTORIZACION, FHASTA, FDESDE, FCONTABLE, "
                + "CESTATUSAUTORIZACION, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CUSUARIO_MOVIMIENTO, MENSAJE) "
                + "values ('" + message + "', 5, " + CURRENT + ", CURRENT_TIMESTAMP, CURRENT_DATE, 'AUT', '04', '"
                + transaction + "', '01', 'U1', '" + request + "')");
        // The 00-2004-01 message gets X prepended to the stored message id, so M1 becomes XM1 and
        // the two messages never share an id.
        return run("<detail subsystem='00' transaction='2004' version='01' type='MAN' messageid='X" + message
                + "' user='U1' company='1' language='ES' channel='PC'>"
                + "<field name='CSUBSISTEMA'>04</field><field name='CTRANSACCION'>" + transaction + "</field>"
                + "<field name='VERSIONTRANSACCION'>01</field><field name='USERTRANSACTION'>U1</field>"
                + "<field name='NUMMSJ'>" + message + "</field><field name='ESTATUS'>AUT</field>"
                + "<field name='NUMRULE'>5</field></detail>");
    }

    /** Waits (10 s at most) until the record leaves AUT; answers status, result code, text, process message. */
    private static String outcome(String message) throws Exception {
        String query = "select CONCAT(CESTATUSAUTORIZACION, '|', CRESULTADO, '|', RESULTADO, '|', "
                + "NUMEROMENSAJE_PROCESO) from TTRANSACTIONAUTHORIZATION where NUMEROMENSAJE='" + message + "'";
        // Re-reads only the status on each pass, at most 100 passes of 100 ms. The full
        // concatenated row is read once after the wait.
        for (int i = 0; i < 100 && "AUT".equals(value("select CESTATUSAUTORIZACION from TTRANSACTIONAUTHORIZATION "
                + "where NUMEROMENSAJE='" + message + "'")); i++) {
            Thread.sleep(100);
        }
        // String.valueOf turns a null query result into the text "null" instead of throwing, so
        // the asserts print what was found.
        return String.valueOf(value(query));
    }

    @Test
    void anAuthorizedRequestIsResentWithoutItsRulesAndEndsExecuted() throws Exception {
        Detail answer = execute("M1", "0010");
        assertEquals("0", code(answer));
        assertEquals("TRANSACCION EN PROCESO", answer.getResponse().getUserMessage());
        // Splits the four parts status|code|text|process message that the query concatenates.
        String[] outcome = outcome("M1").split("\\|");
        assertEquals("EJE|0|TRANSACCION REALIZADA CORRECTAMENTE", outcome[0] + "|" + outcome[1] + "|" + outcome[2]);
        // The process message must be a new id, starting with PC like the stored request's channel
        // and different from the stored M1.
        assertTrue(outcome[3].startsWith("PC") && !outcome[3].equals("M1"), outcome[3]);
        // Only one row must exist, so the resend adds no second authorization record.
        assertEquals(1L, ((Number) value("select count(*) from TTRANSACTIONAUTHORIZATION")).longValue());
    }

    @Test
    void aResentRequestThatFailsEndsInExecutionError() throws Exception {
        // 0099 has no transaction definition, yet 00-2004-01 still answers 0. The failure appears
        // only later on the record, as EEJ with PRO001.
        assertEquals("0", code(execute("M2", "0099")));
        String outcome = outcome("M2");
        assertTrue(outcome.startsWith("EEJ|PRO001|") && outcome.contains("TRANSACCION 04009901 NO DEFINIDA"), outcome);
    }

    @Test
    void aResendThatGetsNoAnswerEndsInExecutionError() throws Exception {
        // The shared server's port is saved here and restored in finally, so later tests' resends
        // still reach it.
        String port = System.getProperty("server.port");
        // A socket bound and then closed leaves a port with nothing listening. The resend then
        // gets a ConnectException, recorded as GEN999.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("server.port", String.valueOf(closed.getLocalPort()));
        }
        try {
            assertEquals("0", code(execute("M3", "0010")));
            String outcome = outcome("M3");
            assertTrue(outcome.startsWith("EEJ|GEN999|") && outcome.contains("ConnectException"), outcome);
        } finally {
            System.setProperty("server.port", port);
        }
    }
}
