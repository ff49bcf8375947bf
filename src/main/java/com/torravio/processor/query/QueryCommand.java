/*
 * Base class for query commands; RequestProcessorEmbedded calls execute for any listed command of
 * neither other type.
 */
package com.torravio.processor.query;

import com.torravio.dto.management.Detail;

import java.io.Serializable;

/**
 * Command of a query (CON) transaction.
 */
public abstract class QueryCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract Detail execute(Detail detail) throws Exception;
}
