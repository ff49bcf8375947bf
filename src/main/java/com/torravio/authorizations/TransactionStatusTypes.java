/*
 * Three-letter status codes stored on authorization rows and in the ESTATUS field. The
 * *_NO_DEFINITIVO values record partial, non-final decisions.
 */
package com.torravio.authorizations;

public enum TransactionStatusTypes {

    AUTORIZADO ("AUT"),
    NEGADO ("NEG"),
    SOLICITADO ("SOL"),
    EJECUTADO ("EJE"),
    ERROR_EJECUCION ("EEJ"),
    INGRESADO ("ING"),
    AUTORIZADO_NO_DEFINITIVO ("AND"),
    NEGADO_NO_DEFINITIVO ("NND"),
    MANTENIMIENTO ("MAN"),
    PREAUTORIZACION ("PRE");
    
    private String status;

    TransactionStatusTypes(String pStatus) {
        this.status = pStatus;
    }

    public String getStatus() throws Exception {
        return status;
    }
}
