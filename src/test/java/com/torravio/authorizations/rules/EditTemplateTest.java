/*
 * Checks that transaction 3002, sent for rule 7 through SaveTemplateTest.request, writes the
 * rule's PLANTILLACONDATOS bytes to datadroolname7.xls under report.rulefiles.path. It answers
 * RULE_0001 with the full path in the user message and the file name in REPORTE. The path is
 * pointed at a JUnit temporary folder and restored in finally.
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

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditTemplateTest {

    private static final String KEY = "report.rulefiles.path";

    @Test
    void writesTheTemplateWithDataAndAnswersRule0001(@TempDir Path dir) throws Exception {
        TestSupport.reset();
        sql("insert into TRULESBPMDEFINITIONS (CRULE, FHASTA, PLANTILLA, PLANTILLACONDATOS) values (7, " + CURRENT
                + ", X'CAFE01', X'D00D02')");
        Object saved = PropertiesHandler.getConfig("reports").getProperty(KEY);
        // The trailing slash is needed because the expected path is the folder, a slash and the
        // file name joined as text.
        PropertiesHandler.getConfig("reports").setProperty(KEY, dir + "/");
        try {
            Detail answer = run(SaveTemplateTest.request("3002", "7", "null"));
            assertEquals("RULE_0001", code(answer));
            assertEquals("XLS SALVADO (path)--> " + dir + "/datadroolname7.xls",
                    answer.getResponse().getUserMessage());
            assertEquals("datadroolname7.xls", answer.findFieldByName("REPORTE").getValue());
            // The file holds the PLANTILLACONDATOS bytes inserted above, not those of PLANTILLA.
            assertArrayEquals(new byte[] {(byte) 0xD0, 0x0D, 2}, Files.readAllBytes(dir.resolve("datadroolname7.xls")));
        } finally {
            // Restores the previous value, even after a failure, so later tests read the
            // configured path.
            PropertiesHandler.getConfig("reports").setProperty(KEY, saved);
        }
    }
}
