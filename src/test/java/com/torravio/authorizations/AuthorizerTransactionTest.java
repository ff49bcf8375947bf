/*
 * Drives authorization decisions end to end. base seeds transaction 04-0010-01 with rules 1 and 2,
 * authorizer and record add authorizers and saved requests, and decide sends a 00-2009-01 request
 * through the embedded processor. The tests then read the statuses in TTRANSACTIONAUTHORIZATION,
 * the notices that tell requester U1 the outcome, and whether authorizer A1's pending notice is
 * still open. Each test starts from base, which empties the database first.
 */
package com.torravio.authorizations;

import static com.torravio.TestSupport.CURRENT;
import static com.torravio.TestSupport.sql;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.column;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.TestSupport;
import com.torravio.dto.management.Detail;

import java.util.List;

import org.junit.jupiter.api.Test;

public class AuthorizerTransactionTest {

    /** Accounting date, transaction 04-0010-01 and its rules: 1 with no predecessor, 2 after 1. */
    public static void base() {
        TestSupport.reset();
        // Rule 2 names 1 in CREGLAAUTORIZACION_PREVIA; the description 'Retiro' reappears in upper
        // case in the requester's notices.
        sql("insert into TACCOUNTINGDATEBRANCH (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) values (1, 0, "
                + CURRENT + ", CURRENT_DATE)",
            "insert into TRANSACTION (CIDIOMA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, FHASTA, DESCRIPCION) "
                + "values ('ES', '04', '0010', '01', " + CURRENT + ", 'Retiro')",
            "insert into TRANSACTIONID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, REQUIEREAUTORIZACION, "
                + "EJECUTAENAUTORIZACION) values ('04', '0010', '01', '0', '0')",
            "insert into TAUTHORIZATIONRULESTRANSACTION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, "
                + "CREGLAAUTORIZACION, FHASTA, REQUIEREAUTORIZACION, CREGLAAUTORIZACION_PREVIA) values ('04', '0010', "
                + "'01', 1, " + CURRENT + ", '1', '0'), ('04', '0010', '01', 2, " + CURRENT + ", '1', '1')");
    }

    /** An authorizer of 04-0010-01 with its final flags, criterion and assigned rules. */
    public static void authorizer(String user, String fin, String neg, String criterion, int... rules) {
        // A null criterion becomes SQL null; otherwise single quotes are doubled so the text stays
        // one SQL literal, for example a'b becomes 'a''b'.
        sql("insert into TAUTHORIZES (CUSUARIO, FHASTA, AUTORIZACIONFINAL, NEGACIONFINAL, CRITERIOSELECCION) values ('"
                + user + "', " + CURRENT + ", '" + fin + "', '" + neg + "', "
                + (criterion == null ? "null" : "'" + criterion.replace("'", "''") + "'") + ")",
            "insert into TASSIGMENTAUTHORIZER (CUSUARIO, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, FHASTA) "
                + "values ('" + user + "', '04', '0010', '01', " + CURRENT + ")");
        // Inserts one assignment row per rule; when no rules are given, the authorizer has none.
        for (int rule : rules) {
            sql("insert into TASSIGMENTAUTHORIZERRULES (CUSUARIO, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, "
                    + "CREGLAAUTORIZACION, FHASTA) values ('" + user + "', '04', '0010', '01', " + rule + ", " + CURRENT
                    + ")");
        }
    }

