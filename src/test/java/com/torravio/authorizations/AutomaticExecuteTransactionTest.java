/*
 * Checks that a transaction flagged in TRANSACTIONID as both requiring authorization and executing
 * on authorization runs by itself once its authorizer accepts it. The test seeds rows through
 * AuthorizerTransactionTest's helpers and starts a request server. It then sends an accepting
 * decision and waits for the stored request to end in EJE with a result and a process message.
 */
package com.torravio.authorizations;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.sql;
import static com.torravio.TestSupport.value;
import static com.torravio.authorizations.AuthorizerTransactionTest.authorizer;
import static com.torravio.authorizations.AuthorizerTransactionTest.base;
import static com.torravio.authorizations.AuthorizerTransactionTest.decide;
import static com.torravio.authorizations.AuthorizerTransactionTest.record;
import static com.torravio.authorizations.AuthorizerTransactionTest.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.torravio.processor.RequestServer;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class AutomaticExecuteTransactionTest {

    @Test
    void anAcceptedRequestIsExecutedInTheBackground() throws Exception {
        base();
        authorizer("A1", "1", "1", "1 = 1", 1);
        record("M1", 1, "ING", "U1", "PC");
        sql("update TRANSACTIONID set REQUIEREAUTORIZACION = '1', EJECUTAENAUTORIZACION = '1'");
        int port;
        // Binding port 0 makes the OS pick a free port, and closing the probe frees it for the
        // server. The port is also published as server.port, which
        // ExecuteAuthorizedTransactionTest shows the resend follows.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        System.setProperty("server.port", String.valueOf(port));
        try (ServerSocket server = RequestServer.serve(port)) {
            assertEquals("0", code(decide("A1", "M1", 1, "U1", "1", "0")));
            // Polls at most 100 times at 100 ms, about 10 s, and stops early at EJE. It sits
            // inside the try so the server stays open while the background execution runs.
            for (int i = 0; i < 100 && !"EJE".equals(status("M1", 1)); i++) {
                Thread.sleep(100);
            }
        }
        // Checked after the loop so that a timeout fails here rather than passing silently.
        assertEquals("EJE", status("M1", 1));
        assertEquals("0", value("select CRESULTADO from TTRANSACTIONAUTHORIZATION"));
        assertNotNull(value("select NUMEROMENSAJE_PROCESO from TTRANSACTIONAUTHORIZATION"));
    }
}
