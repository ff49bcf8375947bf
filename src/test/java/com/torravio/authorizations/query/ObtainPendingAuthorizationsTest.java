/*
 * Checks query 00-2007-01, which lists for requester U1 the pending authorizations of one
 * transaction, filtered by request date and paged. With REQUIEREAUTORIZACION set to 1, M1 (5000)
 * waits on AUT1. M2 (1500) matches only rule 1 and turns PRE once AUT1 authorizes it. The test
 * then checks paging, other transaction and date filters, and the AUT2 row after M1 moves on to
 * rule 2.
 */
package com.torravio.authorizations.query;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.sql;
import static com.torravio.authorizations.FlowRows.decision;
import static com.torravio.authorizations.FlowRows.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.torravio.authorizations.FlowRows;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class ObtainPendingAuthorizationsTest {

    @RegisterExtension
    static GreenMailExtension mail = FlowRows.mail();

    /**
     * Set by every pending call from the hasmorepages attribute of its answer, so it must be read
     * right after the call it belongs to.
     */
    private static boolean morePages;

    private static Table pending(String transaction, String day, int page, int records) throws Exception {
        Detail answer = run("<detail subsystem='00' transaction='2007' version='01' type='CON' messageid='Q' user='U1' "
                + "company='1' language='ES'><field name='USERTRANSACTION'>U1</field><table name='TAUTORIZACIONESESTADO' "
                + "alias='t1' page='" + page + "' records='" + records + "'><criterion name='CSUBSISTEMA'>04</criterion>"
                + "<criterion name='CTRANSACCION'>" + transaction + "</criterion><criterion name='FECHASOLICITUD'>"
                + day + "</criterion></table></detail>");
        assertEquals("0", code(answer));
        morePages = answer.toXml().contains("hasmorepages=\"1\"");
        return answer.findTableByName("TAUTORIZACIONESESTADO");
    }

    @Test
    void theRequesterSeesEachPendingAuthorizerOrTheMessageWaitingForExecution() throws Exception {
        FlowRows.load(mail, "1");
        run(request("M1", "F", "5000"));
        run(request("M2", "F", "1500"));
        run(decision("M2", "AUT1", 1, "AUT", "VISTO"));
        // Today's date with two records per page returns both messages on one page, with no
        // further page.
        Table table = pending("0012", LocalDate.now().toString(), 1, 2);
        assertEquals(2, table.getRecords().size());
        assertFalse(morePages);
        assertEquals("M1", field(table, 0, "NUMEROMENSAJE"));
        assertEquals("AUT1", field(table, 0, "USUARIOPENDIENTEAUTORIZAR"));
        assertEquals("PERSONA AUT1", field(table, 0, "NOMBREAUTORIZACION"));
        assertEquals("ING", field(table, 0, "ESTADOAUTORIZACION"));
        assertEquals("M2", field(table, 1, "NUMEROMENSAJE"));
        assertEquals("PRE", field(table, 1, "ESTADOAUTORIZACION"));

        // An empty day still returns rows. Page 1 with one record holds M1 and reports more pages,
        // and page 2 holds M2 and reports none.
        assertEquals("M1", field(pending("0012", "", 1, 1), 0, "NUMEROMENSAJE"));
        assertTrue(morePages);
        assertEquals("M2", field(pending("0012", "", 2, 1), 0, "NUMEROMENSAJE"));
        assertFalse(morePages);
        assertEquals(0, pending("0013", "", 1, 5).getRecords().size());
        assertEquals(0, pending("0012", LocalDate.now().minusDays(1).toString(), 1, 5).getRecords().size());

        // A row of another instance, M0, already holds sequence 7 for AUT2. After AUT1 authorizes
        // M1, its new AUT2 row is expected to carry 8.
        sql("insert into TFLOWAUTHORIZATION (CUSUARIO_AUTORIZA, SAUTORIZACIONFLUJO, NOMBREINSTANCIA) values ('AUT2', 7, 'M0')");
        run(decision("M1", "AUT1", 1, "AUT", "VISTO"));
        table = pending("0012", "", 1, 5);
        assertEquals("AUT2", field(table, 0, "CUSUARIOAUTORIZA"));
        assertEquals(8L, field(table, 0, "SECUENCIA"));
        // MOTIVO shows the description of rule 2, REGLA 2, inserted by FlowRows.load.
        assertEquals("REGLA 2", field(table, 0, "MOTIVO"));
        // Waits up to 5 s for four messages on the GreenMail server.
        mail.waitForIncomingEmail(5000, 4);
    }
}
