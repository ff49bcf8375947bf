/*
 * Literal rule value: both methods return the command text unchanged.
 */
package com.torravio.authorizations.rules;

import com.torravio.dto.management.Detail;

public class EvaluateConstant implements EvaluateValor {

	public String analizeValor(String valor, Detail detail) {
		return valor;
	}

	public String obtainValue(String valor, Detail detail) {
		return valor;
	}

}