    /** A record saved by a rule authorization of 04-0010-01, holding its request in MENSAJE. */
    public static void record(String msg, int rule, String status, String requester, String channel) {
        String request = "<detail subsystem='04' transaction='0010' version='01' type='MAN' messageid='" + msg
                + "' user='" + requester + "' company='1' role='1' language='ES' channel='PC'>"
                + "<field name='MONTO'>1500.00</field></detail>";
        // Every record has MONTO 1500.00 and account 100001; the request's quotes are doubled for
        // the literal, so MENSAJE stores it with single quotes.
        sql("insert into TTRANSACTIONAUTHORIZATION (NUMEROMENSAJE, CREGLAAUTORIZACION, FHASTA, FDESDE, FCONTABLE, "
                + "CESTATUSAUTORIZACION, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CUSUARIO_MOVIMIENTO, CCANAL, "
                + "CCUENTA, MONTO, RESULTADO, MENSAJE) values ('" + msg + "', " + rule + ", " + CURRENT
                + ", CURRENT_TIMESTAMP, CURRENT_DATE, '" + status + "', '04', '0010', '01', '" + requester + "', '"
                + channel + "', '100001', 1500.00, 'MONTO MAYOR A 1000', '" + request.replace("'", "''") + "')");
    }

    /**
     * Runs the decision in a worker thread through run and returns the answer whose code the tests
     * check.
     */
    static Detail decide(String user, String msg, int rule, String requester, String accept, String deny)
            throws Exception {
        return run(decision(user, msg, rule, requester, accept, deny));
    }

    static String decision(String user, String msg, int rule, String requester, String accept, String deny) {
        // The messageid is D plus message and rule, for example DM11 for M1 and rule 1; role 2 is
        // what the first test expects in CROL_USUARIO.
        return "<detail subsystem='00' transaction='2009' version='01' type='MAN' messageid='D" + msg + rule
                + "' user='" + user + "' company='1' role='2' language='ES' channel='PC'>"
                + "<field name='CSUBSISTEMA'>04</field><field name='CTRANSACCION'>0010</field>"
                + "<field name='VERSIONTRANSACCION'>01</field><field name='USERTRANSACTION'>" + requester + "</field>"
                + "<field name='NUMMSJ'>" + msg + "</field><field name='NUMRULE'>" + rule + "</field>"
                + "<field name='MONTO'>1500.00</field><field name='ACEPTADO'>" + accept + "</field>"
                + "<field name='NEGADO'>" + deny + "</field></detail>";
    }

    static Object status(String msg, int rule) {
        // Null when no record exists for the pair.
        return value("select CESTATUSAUTORIZACION from TTRANSACTIONAUTHORIZATION where NUMEROMENSAJE='" + msg
                + "' and CREGLAAUTORIZACION=" + rule);
    }

    static void pending(String msg) {
        // A1's notice for the message, with FPROCESO left null so that open counts it until it is
        // processed.
        sql("insert into TNOTIFICATIONUSER (CPERSONA_COMPANIA, CUSUARIO, FNOTIFICACION, NUMEROMENSAJE, CSUBSISTEMA, "
                + "CTRANSACCION, VERSIONTRANSACCION, TEXTONOTIFICACION) values (1, 'A1', CURRENT_TIMESTAMP, '" + msg
                + "', '00', '2001', '01', 'PENDIENTE')");
    }

    /** The requester's notifications (00-2003-01) of the message. */
    static List<Object> told(String msg) {
        // Filters on U1, the requester of every record here, so A1's 00-2001-01 notice never
        // matches.
        return column("select TEXTONOTIFICACION from TNOTIFICATIONUSER where CUSUARIO = 'U1' and CSUBSISTEMA = '00' "
                + "and CTRANSACCION = '2003' and VERSIONTRANSACCION = '01' and NUMEROMENSAJE = '" + msg + "'");
    }

    static Object open(String msg) {
        // count(*) comes back as a Number, hence the longValue calls in the tests.
        return value("select count(*) from TNOTIFICATIONUSER where CUSUARIO = 'A1' and FPROCESO is null "
                + "and NUMEROMENSAJE = '" + msg + "'");
    }

