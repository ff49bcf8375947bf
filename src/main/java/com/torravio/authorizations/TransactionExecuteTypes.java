/*
 * Stored codes for a transaction's daily-authorization setting, "1" or "0", compared in
 * AutomaticExecuteTransaction.
 */
package com.torravio.authorizations;

public enum TransactionExecuteTypes {

	AUTORIZACION_DIARIA("1"),
	NO_AUTORIZACION_DIARIA("0");

    private String status;

    TransactionExecuteTypes(String pStatus) {
		this.status = pStatus;
    }

    public String getStatus() throws Exception {
        return status;
    }
}
