/*
 * Holds the outcome of a request: a result code, a message for the user, and the technical text
 * and stack trace that ExceptionHandler fills in. Detail writes and reads these four values as
 * attributes of its response element; the code is fixed at construction and has no setter.
 */
package com.torravio.dto;

public class GeneralResponse {

    private String code;
    private String userMessage;
    private String technicalMessage;
    private String stackTrace;

    public GeneralResponse(String code) {
        this.code = code;
    }

    public GeneralResponse(String code, String userMessage) {
        this.code = code;
        this.userMessage = userMessage;
    }

    public String getCode() {
        return code;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public String getTechnicalMessage() {
        return technicalMessage;
    }

    public void setTechnicalMessage(String technicalMessage) {
        this.technicalMessage = technicalMessage;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
