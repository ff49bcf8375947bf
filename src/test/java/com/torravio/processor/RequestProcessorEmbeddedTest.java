/*
 * Runs complete XML requests through the processor with TestSupport.run: a registered query
 * answers its table, and an unregistered transaction answers an error. data() resets the database
 * and inserts one executed authorization, M1 of U1, along with the accounting date and description
 * rows the query needs.
 */
package com.torravio.processor;

import static com.torravio.TestSupport.CURRENT;
import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.TestSupport;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RequestProcessorEmbeddedTest {

    @BeforeEach
    void data() {
        TestSupport.reset();
        // The EJE description "Ejecutado" is what the query returns in PARAMETRO13.
        sql("insert into TACCOUNTINGDATEBRANCH (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) values (1, 0, " + CURRENT
                + ", CURRENT_DATE)",
            "insert into TRANSACTION (CIDIOMA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, FHASTA, DESCRIPCION) "
                + "values ('ES', '04', '0010', '01', " + CURRENT + ", 'Retiro')",
            "insert into TAUTHORIZATIONSTATE (CESTATUSAUTORIZACION, FHASTA, DESCRIPCION) values ('EJE', " + CURRENT
                + ", 'Ejecutado')",
            "insert into TTRANSACTIONAUTHORIZATION (NUMEROMENSAJE, CREGLAAUTORIZACION, FHASTA, FDESDE, FCONTABLE, "
                + "CESTATUSAUTORIZACION, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CUSUARIO_MOVIMIENTO, "
                + "RESULTADO) values ('M1', 5, " + CURRENT + ", CURRENT_TIMESTAMP, CURRENT_DATE, 'EJE', '04', "
                + "'0010', '01', 'U1', 'TRANSACCION REALIZADA CORRECTAMENTE')");
    }

    @Test
    void aRegisteredQueryAnswersItsTable() throws Exception {
        // Query 00-2005 is sent with an empty parameters table, so no criteria apply, and it lists
        // the single M1 row.
        Detail answer = run("<detail subsystem='00' transaction='2005' version='01' type='CON' messageid='Q1' "
                + "user='U1' company='1' language='ES'><field name='USERTRANSACTION'>U1</field>"
                + "<table name='TCONSULTAREPORTEPARAMETROS' alias='tconsultareporteparametros1'/></detail>");
        assertEquals("0", code(answer));
        Table table = answer.findTableByName("TCONSULTAREPORTEPARAMETROS");
        assertEquals(1, table.getRecords().size());
        assertEquals("M1", field(table, 0, "PARAMETRO15"));
        assertEquals("Ejecutado", field(table, 0, "PARAMETRO13"));
    }

    @Test
    void anUnregisteredTransactionAnswersAnError() throws Exception {
        // 99-9999 is not registered, so the answer is PRO001, and its user message names the
        // subsystem, transaction and version run together as "99999901".
        Detail answer = run("<detail subsystem='99' transaction='9999' version='01' type='CON' messageid='Q2' "
                + "user='U1' company='1' language='ES'/>");
        assertEquals("PRO001", code(answer));
        assertTrue(answer.getResponse().getUserMessage().contains("99999901"));
    }
}
