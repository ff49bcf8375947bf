package com.torravio.authorizations.rules;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

public class EvaluateChangeField {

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
