/*
 * Checks the client data copied onto a TTRANSACTIONAUTHORIZATION record when a 04-0010-01 request
 * stops for authorization. Rows from GeneralAuthorizationsMaintenanceTest.clientRows, plus
 * terminal, qualification, exchange, birth country and bulletin rows, supply the values. Rule 1
 * compares the fixed A with the fixed A, so it always matches, and each request answers AUT001 and
 * is saved. The tests compare the saved columns when the client is found by account or by person
 * code. They also check that fields present but empty do not hide values given elsewhere in the
 * request.
 */
package com.torravio.authorizations.register;

import static com.torravio.TestSupport.CURRENT;
import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.sql;
import static com.torravio.TestSupport.value;
import static com.torravio.authorizations.rules.GeneralAuthorizationsMaintenanceTest.definition;
import static com.torravio.authorizations.rules.GeneralAuthorizationsMaintenanceTest.request;
import static com.torravio.authorizations.rules.GeneralAuthorizationsMaintenanceTest.rule;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.authorizations.rules.GeneralAuthorizationsMaintenanceTest;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The client data that the TAUTORIZACIONCAMPOSCOMANDO classes put on a saved authorization. */
class SaveAuthorizationTest {

    /**
     * One row of 18 columns comes back as Object[], and Arrays.toString turns it into text like
     * "[COM, CAJ, ...]", so one assert covers the whole record.
     */
    private static String saved(String messageid) {
        return Arrays.toString((Object[]) value("select CACTIVIDAD, CAREA, CCALIFICACIONCREDITO_BANCO, "
                + "CCALIFICACIONCREDITO_COMERCIAL, CCATEGORIATRATO, CCONDICIONOPERATIVA, CDESTINOFONDOS, CESTATUSPERSONA, "
                + "COTIZACIONCOMPRA, COTIZACIONVENTA, CPAIS_NACIMIENTO, CRESIDENCIA, CTIPOIDENTIFICACION, CTIPOPERSONA, "
                + "LISTANEGRA, NIVELSEGURIDAD, CCUENTA, CPERSONA from TTRANSACTIONAUTHORIZATION where NUMEROMENSAJE='"
                + messageid + "'"));
    }

    @Test
    void theClientOfTheAccountOrPersonCodeLandsOnTheRecord() throws Exception {
        GeneralAuthorizationsMaintenanceTest.clientRows();
        sql("insert into TERMINAL (CTERMINAL, FHASTA, CAREA) values ('T1', " + CURRENT + ", 'CAJ')",
            "insert into TQUALIFICATIONPERSON (CPERSONA, FHASTA, CALIFICACIONBANCO, CALIFICACIONCOMERCIAL) values (7, " + CURRENT
                + ", 'A', 'B')",
            "insert into TFOREIGNEXCHANGE (CPERSONA_CLIENTE, FHASTA, COTIZACIONCOMPRA, COTIZACIONVENTA) values (7, " + CURRENT
                + ", 2.5, 2.6)",
            "insert into TADDITIONALINFORMATIONNATURAL (CPERSONA, FHASTA, CPAIS_NACIMIENTO) values (7, " + CURRENT + ", 'PE')",
            "insert into TBULLETINPERSON (IDENTIFICACION, FHASTA) values ('0102', " + CURRENT + ")");
        rule(1, "0010", "1");
        // Fixed A = fixed A as a String holds for every request, which is what makes each one stop
        // with AUT001.
        definition(1, "FIJ", "A", "java.lang.String", "=", "FIJ", "A");
        assertEquals("AUT001", code(run(request("0010", "MAN", "M1", "<field name='CCUENTA'>100001</field>"))));
        // Found by account 100001, the account-level columns CCONDICIONOPERATIVA, CDESTINOFONDOS,
        // NIVELSEGURIDAD and CCUENTA are filled, while CPERSONA stays null.
        assertEquals("[COM, CAJ, A, B, VIP, NOR, AHO, ACT, 2.500000, 2.600000, PE, EC, CED, NAT, 1, 3, 100001, null]", saved("M1"));
        assertEquals("AUT001", code(run(request("0010", "MAN", "M2", "<field name='CPERSONA'>7</field>"))));
        // Found by person code 7 alone, the same client columns repeat, but CCONDICIONOPERATIVA,
        // CDESTINOFONDOS, NIVELSEGURIDAD and CCUENTA are null and CPERSONA holds 7.
        assertEquals("[COM, CAJ, A, B, VIP, null, null, ACT, 2.500000, 2.600000, PE, EC, CED, NAT, 1, null, null, 7]", saved("M2"));
        assertEquals("AUT001", code(run(request("0010", "MAN", "M3", "<field name='CCUENTA'>100001</field>"
                + "<field name='CPERSONA'>8</field>"))));
        // Giving account 100001 together with person 8 still yields LISTANEGRA 1.
        assertEquals("1", value("select LISTANEGRA from TTRANSACTIONAUTHORIZATION where NUMEROMENSAJE='M3'"));
    }

    @Test
    void aNamePresentWithNoValueDoesNotHideTheValueOfTheDetail() throws Exception {
        GeneralAuthorizationsMaintenanceTest.clientRows();
        rule(1, "0010", "1");
        definition(1, "FIJ", "A", "java.lang.String", "=", "FIJ", "A");
        // M1 gives every value at the top level and repeats the same names, empty, in a record of
        // table DATOS. The saved record must keep the top-level values.
        assertEquals("AUT001", code(run(request("0010", "MAN", "M1", "<field name='CPERSONA'>7</field>"
                + "<field name='CCUENTA'>100001</field><field name='CMONEDA'>EUR</field><field name='VALOR'>1500</field>"
                + "<field name='MONEDAMOVIMIENTO'>USD</field><table name='DATOS' alias='d'><record number='0'>"
                + "<field name='CPERSONA'/><field name='CCUENTA'/><field name='CMONEDA'/><field name='VALOR'/>"
                + "<field name='MONEDAMOVIMIENTO'/></record></table>"))));
        // M2 leaves the usual names empty and puts the values under CPERSONA_CLIENTE, CUENTA,
        // CMONEDA_CUENTA and MONTO. It sends no MONEDAMOVIMIENTO.
        assertEquals("AUT001", code(run(request("0010", "MAN", "M2", "<field name='CPERSONA'/>"
                + "<field name='CPERSONA_CLIENTE'>7</field><field name='CCUENTA'/><field name='CUENTA'>100001</field>"
                + "<field name='CMONEDA'/><field name='CMONEDA_CUENTA'>EUR</field><field name='VALOR'/>"
                + "<field name='MONTO'>1500</field>"))));
        String columns = "select CPERSONA, CCUENTA, CMONEDA_CUENTA, CMONEDA_MOVIMIENTO, MONTO from TTRANSACTIONAUTHORIZATION "
                + "where NUMEROMENSAJE=";
        // MONTO reads back with two decimals, 1500 becoming 1500.00. M2 has CMONEDA_MOVIMIENTO
        // null because it sent no movement currency.
        assertEquals("[7, 100001, EUR, USD, 1500.00]", Arrays.toString((Object[]) value(columns + "'M1'")));
        assertEquals("[7, 100001, EUR, null, 1500.00]", Arrays.toString((Object[]) value(columns + "'M2'")));
    }
}
