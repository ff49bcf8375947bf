/*
 * Resolves the command as an address in the Detail and returns the value found there as text.
 */
package com.torravio.authorizations.rules;

import com.torravio.dto.management.Detail;

public class EvaluateVariable implements EvaluateValor {

	public String analizeValor(String valor, Detail detail) {
		return valor;
	}
	
	public String obtainValue(String valor, Detail detail) throws Exception {
		Object field=detail.getValueByAddress(valor);
		return field.toString();
	}
}
