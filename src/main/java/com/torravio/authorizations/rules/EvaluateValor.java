/*
 * Contract for rule value sources: analizeValor prepares the command text from the Detail, and
 * obtainValue resolves it to a value.
 */
package com.torravio.authorizations.rules;

import com.torravio.dto.management.Detail;

public interface EvaluateValor {
	public String analizeValor(String comando, Detail detail) throws Exception;
	public Object obtainValue(String comando, Detail detail) throws Exception;
}
