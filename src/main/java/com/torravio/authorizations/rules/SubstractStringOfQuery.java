/*
 * Replaces each {name} placeholder in a text with the value mapped for that name and keeps the
 * other text as it is.
 */
package com.torravio.authorizations.rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SubstractStringOfQuery {

    public String substractStringQuery(String valor, Map<String, String> variableMap) {
        // Delimiters come back as tokens, so after "{" the next token is the name and the one
        // after it is skipped as the closing brace; with a mapped to ":p1", "x={a}" becomes
        // "x=:p1".
        StringTokenizer partevar = new StringTokenizer(valor, "{}", true);
        List<String> queryList = new ArrayList<String>();
        while (partevar.hasMoreElements()) {
            final String parte = (String) partevar.nextElement();
            if (parte.compareTo("{") == 0) {
                final String variable = (String) partevar.nextElement();
                queryList.add(variableMap.get(variable));
                partevar.nextElement();
            } else {
                queryList.add(parte);
            }
        }

        String allQuery = "";

        for (String part : queryList) {
            allQuery = allQuery.concat(part);
        }
        return allQuery;
    }
}
