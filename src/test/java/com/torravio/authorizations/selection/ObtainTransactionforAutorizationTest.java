/*
 * Tests transaction 00-2001-01, the list of pending authorizations a user may act on. The data
 * comes from AuthorizerTransactionTest: base, authorizer, which gives a user a criterion and
 * assigned rules, and record. list builds the paged query. shown reduces the answer to
 * message/rule pairs plus a more or last flag, and sorted makes the result independent of row
 * order. The tests cover statuses, the day, criteria, predecessors, pages, subrogates and error
 * codes.
 */
package com.torravio.authorizations.selection;

import static com.torravio.TestSupport.CURRENT;
import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.sql;
import static com.torravio.authorizations.AuthorizerTransactionTest.authorizer;
import static com.torravio.authorizations.AuthorizerTransactionTest.base;
import static com.torravio.authorizations.AuthorizerTransactionTest.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObtainTransactionforAutorizationTest {

    static Detail list(String user, int page, int records, String p1, String p3, String p6) throws Exception {
        // CANAL PC is the value an authorizer criterion's {fCANAL} reads. PARAMETRO1, 3 and 6
        // filter subsystem, transaction and requesting user.
        return run("<detail subsystem='00' transaction='2001' version='01' type='CON' messageid='Q1' user='" + user
                + "' company='1' language='ES' channel='PC'><field name='CANAL'>PC</field>"
                + "<table name='TCONSULTAREPORTEPARAMETROS' alias='tconsultareporteparametros1' page='" + page
                + "' records='" + records + "'>" + criterion("PARAMETRO1", p1) + criterion("PARAMETRO3", p3)
                + criterion("PARAMETRO6", p6) + "</table></detail>");
    }

    /** A criterion left out when its value is null. */
    static String criterion(String name, String value) {
        // A null value sends no criterion; an empty string sends an empty one. The tests expect
        // both to leave the list unfiltered.
        return value == null ? "" : "<criterion name='" + name + "'>" + value + "</criterion>";
    }

    /** "message/rule" of each listed record, then the hasmorepages flag. */
    static List<String> shown(Detail answer) throws Exception {
        Table table = answer.findTableByName("TCONSULTAREPORTEPARAMETROS");
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getRecords().size(); i++) {
            rows.add(field(table, i, "PARAMETRO4") + "/" + field(table, i, "PARAMETRO18"));
        }
        // The answer's XML carries hasmorepages="1" when a further page exists.
        rows.add(answer.toXml().contains("hasmorepages=\"1\"") ? "more" : "last");
        return rows;
    }

    @Test
    void theAuthorizerSeesThePendingRecordsOfTheDay() throws Exception {
        base();
        authorizer("A1", "1", "1", "ccanal = {fCANAL}", 1, 2);
        record("M1", 1, "ING", "U1", "PC");
        Detail answer = list("A1", 1, 10, "", "", "");
        assertEquals("0", code(answer));
        assertEquals(List.of("M1/1", "last"), shown(answer));
        Table table = answer.findTableByName("TCONSULTAREPORTEPARAMETROS");
        assertEquals("04", field(table, 0, "PARAMETRO1"));
        assertEquals("0010", field(table, 0, "PARAMETRO3"));
        assertEquals("Retiro", field(table, 0, "PARAMETRO5"));
        assertEquals("U1", field(table, 0, "PARAMETRO6"));
        // The amount is passed as a BigDecimal, and as null once the column is null.
        assertEquals(new java.math.BigDecimal("1500.00"), field(table, 0, "PARAMETRO22"));
        sql("update TTRANSACTIONAUTHORIZATION set MONTO = null");
        assertEquals(null, field(list("A1", 1, 10, "", "", "").findTableByName("TCONSULTAREPORTEPARAMETROS"), 0,
                "PARAMETRO22"));
    }

    @Test
    void statusesCriteriaPredecessorsAndPages() throws Exception {
        base();
        authorizer("A1", "1", "1", "ccanal = {fCANAL}", 1, 2);
        authorizer("A2", "0", "0", "cusuario_movimiento <> 'U9'", 1);
        record("M1", 1, "ING", "U1", "PC");
        record("M2", 1, "AND", "U2", "PC");
        record("M3", 1, "ING", "U1", "WEB");
        record("M3", 2, "ING", "U1", "WEB");
        record("M4", 1, "ING", "U1", "PC");
        record("M4", 2, "ING", "U1", "PC");
        // Moving M1 to the previous accounting day removes it from every list.
        sql("update TTRANSACTIONAUTHORIZATION set FCONTABLE = CURRENT_DATE - 1 where NUMEROMENSAJE = 'M1'");
        // final: ING, AND and NND; the criterion's {fCANAL} leaves M3 out; M4/2 waits for M4/1
        assertEquals(List.of("M2/1", "M4/1", "last"), sorted(list("A1", 1, 10, "", "", "")));
        // "0%" is matched as a pattern against subsystem 04, and U2 selects M2.
        assertEquals(List.of("M2/1", "last"), shown(list("A1", 1, 10, "0%", "0010", "U2")));
        assertEquals(List.of("M2/1", "last"), shown(list("A1", 1, 10, null, null, "U2")));
        // not final: ING only; a criterion without placeholders; rule 2 is not assigned
        assertEquals(List.of("M3/1", "M4/1", "last"), sorted(list("A2", 1, 10, "", "", "")));
        // With M4's rule 1 authorized, M4/1 leaves the list and M4/2 is no longer held back.
        sql("update TTRANSACTIONAUTHORIZATION set CESTATUSAUTORIZACION = 'AUT' where NUMEROMENSAJE = 'M4' "
                + "and CREGLAAUTORIZACION = 1");
        assertEquals(List.of("M2/1", "M4/2", "last"), sorted(list("A1", 1, 10, "", "", "")));
        List<String> page1 = shown(list("A1", 1, 1, "", "", ""));
        List<String> page2 = shown(list("A1", 2, 1, "", "", ""));
        assertEquals("more", page1.get(1));
        assertEquals("last", page2.get(1));
        // Page size 1 splits the two records into a page with more and a last page. Their order is
        // not fixed, so the pair is sorted.
        assertEquals(List.of("M2/1", "M4/2"), sorted(List.of(page1.get(0), page2.get(0))));
    }

    static List<String> sorted(Detail answer) throws Exception {
        List<String> rows = shown(answer);
        // The flag is taken off before sorting and put back last.
        String flag = rows.remove(rows.size() - 1);
        rows = sorted(rows);
        rows.add(flag);
        return rows;
    }

    static List<String> sorted(List<String> rows) {
        // Sorts a copy, since lists such as those built with List.of cannot be sorted in place.
        List<String> copy = new ArrayList<String>(rows);
        copy.sort(null);
        return copy;
    }

    @Test
    void subrogatesAndErrors() throws Exception {
        base();
        // A criterion of "1 = 1" matches every record.
        authorizer("A1", "1", "1", "1 = 1", 1);
        authorizer("S1", "1", "1", "1 = 1", 1);
        record("M1", 1, "ING", "U1", "PC");
        sql("insert into TSUBROGATEUSERCOMPANY (CUSUARIO, CUSUARIO_SUBROGADO, FHASTA) values ('A1', 'S1', " + CURRENT
                + ")");
        // the superior is not in session: the subrogate sees its own transactions
        assertEquals(List.of("M1/1", "last"), shown(list("S1", 1, 10, "", "", "")));
        sql("insert into TUSERSESION (CUSUARIO, FHASTA, CTERMINAL) values ('A1', " + CURRENT + ", 'T1')");
        // Once A1 has a session, S1's query answers AUT004.
        assertEquals("AUT004", code(list("S1", 1, 10, "", "", "")));
        assertEquals(List.of("M1/1", "last"), shown(list("A1", 1, 10, "", "", "")));
        sql("delete from TASSIGMENTAUTHORIZERRULES where CUSUARIO = 'A1'");
        // With its assignments deleted, A1 gets AUT004. A user unknown as an authorizer gets
        // AUT005, and so does an authorizer with a null criterion, whose message names CRITERIO.
        assertEquals("AUT004", code(list("A1", 1, 10, "", "", "")));
        assertEquals("AUT005", code(list("NOBODY", 1, 10, "", "", "")));
        authorizer("A3", "1", "1", null, 1);
        Detail answer = list("A3", 1, 10, "", "", "");
        assertEquals("AUT005", code(answer));
        assertTrue(answer.getResponse().getUserMessage().contains("CRITERIO"));
    }
}