    @Test
    void aFinalAuthorizerAcceptsTheRecord() throws Exception {
        base();
        authorizer("A1", "1", "1", "1 = 1", 1);
        record("M1", 1, "ING", "U1", "PC");
        pending("M1");
        // ACEPTADO 1 and NEGADO 0, from a final authorizer assigned rule 1.
        assertEquals("0", code(decide("A1", "M1", 1, "U1", "1", "0")));
        assertEquals("AUT", status("M1", 1));
        // There is no WHERE clause because only M1's record exists at this point, so value reads
        // that one row.
        assertEquals("A1|2", value("select CUSUARIO_AUTORIZA || '|' || CROL_USUARIO from TTRANSACTIONAUTHORIZATION"));
        // The saved request is rewritten with the authorizer as SUPERVISOR and is serialised with
        // double quotes.
        assertTrue(value("select CAST(MENSAJE AS VARCHAR) from TTRANSACTIONAUTHORIZATION").toString()
                .contains("<field name=\"SUPERVISOR\">A1</field>"));
        assertEquals(List.of("RETIRO POR EL IMPORTE DE 1500.00 HA SIDO AUTORIZADO"), told("M1"));
        // Zero open rows: A1's pending notice has been marked processed.
        assertEquals(0L, ((Number) open("M1")).longValue());
        // a transaction without an amount: the requester is told without one
        record("M3", 1, "ING", "U1", "PC");
        // M3's record loses its amount, and the decision below drops 1500.00, which leaves its
        // single MONTO field empty.
        sql("update TTRANSACTIONAUTHORIZATION set MONTO = null where NUMEROMENSAJE = 'M3'");
        assertEquals("0", code(run(decision("A1", "M3", 1, "U1", "1", "0").replace("1500.00", ""))));
        assertEquals("AUT", status("M3", 1));
        // Without an amount the notice loses its POR EL IMPORTE DE part.
        assertEquals(List.of("RETIRO HA SIDO AUTORIZADO"), told("M3"));
    }

    @Test
    void finalAndNonFinalDecisionsAndTheRequesterOwnRequest() throws Exception {
        base();
        authorizer("A1", "1", "1", "1 = 1", 1, 2);
        authorizer("N1", "0", "0", "1 = 1", 1, 2);
        record("M2", 1, "ING", "U1", "PC");
        record("M2", 2, "ING", "U1", "PC");
        pending("M2");
        // A non-final authorizer's acceptance gives AND and its denial gives NND, rather than AUT
        // or NEG.
        assertEquals("0", code(decide("N1", "M2", 1, "U1", "1", "0")));
        assertEquals("0", code(decide("N1", "M2", 2, "U1", "0", "1")));
        assertEquals("AND", status("M2", 1));
        assertEquals("NND", status("M2", 2));
        // The denying user is stored in CUSUARIO_RECHAZA.
        assertEquals("N1", value("select CUSUARIO_RECHAZA from TTRANSACTIONAUTHORIZATION where CREGLAAUTORIZACION = 2"));
        // a final acceptance while another record is not authorized: nobody is told yet
        assertEquals("0", code(decide("A1", "M2", 1, "U1", "1", "0")));
        assertEquals("AUT", status("M2", 1));
        // Rule 2 is still NND, so the requester gets no notice and A1's pending notice stays open.
        assertEquals(List.of(), told("M2"));
        assertEquals(1L, ((Number) open("M2")).longValue());
        Detail own = decide("U1", "M2", 2, "U1", "0", "1");
        // The requester may not decide its own request: the answer is AUT006 and the record keeps
        // NND.
        assertEquals("AUT006", code(own));
        assertEquals("NND", status("M2", 2));
        // a final denial denies the whole message
        assertEquals("0", code(decide("A1", "M2", 2, "U1", "0", "1")));
        assertEquals("NEG", status("M2", 2));
        // Denying rule 2 also turns the earlier AUT of rule 1 into NEG.
        assertEquals("NEG", status("M2", 1));
        assertEquals(List.of("LA AUTORIZACION PARA RETIRO POR EL IMPORTE DE 1500.00 HA SIDO NEGADA"), told("M2"));
        // The final denial closes A1's pending notice.
        assertEquals(0L, ((Number) open("M2")).longValue());
    }
}
