/*
 * Supplies the fixtures the other rule tests import: a reset database with a client and account,
 * rules, their conditions, and request XML. It also tests rule authorization of 04-0010-01 and
 * 04-0011-01 with them. Tests register rules with rule and definition, run requests through
 * TestSupport.run, and check both the response code and the rows saved in
 * TTRANSACTIONAUTHORIZATION.
 */
package com.torravio.authorizations.rules;

import static com.torravio.TestSupport.CURRENT;
import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.sql;
import static com.torravio.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.TestSupport;

import java.sql.Clob;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rule authorization of 04-0010-01 (GeneralAuthorizationsMaintenance) and 04-0011-01 (GeneralAuthorizationsQuery). */
public class GeneralAuthorizationsMaintenanceTest {

    /**
     * Source of SDEFINICION. It is static, so several conditions of one rule, or conditions from
     * different tests, get distinct numbers.
     */
    private static int definitions;

    /** The rows every saved authorization needs, and a client with its account. */
    public static void clientRows() {
        TestSupport.reset();
        // The accounting date of company 1, branch 0, account 100001 of client 7 with
        // NIVELSEGURIDAD 3, and person 7 with status ACT. The saved authorization rows copy these
        // values.
        sql("insert into TACCOUNTINGDATEBRANCH (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) values (1, 0, " + CURRENT
                + ", CURRENT_DATE)",
            "insert into TACCOUNT (CCUENTA, FHASTA, CPERSONA_CLIENTE, CCONDICIONOPERATIVA, CDESTINOFONDOS, NIVELSEGURIDAD) "
                + "values ('100001', " + CURRENT + ", 7, 'NOR', 'AHO', 3)",
            "insert into TPERSON (CPERSONA, FHASTA, CRESIDENCIA, CTIPOPERSONA, CESTATUSPERSONA, CCATEGORIATRATO, CACTIVIDAD, "
                + "CTIPOIDENTIFICACION, IDENTIFICACION, CPAIS) values (7, " + CURRENT
                + ", 'EC', 'NAT', 'ACT', 'VIP', 'COM', 'CED', '0102', 'EC')");
    }

    /** Rule n of transaction 04-trx-01 with its description. */
    public static void rule(int n, String trx, String requires) {
        // The requires argument becomes REQUIEREAUTORIZACION. With "1" a rule that holds answers
        // AUT001 and is saved as ING. With "0" it answers AUT003 and is saved as NEG.
        sql("insert into TAUTHORIZATIONRULES (CREGLAAUTORIZACION, FHASTA, DESCRIPCION) values (" + n + ", " + CURRENT
                + ", 'REGLA " + n + "')",
            "insert into TAUTHORIZATIONRULESTRANSACTION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CREGLAAUTORIZACION, "
                + "FHASTA, REQUIEREAUTORIZACION) values ('04', '" + trx + "', '01', " + n + ", " + CURRENT + ", '"
                + requires + "')");
    }

    /** One condition of rule n: from-type from-value (converted to cls) condition to-type to-value. */
    public static void definition(int n, String fromType, String from, String cls, String condition, String toType,
            String to) {
        // Single quotes in from and to are doubled, so SQL text such as the currency queries fits
        // inside the string literal.
        sql("insert into TAUTHORIZATIONRULESDEFINITION (CREGLAAUTORIZACION, SDEFINICION, FHASTA, CONDICION, "
                + "TIPOEVALUACIONDESDE, VALORDESDE, RESULTADOEVALUACIONDESDE, TIPOEVALUACIONHACIA, VALORHACIA) values (" + n
                + ", " + ++definitions + ", " + CURRENT + ", '" + condition + "', '" + fromType + "', '"
                + from.replace("'", "''") + "', '" + cls + "', '" + toType + "', '" + to.replace("'", "''") + "')");
    }

    public static String request(String trx, String type, String messageid, String body) {
        // Wraps body in a detail element for subsystem 04, version 01, user U1 and company 1. The
        // tests pass type MAN for 0010 and CON for 0011.
        return "<detail subsystem='04' transaction='" + trx + "' version='01' type='" + type + "' messageid='" + messageid
                + "' user='U1' company='1' language='ES' channel='PC' terminal='T1' sessionid='S1' originoffice='1' "
                + "originbranch='1'>" + body + "</detail>";
    }

    public static int count(String where) {
        // Read as a Number, since the Java type of count(*) depends on the driver.
        return ((Number) value("select count(*) from TTRANSACTIONAUTHORIZATION where " + where)).intValue();
    }

    /**
     * Account 100001 with amount 1500, which is above the 1000 threshold and below the 2000
     * threshold used by the rules.
     */
    private static final String AMOUNT = "<field name='CCUENTA'>100001</field><field name='MONTO'>1500.00</field>";

    @BeforeEach
    void data() {
        clientRows();
    }

