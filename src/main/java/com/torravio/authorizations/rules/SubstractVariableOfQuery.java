/*
 * Extracts the {name} placeholders from a text, either as a list in order of appearance or as a
 * map from each name to a positional parameter name ":p1", ":p2" and so on, the map shape that
 * SubstractStringOfQuery takes.
 */
package com.torravio.authorizations.rules;

import com.torravio.dto.management.Detail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SubstractVariableOfQuery {

    public List<String> substractVariableQuery(String valor,Detail detail) {

        StringTokenizer parteSql = new StringTokenizer(valor, "{}", true);
        List<String> variableList = new ArrayList<String>();

        while (parteSql.hasMoreElements()) {
            final String parte = (String) parteSql.nextElement();
            if (parte.compareTo("{") == 0) {
                variableList.add((String) parteSql.nextElement());
            }
        }
        return variableList;
    }

    public Map<String,String> mapVariables(String valor) {
        StringTokenizer parteSql = new StringTokenizer(valor, "{}", true);
        int j = 1;
        Map<String, String> mapVariable = new HashMap<String, String>();
        while (parteSql.hasMoreElements()) {            
            final String parte = (String) parteSql.nextElement();
            if (parte.compareTo("{") == 0) {
                // The counter rises for every placeholder, so a repeated name keeps its last
                // number: "{a}{b}{a}" maps a to ":p3" and b to ":p2".
                mapVariable.put((String) parteSql.nextElement(), (":p"+j));
                j=j+1;
            }
        }
        return mapVariable;
    }
}
