/*
 * Builds a query text from a criterion by finding its variables, resolving each through
 * EvaluateVariable against the request, and substituting the quoted values into the text.
 */
package com.torravio.authorizations.selection;

import com.torravio.authorizations.rules.EvaluateValor;
import com.torravio.authorizations.rules.EvaluateVariable;
import com.torravio.authorizations.rules.SubstractStringOfQuery;
import com.torravio.authorizations.rules.SubstractVariableOfQuery;
import com.torravio.dto.management.Detail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class ObtainFinalCriterian implements  EvaluateValor {

	@Override
	public String analizeValor(String valor, Detail detail) throws Exception {
		Map<String,String> values = new HashMap<String, String>();
		SubstractVariableOfQuery substractVariable = new SubstractVariableOfQuery();
		List<String> variables = substractVariable.substractVariableQuery(valor, detail);
		Map<String,String> mapVariable = substractVariable.mapVariables(valor);

		SubstractStringOfQuery substractQuery = new SubstractStringOfQuery();
		String select = substractQuery.substractStringQuery(valor, mapVariable);

		EvaluateVariable evaluateVariable = new EvaluateVariable();
		// Example: a resolved value a'b is stored as 'a''b'.
		for(String variable:variables){
			// Quotes inside the value are doubled so it stays a single SQL literal
			values.put(variable, "'"+evaluateVariable.obtainValue(variable, detail).toString().replace("'", "''")+"'");
		}
		for(String variable:mapVariable.keySet()){
			 // Each placeholder is treated as a regular expression and only its first match is
			 // replaced; quoteReplacement keeps $ and backslashes in values literal. Every
			 // mapVariable key needs an entry in values.
			 select = select.replaceFirst(mapVariable.get(variable),Matcher.quoteReplacement(values.get(variable)));
		}
		return select;
	}

	@Override
	public Object obtainValue(String valor, Detail detail) throws Exception {
		// Always returns null; this class yields its result only through analizeValor.
		return null;
	}

}
