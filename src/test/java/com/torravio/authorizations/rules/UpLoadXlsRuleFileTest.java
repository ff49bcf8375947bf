/*
 * Tests that transaction 00-3005-01 answers its FILES table with one record per file in the
 * directory set in autorizacion.rulefilestoprocess.path. The records sent in the request are not
 * kept.
 */
package com.torravio.authorizations.rules;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpLoadXlsRuleFileTest {

    private static final String KEY = "autorizacion.rulefilestoprocess.path";

    @Test
    void listsTheRuleFilesInFiles(@TempDir Path dir) throws Exception {
        // The content of the files is not read; only their names are checked.
        Files.write(dir.resolve("001.xls"), new byte[] {1});
        Files.write(dir.resolve("002.xls"), new byte[] {2});
        Object saved = PropertiesHandler.getConfig("authorization").getProperty(KEY);
        PropertiesHandler.getConfig("authorization").setProperty(KEY, dir + "/");
        try {
            // The request carries a record viejo.xls that is not in the directory, and the answer
            // must drop it.
            Detail answer = run("<detail subsystem='00' transaction='3005' version='01' type='CON' messageid='F1' "
                    + "user='U1' company='1' language='ES'><table name='FILES' alias='files1'>"
                    + "<record number='0'><field name='NAME'>viejo.xls</field></record></table></detail>");
            assertEquals("0", code(answer));
            Table files = answer.findTableByName("FILES");
            // A TreeSet makes the comparison independent of the order the directory lists its
            // files in.
            Set<Object> names = new TreeSet<>();
            for (int i = 0; i < files.getRecords().size(); i++) {
                names.add(field(files, i, "NAME"));
            }
            assertEquals(Set.of("001.xls", "002.xls"), names);
            // The size check catches duplicate records, which the set would hide.
            assertEquals(2, files.getRecords().size());
        } finally {
            PropertiesHandler.getConfig("authorization").setProperty(KEY, saved);
        }
    }
}
