package com.torravio.authorizations.rules;

import static com.torravio.TestSupport.CURRENT;
import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.torravio.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class SaveXlsRuleFileTest {

    /** The fixed file the command reads; the test runs only where its directory is writable. */
    @Test
    void storesTheFixedSpreadsheetAndItsRules() throws Exception {
        File dir = new File("/TorraVio/rules");
        assumeTrue(dir.isDirectory() && dir.canWrite(), "/TorraVio/rules is not a writable directory");
        Path file = dir.toPath().resolve("002.xls");
        byte[] before = Files.exists(file) ? Files.readAllBytes(file) : null;
        TestSupport.reset();
        sql("insert into TRULESBPMDEFINITIONS (CRULE, FHASTA, PLANTILLA) values (7, " + CURRENT + ", X'CAFE01')");
        byte[] xls = ProcessXlsTest.decisionTable();
        Files.write(file, xls);
        try {
            assertEquals("0", code(run(SaveTemplateTest.request("3004", "7", "cualquiera.xls"))));
            ProcessXlsTest.assertCompiled(xls);
        } finally {
            if (before == null) {
                Files.delete(file);
            } else {
                Files.write(file, before);
            }
        }
    }
}
