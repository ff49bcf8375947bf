/*
 * Maps each kind of request to the code sent in its type attribute, for example MAN for
 * maintenance.
 */
package com.torravio.processor;

/**
 * Message types of a request.
 */
public enum RequestTypes {

    MAINTENANCE("MAN"),
    QUERY("CON");

    private final String type;

    RequestTypes(String pType) {
        this.type = pType;
    }

    public String getType() {
        return type;
    }
}
