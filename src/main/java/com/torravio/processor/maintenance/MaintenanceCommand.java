/*
 * Base class for maintenance commands; RequestProcessorEmbedded calls executeNormal and passes the
 * returned Detail on to the next command.
 */
package com.torravio.processor.maintenance;

import com.torravio.dto.management.Detail;

import java.io.Serializable;

/**
 * Command of a maintenance (MAN) transaction.
 */
public abstract class MaintenanceCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract Detail executeNormal(Detail detail) throws Exception;

    public abstract Detail executeReverse(Detail detail) throws Exception;
}
