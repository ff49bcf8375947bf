/*
 * Turns a criterion query template into final query text by filling {name} placeholders with data
 * from the user's current session. obtainFinalCriterion lists the placeholder names, gets the
 * template text from SubstractStringOfQuery and the name-to-text map from
 * SubstractVariableOfQuery. For each name it calls obtainValueofCriterium, which finds the user's
 * active terminal through VerifyActiveAuthorizerUser and reads office, branch or area from the
 * current Terminal row. Each value is quoted and substituted into the query text.
 */
package com.torravio.authorizations.auxiliar;

import com.torravio.authorizations.rules.SubstractStringOfQuery;
import com.torravio.authorizations.rules.SubstractVariableOfQuery;
import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.gene.Terminal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ObtainInformationForCriterion {
    /**
     * Matching fhasta against the default expiry timestamp restricts the lookup to the terminal's
     * currently valid row.
     */
    private static final String HQL_TTERMINAL = "SELECT o FROM com.torravio.hb.persistence.gene.Terminal o "
            + "WHERE o.pk.cterminal = :terminal "
            + "AND o.pk.fhasta = :fhasta ";

    public String obtainTerminalUser(String user) throws Exception {
        String terminal = "";
        VerifyActiveAuthorizerUser verifyActiveAuthorizerUser = new VerifyActiveAuthorizerUser();
        terminal = verifyActiveAuthorizerUser.obtainTerminalActiveUser(user);
        return terminal;
    }

    public String getArea(String terminal) throws Exception {
        Terminal tterminal = this.obtainInformationTterminal(terminal);
        return tterminal.getCarea();
    }

    public String getOffice(String terminal) throws Exception {
        Terminal tterminal = this.obtainInformationTterminal(terminal);
        return tterminal.getCoficina().toString();

    }

    public String getBranch(String terminal) throws Exception {
        Terminal tterminal = this.obtainInformationTterminal(terminal);
        return tterminal.getCsucursal().toString();
    }

    public Terminal obtainInformationTterminal(String terminal) throws Exception {
        return this.obtainTterminal(terminal);
    }

    public Terminal obtainTterminal(String terminal) throws Exception {
        Terminal tterminal = null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainInformationForCriterion.HQL_TTERMINAL);
        utilHB.setString("terminal", terminal);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        tterminal = (Terminal) utilHB.getObject();
        return tterminal;
    }

    public String obtainFinalCriterion(String criterio, String user) throws Exception {
        Object obj = null;
        String select;
        Map<String, String> values = new HashMap<String, String>();
        List<String> variables = this.substractVariableQuery(criterio);
        SubstractVariableOfQuery substractVariable = new SubstractVariableOfQuery();
        Map<String, String> mapVariable = substractVariable.mapVariables(criterio);

        SubstractStringOfQuery substractQuery = new SubstractStringOfQuery();
        select = substractQuery.substractStringQuery(criterio, mapVariable);

        for (String variable : variables) {
            obj = this.obtainValueofCriterium(variable, user);
            // Every value is wrapped in single quotes. A name that obtainValueofCriterium does not
            // recognise returns null and becomes the text 'null'.
            values.put(variable, "\'" + obj + "\'");
        }
        for (String variable : mapVariable.keySet()) {
            // values is keyed by the names from substractVariableQuery, so mapVariable is expected
            // to use the same names. Each mapped text is replaced once, and replaceFirst treats it
            // as a regular expression.
            select = select.replaceFirst(mapVariable.get(variable), values.get(variable));
        }

        return select;
    }

    /**
     * Braces are returned as tokens, and the token after each "{" is taken as a name. For example,
     * "x = {area} and y = {terminal}" gives [area, terminal], and repeated names are kept. A
     * trailing "{" with nothing after it makes nextElement throw NoSuchElementException.
     */
    public List<String> substractVariableQuery(String valor) {
        StringTokenizer parteSql = new StringTokenizer(valor, "{}", true);
        List<String> variableList = new ArrayList<String>();

        while (parteSql.hasMoreElements()) {
            String parte = (String) parteSql.nextElement();
            if (parte.compareTo("{") == 0) {
                variableList.add((String) parteSql.nextElement());

            }
        }
        return variableList;
    }

    /**
     * The terminal is looked up on every call, before the name is matched. Only the exact names
     * originoffice, originbranch, area and terminal produce a value.
     */
    public Object obtainValueofCriterium(String valor, String user) throws Exception {
        Object obj = null;
        String terminal = this.obtainTerminalUser(user);

        if (valor.compareTo("originoffice") == 0) {
            obj = this.getOffice(terminal);

        } else if (valor.compareTo("originbranch") == 0) {
            obj = this.getBranch(terminal);

        } else if (valor.compareTo("area") == 0) {
            obj = this.getArea(terminal);
        } else if (valor.compareTo("terminal") == 0) {
            obj = this.obtainTerminalUser(user);
        }

        return obj;
    }

}