    @Test
    void aRuleThatHoldsLeavesTheRequestPendingWithOneRecordPerRule() throws Exception {
        // With no rule registered, both transactions answer 0.
        assertEquals("0", code(run(request("0010", "MAN", "M0", AMOUNT))));
        assertEquals("0", code(run(request("0011", "CON", "Q0", AMOUNT))));
        rule(4, "0010", "1");
        // A rule with no condition registered does not hold, so the answer stays 0.
        assertEquals("0", code(run(request("0010", "MAN", "M00", AMOUNT))));
        // The loop runs for i = 0 and i = 10, creating rules 1-3 on 0010 and 11-13 on 0011. In
        // each set the first two hold (1500 > 1000, A = A) and the third does not (1500 > 2000).
        for (int i = 0; i <= 10; i += 10) {
            String trx = i == 0 ? "0010" : "0011";
            rule(1 + i, trx, "1");
            definition(1 + i, "VAR", "fMONTO", "java.math.BigDecimal", ">", "FIJ", "1000");
            rule(2 + i, trx, "1");
            definition(2 + i, "FIJ", "A", "java.lang.String", "=", "FIJ", "A");
            rule(3 + i, trx, "1");
            definition(3 + i, "VAR", "fMONTO", "java.math.BigDecimal", ">", "FIJ", "2000");
        }
        assertEquals("AUT001", code(run(request("0010", "MAN", "M1", AMOUNT))));
        assertEquals("AUT001", code(run(request("0011", "CON", "Q1", AMOUNT))));
        // Expects one ING row per holding rule and message: rules 1 and 2 for M1, 11 and 12 for
        // Q1. Each row copies the account, the person status and the amount, and sets RESULTADO to
        // the rule's description.
        assertEquals(4, count("CESTATUSAUTORIZACION='ING' and CREGLAAUTORIZACION in (1, 2, 11, 12) "
                + "and NUMEROMENSAJE in ('M1', 'Q1') and CCUENTA='100001' "
                + "and CESTATUSPERSONA='ACT' and MONTO=1500 and RESULTADO='REGLA '||CREGLAAUTORIZACION"));
        assertEquals("CON", value("select TIPOMENSAJE from TTRANSACTIONAUTHORIZATION where NUMEROMENSAJE='Q1' and CREGLAAUTORIZACION=11"));
        Clob message = (Clob) value("select MENSAJE from TTRANSACTIONAUTHORIZATION where NUMEROMENSAJE='M1' and CREGLAAUTORIZACION=1");
        // The stored message uses double quotes, though the request was sent with single quotes.
        assertTrue(message.getSubString(1, (int) message.length()).contains("<field name=\"MONTO\">1500.00</field>"));
    }

    @Test
    void aDeniedRuleSavesNegAndARuleThatDoesNotHoldSavesNothing() throws Exception {
        // With requires "0" a holding rule denies the request.
        rule(1, "0010", "0");
        definition(1, "VAR", "fMONTO", "java.math.BigDecimal", ">", "FIJ", "1000");
        assertEquals("AUT003", code(run(request("0010", "MAN", "M1", AMOUNT))));
        assertEquals("NEG", value("select CESTATUSAUTORIZACION from TTRANSACTIONAUTHORIZATION where NUMEROMENSAJE='M1'"));
        // 900 is not above 1000, so rule 1 does not hold and no row is added.
        assertEquals("0", code(run(request("0010", "MAN", "M2", "<field name='MONTO'>900</field>"))));
        assertEquals(1, count("1=1"));
        rule(2, "0010", "1");
        definition(2, "FIJ", "A", "java.lang.String", "=", "FIJ", "A");
        rule(3, "0010", "1");
        definition(3, "VAR", "fMONTO", "java.math.BigDecimal", ">", "FIJ", "2000");
        // Rule 1 denies, rule 2 holds and rule 3 does not. The denial decides the answer, and both
        // holding rules are saved.
        assertEquals("AUT003", code(run(request("0010", "MAN", "M3", AMOUNT))));
        assertEquals(2, count("NUMEROMENSAJE='M3'"));
    }

    @Test
    void needautZeroOrAutuciOneSkipTheRules() throws Exception {
        rule(1, "0010", "1");
        definition(1, "FIJ", "A", "java.lang.String", "=", "FIJ", "A");
        // _NEEDAUT 0 and _AUTUCI 1 both skip evaluation even though A = A holds. _NEEDAUT 1
        // evaluates, so only M3 leaves a row.
        assertEquals("0", code(run(request("0010", "MAN", "M1", "<field name='_NEEDAUT'>0</field>"))));
        assertEquals("0", code(run(request("0010", "MAN", "M2", "<field name='_AUTUCI'>1</field>"))));
        assertEquals("AUT001", code(run(request("0010", "MAN", "M3", "<field name='_NEEDAUT'>1</field>"))));
        assertEquals(1, count("1=1"));
    }
}
