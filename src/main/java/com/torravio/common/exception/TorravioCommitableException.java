package com.torravio.common.exception;

/**
 * A TorravioException after which the request's transaction is still committed.
 */
public class TorravioCommitableException extends TorravioException {

    private static final long serialVersionUID = 1L;

    public TorravioCommitableException(String code, String message, Object... params) {
        super(code, message, params);
    }
}
