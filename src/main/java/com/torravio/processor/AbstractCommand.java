package com.torravio.processor;

import com.torravio.dto.management.Detail;

import java.io.Serializable;

/**
 * Command that handles the whole request itself.
 */
public abstract class AbstractCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract Detail executeCommand(Detail detail) throws Exception;
}
