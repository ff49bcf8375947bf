/*
 * Stored codes for whether an approved transaction runs automatically: "1" runs it, "0" does not.
 */
package com.torravio.authorizations;

public enum TransRequiredAuthorizationTypes {

	EJECUCION_AUTOMATICA("1"),
	NO_EJECUCION_AUTOMATICA("0");

    private String status;

    TransRequiredAuthorizationTypes(String pStatus) {
		this.status = pStatus;
    }

    public String getStatus() throws Exception {
        return status;
    }
}
