/*
 * Maps each rule value type code to an EvaluateValor implementation, creating a fresh instance by
 * reflection on each getEvaluateValor call.
 */
package com.torravio.authorizations.rules;

public enum ValueTypes {

	SQL("com.torravio.authorizations.rules.EvaluateQuery"),
	FIJ("com.torravio.authorizations.rules.EvaluateConstant"),
	VAR("com.torravio.authorizations.rules.EvaluateVariable"),
	NOM("com.torravio.authorizations.rules.EvaluateChangeField"),
	CLA("com.torravio.authorizations.rules.EvaluateClass");

	private String className;

	ValueTypes(String pclassName) {
		this.className = pclassName;
	}

	public EvaluateValor getEvaluateValor() throws Exception {
		// Needs an accessible no-argument constructor; otherwise reflection throws.
		return (EvaluateValor) Class.forName(this.className).newInstance();
	}

}
