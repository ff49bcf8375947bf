/*
 * Checks that query 00-2003, sent by user U1, lists the authorization messages that are waiting
 * for that user to execute them. Before each test, data() resets the database and writes the
 * accounting date, the descriptions and one authorization row per message and rule. table() builds
 * the query XML from name/value criteria, runs it and requires answer code "0". listed() reduces
 * the answer to a sorted map from PARAMETRO15 (message) to PARAMETRO16 (rule). Each test then
 * compares that map's text with the expected messages.
 */
package com.torravio.authorizations.selection;

import static com.torravio.TestSupport.CURRENT;
import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.TestSupport;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ObtainTransactionforExecutionTest {

    /** The accounting date, the transactions' and statuses' descriptions. */
    static void descriptions() {
        // Resetting first means every test starts from exactly these rows, whatever earlier tests
        // inserted.
        TestSupport.reset();
        // The accounting date of company 1, branch 0 is today; M7 is recorded one day before it
        // and is absent from every expected list.
        sql("insert into TACCOUNTINGDATEBRANCH (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) values (1, 0, "
                + CURRENT + ", CURRENT_DATE)");
        // Each string carries the subsystem and the transaction joined by "','", so one
        // concatenation fills both columns. The replace drops that separator for the description,
        // e.g. "04','0011" gives "Trx 040011", the text the M3 row check expects.
        for (String trx : new String[] {"04','0010", "04','0011", "05','0010"}) {
            sql("insert into TRANSACTION (CIDIOMA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, FHASTA, DESCRIPCION) "
                    + "values ('ES', '" + trx + "', '01', " + CURRENT + ", 'Trx " + trx.replace("','", "") + "')");
        }
        // ING gets no description row here; the listed rows only use these four statuses.
        for (String state : new String[] {"AUT", "NEG", "EEJ", "EJE"}) {
            sql("insert into TAUTHORIZATIONSTATE (CESTATUSAUTORIZACION, FHASTA, DESCRIPCION) values ('" + state + "', "
                    + CURRENT + ", 'Estado " + state + "')");
        }
    }

    @BeforeEach
    void data() {
        descriptions();
        // message, rule, status, subsystem, transaction, account, currency, authorizer, rejecter, user, date
        record("M1", 3, "AUT", "04", "0010", "100001", "USD", "A1", null, "U1", "CURRENT_DATE");
        // M1 has two AUT rules, but the expected map shows M1=5.
        record("M1", 5, "AUT", "04", "0010", "100001", "USD", "A1", null, "U1", "CURRENT_DATE");
        record("M2", 3, "AUT", "04", "0010", "100001", "USD", "A1", null, "U1", "CURRENT_DATE");
        // M2's second rule is still ING, and M2 is left out of every expected list.
        record("M2", 5, "ING", "04", "0010", "100001", "USD", null, null, "U1", "CURRENT_DATE");
        record("M3", 2, "NEG", "04", "0011", "200002", "EUR", null, "A2", "U1", "CURRENT_DATE");
        record("M4", 1, "EEJ", "05", "0010", "100001", "EUR", "A1", null, "U1", "CURRENT_DATE");
        // M5 is already EJE, M6 belongs to U2 rather than the requesting U1, and M7 has
        // yesterday's date; none of them is expected in the list.
        record("M5", 1, "EJE", "04", "0010", "100001", "USD", "A1", null, "U1", "CURRENT_DATE");
        record("M6", 1, "AUT", "04", "0010", "100001", "USD", "A1", null, "U2", "CURRENT_DATE");
        record("M7", 1, "AUT", "04", "0010", "100001", "USD", "A1", null, "U1", "DATEADD(DAY, -1, CURRENT_DATE)");
    }

    /**
     * Builds one insert by plain concatenation. A null authorizer or rejecter is written as SQL
     * null instead of a quoted string, and date is inserted unquoted, so it must be an SQL
     * expression such as CURRENT_DATE.
     */
    static void record(String message, int rule, String status, String subsystem, String transaction,
            String account, String currency, String authorizer, String rejecter, String user, String date) {
        sql("insert into TTRANSACTIONAUTHORIZATION (NUMEROMENSAJE, CREGLAAUTORIZACION, FHASTA, FDESDE, FCONTABLE, "
                + "CESTATUSAUTORIZACION, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CCUENTA, CMONEDA_CUENTA, "
                + "CUSUARIO_AUTORIZA, CUSUARIO_RECHAZA, CUSUARIO_MOVIMIENTO) values ('" + message + "', " + rule + ", "
                + CURRENT + ", CURRENT_TIMESTAMP, " + date + ", '" + status + "', '" + subsystem + "', '" + transaction
                + "', '01', '" + account + "', '" + currency + "', " + (authorizer == null ? "null" : "'" + authorizer + "'")
                + ", " + (rejecter == null ? "null" : "'" + rejecter + "'") + ", '" + user + "')");
    }

    /**
     * Defaults to transaction 2003, the query under test.
     */
    private static Map<Object, Object> listed(String... criteria) throws Exception {
        return listed("2003", criteria);
    }

    /** Sends 00-TTTT-01 for U1 with the criteria (name, value, ...); answers its table. */
    private static Table table(String transaction, String... criteria) throws Exception {
        // The request runs as U1 both in the header and in USERTRANSACTION, the user whose
        // messages the query lists.
        StringBuilder xml = new StringBuilder("<detail subsystem='00' transaction='" + transaction + "' version='01' type='CON' "
                + "messageid='Q1' user='U1' company='1' language='ES'><field name='USERTRANSACTION'>U1</field>"
                + "<table name='TCONSULTAREPORTEPARAMETROS' alias='tconsultareporteparametros1'>");
        // Criteria alternate name and value, so an odd count throws at criteria[i + 1].
        for (int i = 0; i < criteria.length; i += 2) {
            xml.append("<criterion name='").append(criteria[i]).append("'>").append(criteria[i + 1]).append("</criterion>");
        }
        Detail answer = run(xml.append("</table></detail>").toString());
        assertEquals("0", code(answer));
        return answer.findTableByName("TCONSULTAREPORTEPARAMETROS");
    }

    /** The listed messages and their rules. */
    static Map<Object, Object> listed(String transaction, String... criteria) throws Exception {
        Table table = table(transaction, criteria);
        // Keying a TreeMap by message sorts the output, e.g. {M1=5, M3=2, M4=1}. If a message came
        // back twice, only the rule of its last row would be kept.
        Map<Object, Object> rows = new TreeMap<Object, Object>();
        for (int i = 0; i < table.getRecords().size(); i++) {
            rows.put(field(table, i, "PARAMETRO15"), field(table, i, "PARAMETRO16"));
        }
        return rows;
    }

    @Test
    void theRequesterListsAuthorizedDeniedAndFailedMessagesOnceEach() throws Exception {
        assertEquals("{M1=5, M3=2, M4=1}", listed().toString());
        Table table = table("2003");
        // Scans the three rows the map above showed, looking for M3's row.
        for (int i = 0; i < 3; i++) {
            if ("M3".equals(field(table, i, "PARAMETRO15"))) {
                StringBuilder row = new StringBuilder();
                // Joins PARAMETRO1 to PARAMETRO17 with commas and blanks PARAMETRO6 so its value
                // is not compared. A null field is appended as the text "null".
                for (int n = 1; n <= 17; n++) {
                    row.append(n == 6 ? "" : field(table, i, "PARAMETRO" + n)).append(',');
                }
                // Reading by position: user U1, subsystem 04, transaction 0011 and its
                // description, version 01, account 200002, currency EUR, no authorizer in
                // PARAMETRO10, rejecter A2 in PARAMETRO11, status NEG and its description, message
                // M3, rule 2.
                assertEquals("U1,04,0011,Trx 040011,01,,200002,EUR,null,null,A2,NEG,Estado NEG,null,M3,2,null,",
                        row.toString());
            }
        }
    }

    @Test
    void theGivenCriteriaFilterTheList() throws Exception {
        // The filterable columns, by position: subsystem, transaction, account, currency,
        // authorizer and rejecter.
        String[] names = {"PARAMETRO2", "PARAMETRO3", "PARAMETRO7", "PARAMETRO8", "PARAMETRO10", "PARAMETRO11"};
        // Each case holds six criterion values followed by the expected result. All-empty values
        // give the unfiltered list, so an empty criterion does not filter. For example, subsystem
        // "05" leaves only M4, and account 100001 leaves M1 and M4.
        String[][] cases = {{"", "", "", "", "", "", "{M1=5, M3=2, M4=1}"}, {"05", "", "", "", "", "", "[M4]"},
            {"", "0011", "", "", "", "", "[M3]"}, {"", "", "100001", "", "", "", "[M1, M4]"},
            {"", "", "", "EUR", "", "", "[M3, M4]"}, {"", "", "", "", "A1", "", "[M1, M4]"},
            {"", "", "", "", "", "A2", "[M3]"}, {"04", "", "100001", "USD", "A1", "", "[M1]"}};
        for (String[] values : cases) {
            String[] criteria = new String[12];
            for (int i = 0; i < 6; i++) {
                criteria[2 * i] = names[i];
                criteria[2 * i + 1] = values[i];
            }
            Map<Object, Object> rows = listed(criteria);
            // An expected text starting with "{" is compared with the whole map; otherwise only
            // the message keys are compared.
            assertEquals(values[6], values[6].startsWith("{") ? rows.toString() : rows.keySet().toString());
        }
        // Sending one criterion, with the others omitted, filters the same way as the case that
        // sends the rest empty.
        assertEquals("{M3=2}", listed(new String[] {"PARAMETRO3", "0011"}).toString());
    }
}
