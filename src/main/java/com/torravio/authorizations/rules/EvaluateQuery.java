/*
 * Turns a query template into executable SQL and runs it. analizeValor extracts the template's
 * variables and resolves each one from the Detail through EvaluateVariable. It quotes each value
 * as an SQL string literal and substitutes it for its placeholder. obtainValue runs the resulting
 * native SQL and returns each row as text.
 */
package com.torravio.authorizations.rules;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.hibernate.SQLQuery;

public class EvaluateQuery implements EvaluateValor {

	public String analizeValor(String valor, Detail detail) throws Exception {
		Map<String,String> values = new HashMap<String,String>();
		SubstractVariableOfQuery substractVariale = new SubstractVariableOfQuery();
		List<String> variables = substractVariale.substractVariableQuery(valor, detail);
		Map<String, String> mapVariable = substractVariale.mapVariables(valor);
		SubstractStringOfQuery substractQuery = new SubstractStringOfQuery();
		String select=substractQuery.substractStringQuery(valor, mapVariable);
		EvaluateVariable evaluateVariable = new EvaluateVariable();
		// For example, a value O'Neil becomes 'O''Neil'.
		for (String variable:variables) {
			// quotes inside the value are doubled so it stays a single SQL literal
			values.put(variable, "'"+evaluateVariable.obtainValue(variable, detail).toString().replace("'", "''")+"'");
		}
		for (String variable:mapVariable.keySet()) {
			// replaceFirst treats the placeholder as a regular expression and replaces only its
			// first occurrence. quoteReplacement keeps $ and backslashes in the value literal.
			select=select.replaceFirst(mapVariable.get(variable), Matcher.quoteReplacement(values.get(variable)));
		}
		return select;
	}

	/* Este metodo deberia realizar el query para devolver la lista de valores a comparar*/
	public List<String> obtainValue(String query, Detail detail) throws Exception {
		// Runs on the helper's current session, and each result row is converted with toString.
		SQLQuery qry = Helper.getSession().createSQLQuery(query);
		List<Object> resultList = qry.list();
		List<String> stringResultList = new ArrayList<String>();
		for (Object result : resultList) {
			stringResultList.add(result.toString());
		}
		return stringResultList;
	}
	
}
