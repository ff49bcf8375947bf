/*
 * Rule value source that reports whether a Detail field was modified. The address is resolved to a
 * Field, which counts as changed only if it is flagged changed and has a non-null old value.
 * obtainValue returns the result as "true" or "false".
 */
package com.torravio.authorizations.rules;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

public class EvaluateChangeField implements EvaluateValor {

	public String analizeValor(String valor, Detail detail) {
		return valor;
	}

	public String obtainValue(String valor, Detail detail) throws Exception {
		return evaluateChange(valor, detail).toString();
	}

	public Boolean evaluateChange(Object nameField, Detail detail) throws Exception  {
		Boolean exitChange=false;
		String nameFieldStr= (String)nameField;
		Field fieldchanged=(Field) detail.getValueByAddress(nameFieldStr);
		if ((fieldchanged.isChanged()) && (fieldchanged.getOldValue()!=null)) {
			exitChange=true;
		}
		return 	exitChange;			
	}
	
}
