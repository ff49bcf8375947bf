/*
 * Checks how one condition of rule 1 of transaction 04-0010-01 is evaluated. Each test starts from
 * the client rows and registers rule 1 with requires "1". Then answer swaps in a single condition
 * and runs a request that carries BODY. The request answers AUT001 when the condition holds and 0
 * when it does not. Each assertion therefore pairs a from-value (fixed, variable, SQL, name or
 * class), a comparison and a to-value with the outcome expected.
 */
package com.torravio.authorizations.rules;

import static com.torravio.TestSupport.CURRENT;
import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.sql;
import static com.torravio.authorizations.rules.GeneralAuthorizationsMaintenanceTest.definition;
import static com.torravio.authorizations.rules.GeneralAuthorizationsMaintenanceTest.request;
import static com.torravio.authorizations.rules.GeneralAuthorizationsMaintenanceTest.rule;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rule values (ValueTypes) and conditions (EvaluationRule) of a rule of 04-0010-01. */
class EvaluationRuleTest {

    /**
     * BODY supplies every value the conditions read. MONTO 1500.00 feeds the numeric comparisons.
     * CMONEDA carries an oldvalue different from its value for the "is changed" cases.
     * TIPO_CAMBIO_LIBRE fills the SQL placeholders. The fin, sol and per tables are read by the
     * auxiliary classes.
     */
    private static final String BODY = "<field name='CCUENTA'>100001</field><field name='MONTO'>1500.00</field>"
            + "<field name='CMONEDA' oldvalue='USD'>EUR</field><field name='TIPO_CAMBIO_LIBRE'>4</field>"
            + "<field name='MENSAJE_HF'>H1</field>"
            + "<table name='FINANCIERO' alias='fin'><record number='0'><field name='MONEDACUENTA'>EUR</field>"
            + "<field name='VALOR'>1000</field></record></table>"
            + "<table name='TSOLICITUD' alias='sol'><record number='0'><field name='CSUBSISTEMA'>06</field>"
            + "<field name='CGRUPOPRODUCTO'>G1</field><field name='CPRODUCTO'>P1</field><field name='SECUENCIA'>1</field>"
            + "</record></table><table name='TSOLICITUDPERSONAS' alias='per'><record number='0'>"
            + "<field name='CRELACIONPRODUCTO'>PRI</field><field name='TPERSONA+CTIPOPERSONA'>NAT</field><field name='CPERSONA'>7</field></record></table>";

    /**
     * Suffix of the message id, so each request is a new message. It is static, so ids keep
     * growing across the tests of the class.
     */
    private static int messages;

    @BeforeEach
    void data() {
        // Rule 1 requires authorization, so a condition that holds answers AUT001 rather than a
        // denial.
        GeneralAuthorizationsMaintenanceTest.clientRows();
        rule(1, "0010", "1");
    }

    /** The answer to the request when rule 1 has this one condition only. */
    private static String answer(String fromType, String from, String cls, String condition, String toType, String to)
            throws Exception {
        // Earlier conditions of rule 1 are removed first, so the answer depends only on the
        // condition given here.
        sql("delete from TAUTHORIZATIONRULESDEFINITION");
        definition(1, fromType, from, cls, condition, toType, to);
        return code(run(request("0010", "MAN", "M" + ++messages, BODY)));
    }

