/*
 * Checks that query 00-2006-01 lists in TINSTANCIAFLUJO each transaction where a user has a task
 * whose predecessor rules are met. With two 5000 requests, AUT1 sees a single row for 0012
 * although two messages wait. AUT2 sees nothing until AUT1 authorizes M1's rule 1, the predecessor
 * of rule 2.
 */
package com.torravio.authorizations.query;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.run;
import static com.torravio.authorizations.FlowRows.decision;
import static com.torravio.authorizations.FlowRows.request;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.torravio.authorizations.FlowRows;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class ObtainListTaskAuthorizationsTest {

    @RegisterExtension
    static GreenMailExtension mail = FlowRows.mail();

    /**
     * Asserts the answer code before returning, so every call in the test also checks that the
     * query succeeded.
     */
    private static Table tasks(String user) throws Exception {
        Detail answer = run("<detail subsystem='00' transaction='2006' version='01' type='CON' messageid='Q' user='"
                + user + "' company='1' language='ES'><table name='TINSTANCIAFLUJO' alias='t1'/></detail>");
        assertEquals("0", code(answer));
        return answer.findTableByName("TINSTANCIAFLUJO");
    }

    @Test
    void anAuthorizerSeesEachTransactionWithTasksWhosePredecessorsAreMet() throws Exception {
        FlowRows.load(mail, "0");
        run(request("M1", "F", "5000"));
        run(request("M2", "F", "5000"));
        Table table = tasks("AUT1");
        assertEquals(1, table.getRecords().size());
        assertEquals("0012", field(table, 0, "CTRANSACCION"));
        assertEquals("Transferencia", field(table, 0, "DESCRIPCION"));
        // AUT2 is assigned rule 2, whose predecessor rule 1 is still pending for both messages.
        assertEquals(0, tasks("AUT2").getRecords().size());
        run(decision("M1", "AUT1", 1, "AUT", "VISTO"));
        assertEquals(1, tasks("AUT2").getRecords().size());
        // Waits up to 5 s for three messages on the GreenMail server.
        mail.waitForIncomingEmail(5000, 3);
    }
}
