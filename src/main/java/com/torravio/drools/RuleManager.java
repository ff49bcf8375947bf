/*
 * Compiles a decision table spreadsheet read from the file system into Drools rule text; the class
 * offers only this static method and cannot be instantiated.
 */
package com.torravio.drools;

import java.io.FileInputStream;
import java.io.InputStream;

import org.drools.decisiontable.InputType;
import org.drools.decisiontable.SpreadsheetCompiler;

public class RuleManager {

    private RuleManager() {
    }

    /** DRL text of the decision-table spreadsheet (.xls) at path. */
    public static String xlsToRule(String path) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            return new SpreadsheetCompiler().compile(in, InputType.XLS);
        }
    }
}