    @Test
    void theValueOfEachTypeIsComparedWithTheCondition() throws Exception {
        // Each case is condition, fixed value and expected code, compared with MONTO 1500.00 as a
        // BigDecimal. For example, "<" 1500 gives 0 because 1500 is not below 1500. "<>" "1500.0"
        // also gives 0, so the values are compared as numbers, not as the texts 1500.00 and
        // 1500.0.
        String[][] cases = { { "=", "1500", "AUT001" }, { "=", "1000", "0" }, { "<", "2000", "AUT001" },
                { "<", "1500", "0" }, { ">", "1000", "AUT001" }, { ">", "1500", "0" }, { "<=", "1500", "AUT001" },
                { "<=", "1000", "0" }, { ">=", "1500", "AUT001" }, { ">=", "2000", "0" }, { "<>", "1000", "AUT001" },
                { "<>", "1500.0", "0" } };
        for (String[] c : cases) {
            // The third argument, such as "<2000", names the failing case.
            assertEquals(c[2], answer("VAR", "fMONTO", "java.math.BigDecimal", c[0], "FIJ", c[1]), c[0] + c[1]);
        }
        // The placeholder takes the request's TIPO_CAMBIO_LIBRE, 4. With the rows inserted next,
        // the query lists EUR and GBP but not JPY, which is stored under company 1.
        String currencies = "select CMONEDA from TEXCHANGERATE where CPERSONA_COMPANIA={fTIPO_CAMBIO_LIBRE}";
        sql("insert into TEXCHANGERATE (CPERSONA_COMPANIA, CMONEDA, CTIPOCAMBIO, FHASTA) values (4, 'EUR', '1', " + CURRENT
                + "), (4, 'GBP', '1', " + CURRENT + "), (1, 'JPY', '1', " + CURRENT + ")");
        // Record 0 of fin has MONEDACUENTA EUR, which is in the list. The fixed value JPY on the
        // next line is not.
        assertEquals("AUT001", answer("VAR", "tfin.0.MONEDACUENTA.value", "java.lang.String", "in", "SQL", currencies));
        assertEquals("0", answer("FIJ", "JPY", "java.lang.String", "in", "SQL", currencies));
        // An "in" against a one-row query: 1500 matches the amount 1500.00.
        assertEquals("AUT001", answer("VAR", "fMONTO", "java.math.BigDecimal", "in", "SQL", "select 1500 from DUAL"));
        // Both sides read the same field, once in each path form, so this condition holds.
        assertEquals("AUT001", answer("VAR", "tfin.0.VALOR", "java.lang.Integer", "=", "VAR", "tfin.0.VALOR.value"));
        assertEquals("AUT001", answer("VAR", "MONTO", "java.math.BigDecimal", "=", "VAR", "fMONTO.value"));
        // Account 100001 was inserted by clientRows with NIVELSEGURIDAD 3.
        assertEquals("AUT001", answer("SQL", "select NIVELSEGURIDAD from TACCOUNT where CCUENTA={fCCUENTA}",
                "java.lang.Integer", "=", "FIJ", "3"));
        // A query that returns no row makes both "=" and "in" false, so the answer is 0.
        String noRow = "select NIVELSEGURIDAD from TACCOUNT where CCUENTA='999999'";
        assertEquals("0", answer("SQL", noRow, "java.lang.Integer", "=", "FIJ", "3"));
        assertEquals("0", answer("SQL", noRow, "java.lang.Integer", "in", "SQL", "select 3 from DUAL"));
        // CMONEDA has oldvalue USD and value EUR, so it counts as changed. MONTO has no oldvalue,
        // so it does not. Comparing the name with "true" gives the same two outcomes.
        assertEquals("AUT001", answer("NOM", "fCMONEDA", "", "is changed", "", ""));
        assertEquals("0", answer("NOM", "fMONTO", "", "is changed", "", ""));
        assertEquals("AUT001", answer("NOM", "fCMONEDA", "java.lang.String", "=", "FIJ", "true"));
        assertEquals("0", answer("NOM", "fMONTO", "java.lang.String", "=", "FIJ", "true"));
    }

