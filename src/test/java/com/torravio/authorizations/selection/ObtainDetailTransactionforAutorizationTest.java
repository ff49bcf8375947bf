/*
 * Tests transaction 00-2002-01. It answers the saved authorization of one message and rule as
 * CAMPO and DESCRIPCION pairs in table E-DETALLETRANSACCION. The data comes from
 * AuthorizerTransactionTest.base and record.
 */
package com.torravio.authorizations.selection;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.run;
import static com.torravio.authorizations.AuthorizerTransactionTest.base;
import static com.torravio.authorizations.AuthorizerTransactionTest.record;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObtainDetailTransactionforAutorizationTest {

    @Test
    void oneRecordsFieldsWithTheirLabelsInOrder() throws Exception {
        base();
        record("M1", 1, "ING", "U1", "PC");
        // Selects message M1, rule 1, of 04-0010-01.
        Detail answer = run("<detail subsystem='00' transaction='2002' version='01' type='CON' messageid='Q2' "
                + "user='A1' company='1' language='ES'><field name='CSUBSISTEMA'>04</field>"
                + "<field name='CTRANSACCION'>0010</field><field name='VERSIONTRANSACCION'>01</field>"
                + "<field name='NUMMSJ'>M1</field><field name='NUMRULE'>1</field>"
                + "<table name='TDETALLE' alias='E-DETALLETRANSACCION'/></detail>");
        assertEquals("0", code(answer));
        Table table = answer.findTableByAlias("E-DETALLETRANSACCION");
        // The pairs are collected in record order, so the assertion also checks the order of the
        // labels.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getRecords().size(); i++) {
            rows.add(field(table, i, "CAMPO") + "=" + field(table, i, "DESCRIPCION"));
        }
        // CMONEDA_CUENTA is null: no row
        assertEquals(List.of("REGLA=1", "SUBSISTEMA=04", "TRANSACCION=0010", "VERSION=01", "USUARIO SOLICITANTE=U1",
                "CUENTA=100001", "MONTO=1500.00", "MOTIVO=MONTO MAYOR A 1000", "ESTATUS=ING"), rows);
    }
}
