/*
 * Builds a GeneralResponse from any exception: the first TorravioException in the cause chain
 * supplies code and user message, otherwise the generic code is used with the exception's message,
 * and in both cases the exception's own text and full stack trace are attached.
 */
package com.torravio.common.exception;

import com.torravio.dto.GeneralResponse;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an exception into the response of a request.
 */
public class ExceptionHandler {

    public static final String GENERIC_CODE = "GEN999";

    private final Exception exception;

    public ExceptionHandler(Exception exception, String language) {
        this.exception = exception;
    }

    /** Code and message of the TorravioException found in the causes, or a generic code. */
    public GeneralResponse manage() {
        Throwable cause = exception;
        // The walk starts at the exception itself, so a business error wrapped inside another
        // exception still yields its own code.
        while (cause != null && !(cause instanceof TorravioException)) {
            cause = cause.getCause();
        }
        GeneralResponse response;
        if (cause != null) {
            response = new GeneralResponse(((TorravioException) cause).getCode(), cause.getMessage());
        } else {
            String message = exception.getMessage();
            response = new GeneralResponse(GENERIC_CODE, message != null ? message : exception.toString());
        }
        response.setTechnicalMessage(exception.toString());
        StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        response.setStackTrace(trace.toString());
        return response;
    }
}