    @Test
    void eachAuthorizationClassGivesItsValue() throws Exception {
        // These are the rows the auxiliary classes read: transaction direction D, reference
        // currency USD, exchange rates of company 1, a signature answer for message H1, two
        // required document types, countries, and an expired row of person 7 with country AR.
        sql("insert into TRANSACTIONID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORIGENDESTINO) values ('04', '0010', "
                + "'01', 'D')",
            "insert into TSYSTEMPARAMETERCOMPANY (CPERSONA_COMPANIA, CPARAMETRO, FHASTA, VALORTEXTO) values (1, "
                + "'MONEDAREFEXCHANGE', " + CURRENT + ", 'USD')",
            "insert into TEXCHANGERATE (CPERSONA_COMPANIA, CMONEDA, CTIPOCAMBIO, FHASTA, COTIZACIONCOMPRA, COTIZACIONVENTA) "
                + "values (1, 'EUR', '1', " + CURRENT + ", 1.10, 1.20), (1, 'USD', '1', " + CURRENT + ", 0.4950, 0.60)",
            "insert into TLOGANSWERSIGNATURE (IDMENSAJE, CODIGORESULTADO) values ('H1', 'OK')",
            "insert into TDOCUMENTREQUIRED (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOPERSONA, CTIPODOCUMENTOPERSONA, FHASTA) "
                + "values ('06', 'G1', 'P1', 'NAT', 1, " + CURRENT + "), ('06', 'G1', 'P1', 'NAT', 2, " + CURRENT + ")",
            "insert into TDOCUMENTPERSON (CPERSONA, SDOCUMENTO, FHASTA, CTIPODOCUMENTOPERSONA) values (7, 1, " + CURRENT + ", 1)",
            "insert into TCOUNTRY (CPAIS, FHASTA, NACIONALIDAD) values ('EC', " + CURRENT + ", 'ECUATORIANA'), ('AR', " + CURRENT
                + ", 'ARGENTINA')",
            "insert into TPERSON (CPERSONA, FHASTA, CPAIS) values (7, TIMESTAMP '2020-01-01 00:00:00', 'AR')");
        // These are the values expected from BODY. VerifyDeliveryDocuments is false because person
        // 7 holds only document type 1 of the two required. The nationality is ECUATORIANA, from
        // the current row with country EC, not from the expired AR row. The signature answer OK
        // belongs to MENSAJE_HF H1.
        String[][] cases = { { "ExchangeCurrency", "java.math.BigDecimal", "2222.22" },
                { "MovementAmountToDollars", "java.math.BigDecimal", "375" },
                { "ObtainHypersignsResponse", "java.lang.String", "OK" },
                { "VerifyDeliveryDocuments", "java.lang.String", "false" },
                { "ObtainNationalityClient", "java.lang.String", "ECUATORIANA" } };
        for (String[] c : cases) {
            assertEquals("AUT001", answer("CLA", "com.torravio.authorizations.auxiliar." + c[0], c[1], "=", "FIJ", c[2]),
                    c[0]);
        }
        // With document type 2 also held, every required document is present and the value becomes
        // true.
        sql("insert into TDOCUMENTPERSON (CPERSONA, SDOCUMENTO, FHASTA, CTIPODOCUMENTOPERSONA) values (7, 2, " + CURRENT + ", 2)");
        assertEquals("AUT001", answer("CLA", "com.torravio.authorizations.auxiliar.VerifyDeliveryDocuments",
                "java.lang.String", "=", "FIJ", "true"));
        // The amount here can come only from the EXCHANGE table, because FINANCIERO's record is
        // empty and MONTO is absent. The expected result is 250.
        sql("delete from TAUTHORIZATIONRULESDEFINITION");
        definition(1, "CLA", "com.torravio.authorizations.auxiliar.MovementAmountToDollars", "java.math.BigDecimal", "=",
                "FIJ", "250");
        assertEquals("AUT001", code(run(request("0010", "MAN", "M" + ++messages, "<field name='TIPO_CAMBIO_LIBRE'>4</field>"
                + "<table name='FINANCIERO' alias='fin'><record number='0'/></table><table name='EXCHANGE' alias='exc'>"
                + "<record number='0'><field name='ORIGENDESTINO'>O</field><field name='MONEDAMOVIMIENTO'>USD</field>"
                + "<field name='MONEDACUENTA'>EUR</field><field name='VALORMONEDACUENTA'>1000</field></record></table>"))));
    }
}
