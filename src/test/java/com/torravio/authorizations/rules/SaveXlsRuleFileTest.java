/*
 * Tests transaction 00-3004-01. It takes a file name as chosen from the list of 00-3005-01 and
 * reads the file from the directory set in autorizacion.rulefilestoprocess.path. It then stores
 * the spreadsheet and its generated rule text on rule 7, checked with the decision table and
 * assertions of ProcessXlsTest.
 */
package com.torravio.authorizations.rules;

import static com.torravio.TestSupport.CURRENT;
import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.TestSupport;
import com.torravio.common.properties.PropertiesHandler;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveXlsRuleFileTest {

    private static final String KEY = "autorizacion.rulefilestoprocess.path";

    /** The chosen file of the directory that 00-3005-01 lists. */
    @Test
    void storesTheChosenSpreadsheetAndItsRules(@TempDir Path dir) throws Exception {
        TestSupport.reset();
        sql("insert into TRULESBPMDEFINITIONS (CRULE, FHASTA, PLANTILLA) values (7, " + CURRENT + ", X'CAFE01')");
        byte[] xls = ProcessXlsTest.decisionTable();
        Files.write(dir.resolve("monto.xls"), xls);
        // The shared configuration is changed inside try and restored in finally, so a failing
        // assertion does not leave the temporary path set for later tests.
        Object saved = PropertiesHandler.getConfig("authorization").getProperty(KEY);
        PropertiesHandler.getConfig("authorization").setProperty(KEY, dir + "/");
        try {
            assertEquals("0", code(run(SaveTemplateTest.request("3004", "7", "monto.xls"))));
            ProcessXlsTest.assertCompiled(xls);
        } finally {
            PropertiesHandler.getConfig("authorization").setProperty(KEY, saved);
        }
    }
}
