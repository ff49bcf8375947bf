/*
 * Tests transaction 00-3003-01. It reads a spreadsheet from the directory set in
 * report.rulefilestoxls.path and stores it, with the rule text generated from it, on rule 7 of
 * TRULESBPMDEFINITIONS. Setup resets the database, inserts rule 7 with only PLANTILLA, and points
 * the property at a temporary directory; restore puts the old value back after each test. The
 * decision table and assertCompiled are shared with SaveXlsRuleFileTest.
 */
package com.torravio.authorizations.rules;

import static com.torravio.TestSupport.CURRENT;
import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.sql;
import static com.torravio.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.TestSupport;
import com.torravio.common.properties.PropertiesHandler;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessXlsTest {

    private static final String KEY = "report.rulefilestoxls.path";
    /**
     * Both queries are cast so that value returns a byte array and a String. They have no key
     * filter, so they rely on the single row inserted in setup.
     */
    static final String XLS_BYTES = "select CAST(PLANTILLACONDATOS AS VARBINARY) from TRULESBPMDEFINITIONS";
    static final String DRL = "select CAST(PSEUDOCODIGO AS VARCHAR) from TRULESBPMDEFINITIONS";

    @TempDir
    Path dir;
    /**
     * The property value before the test, possibly null, put back by restore.
     */
    private Object saved;

    /** A decision table: amounts over 1000 give AUT in the results map. */
    static byte[] decisionTable() throws Exception {
        // The row layout is: header keywords, a blank row, the RuleTable name, the CONDITION and
        // ACTION columns, the object type Map, code templates with $param, column labels, then one
        // data row. That data row substitutes 1000 and AUT into the templates, which is what
        // assertCompiled looks for.
        String[][] rows = {{"RuleSet", "com.torravio.rules"}, {"Import", "java.util.Map"},
            {"Variables", "java.util.Map results"}, {}, {"RuleTable Monto"}, {"CONDITION", "ACTION"},
            {"Map", ""}, {"this[\"MONTO\"] > $param", "results.put(\"RESULTADO\", \"$param\");"},
            {"MONTO MAYOR A", "RESULTADO"}, {"1000", "AUT"}};
        try (HSSFWorkbook book = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = book.createSheet("Reglas");
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            // HSSFWorkbook writes the binary .xls format.
            book.write(out);
            return out.toByteArray();
        }
    }

    static void assertCompiled(byte[] xls) {
        // The stored PLANTILLACONDATOS must equal the file's bytes exactly.
        assertArrayEquals(xls, (byte[]) value(XLS_BYTES));
        String drl = (String) value(DRL);
        assertTrue(drl.contains("package com.torravio.rules;"), drl);
        assertTrue(drl.contains("this[\"MONTO\"] > 1000"), drl);
        assertTrue(drl.contains("results.put(\"RESULTADO\", \"AUT\");"), drl);
    }

    @BeforeEach
    void data() {
        TestSupport.reset();
        sql("insert into TRULESBPMDEFINITIONS (CRULE, FHASTA, PLANTILLA) values (7, " + CURRENT + ", X'CAFE01')");
        saved = PropertiesHandler.getConfig("reports").getProperty(KEY);
        PropertiesHandler.getConfig("reports").setProperty(KEY, dir + "/");
    }

    @AfterEach
    void restore() {
        PropertiesHandler.getConfig("reports").setProperty(KEY, saved);
    }

    @Test
    void storesTheSpreadsheetAndItsRules() throws Exception {
        byte[] xls = decisionTable();
        Files.write(dir.resolve("monto.xls"), xls);
        // Only the name monto.xls is looked up in the configured directory; the leading client
        // path does not prevent the match.
        assertEquals("0", code(run(SaveTemplateTest.request("3003", "7", "C:/plantillas/monto.xls"))));
        assertCompiled(xls);
    }

    @Test
    void aMissingFileOrRuleChangesNothing() throws Exception {
        // A file that is not in the directory and an unknown rule 99 both answer HBK014, and both
        // columns stay null.
        assertEquals("HBK014", code(run(SaveTemplateTest.request("3003", "7", "otro.xls"))));
        Files.write(dir.resolve("monto.xls"), decisionTable());
        assertEquals("HBK014", code(run(SaveTemplateTest.request("3003", "99", "monto.xls"))));
        assertNull(value(XLS_BYTES));
        assertNull(value(DRL));
    }
}
