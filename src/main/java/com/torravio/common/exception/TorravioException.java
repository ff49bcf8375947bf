/*
 * Unchecked business error carrying a code and parameters that getMessage substitutes into the
 * stored text. The cause constructor without parameters passes an empty array, so its message
 * comes back unchanged.
 */
package com.torravio.common.exception;

/**
 * Business error: a code and a message whose {0}, {1}... are filled from the parameters.
 */
public class TorravioException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final Object[] params;

    public TorravioException(String code, String message, Object... params) {
        super(message);
        this.code = code;
        this.params = params;
    }

    public TorravioException(String code, String message, Throwable cause) {
        this(code, message, cause, new Object[0]);
    }

    public TorravioException(String code, String message, Throwable cause, Object... params) {
        super(message, cause);
        this.code = code;
        this.params = params;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (message != null && params != null) {
            for (int i = 0; i < params.length; i++) {
                // Plain text replacement, not MessageFormat: with parameters 5 and X, "limit {0}
                // for {1}" gives "limit 5 for X", and a null parameter prints as null.
                message = message.replace("{" + i + "}", String.valueOf(params[i]));
            }
        }
        return message;
    }
}
