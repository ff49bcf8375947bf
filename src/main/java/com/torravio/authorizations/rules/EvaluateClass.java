/*
 * Treats the command as a fully qualified class name. It creates a new AuthorizationClass instance
 * on every call and returns what that instance computes from the Detail.
 */
package com.torravio.authorizations.rules;

import com.torravio.dto.management.Detail;

public class EvaluateClass implements EvaluateValor {

	public String analizeValor(String valor, Detail detail) {
		return valor;
	}

	private static AuthorizationClass getAuthorizationClass(String className) throws Exception {
		return (AuthorizationClass)Class.forName(className).newInstance();
	}
	

	@Override
	public Object obtainValue(String className, Detail detail) throws Exception {
		AuthorizationClass InstanceClass=getAuthorizationClass(className);
		return InstanceClass.obtainValue(detail);
	}	
	
}
