/*
 * Tests transaction 00-3001-01. It writes rule 7's PLANTILLA into the directory set in
 * autorizacion.rulefiles.path as droolname<id>.xls. It answers RULE_0001, with the full path in
 * the user message and the file name in field REPORTE. Setup inserts rule 7 with different bytes
 * in PLANTILLA and PLANTILLACONDATOS and redirects the property to a temporary directory. request
 * builds the 00 message that the spreadsheet tests share, carrying the rule id and file name
 * fields.
 */
package com.torravio.authorizations.rules;

import static com.torravio.TestSupport.CURRENT;
import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.TestSupport;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.configuration.Configuration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveTemplateTest {

    private static final String KEY = "autorizacion.rulefiles.path";

    @TempDir
    Path dir;
    private Object saved;

    @BeforeEach
    void data() {
        TestSupport.reset();
        // The two columns hold different bytes, so the written file shows which column was used.
        sql("insert into TRULESBPMDEFINITIONS (CRULE, FHASTA, PLANTILLA, PLANTILLACONDATOS) values (7, " + CURRENT
                + ", X'CAFE01', X'D00D02')");
        Configuration config = PropertiesHandler.getConfig("authorization");
        saved = config.getProperty(KEY);
        config.setProperty(KEY, dir + "/");
    }

    @AfterEach
    void restore() {
        PropertiesHandler.getConfig("authorization").setProperty(KEY, saved);
    }

    static String request(String transaction, String id, String filename) {
        return "<detail subsystem='00' transaction='" + transaction + "' version='01' type='MAN' messageid='R1' "
                + "user='U1' company='1' language='ES'><field name='f4templateid'>" + id + "</field>"
                + "<field name='f4filename'>" + filename + "</field></detail>";
    }

    @Test
    void writesTheTemplateAndAnswersRule0001() throws Exception {
        // The text "null" as file name is the case that writes the template.
        Detail answer = run(request("3001", "7", "null"));
        assertEquals("RULE_0001", code(answer));
        assertEquals("XLS SALVADO (path)--> " + dir + "/droolname7.xls", answer.getResponse().getUserMessage());
        assertEquals("droolname7.xls", answer.findFieldByName("REPORTE").getValue());
        // The file holds the PLANTILLA bytes inserted in setup, not PLANTILLACONDATOS.
        assertArrayEquals(new byte[] {(byte) 0xCA, (byte) 0xFE, 1}, Files.readAllBytes(dir.resolve("droolname7.xls")));
    }

    @Test
    void anUnknownRuleOrANamedFileWritesNothing() throws Exception {
        // An unknown rule answers HBK014. A named file answers 0 but writes nothing, so the
        // directory stays empty.
        assertEquals("HBK014", code(run(request("3001", "99", "null"))));
        assertEquals("0", code(run(request("3001", "7", "plantilla.xls"))));
        assertEquals(0, new File(dir.toString()).list().length);
    }
}
