/*
 * Binds the Detail to the thread when nothing is bound yet and begins a transaction when none is
 * active. It then runs each listed command in order, handing each one the Detail the previous one
 * returned, and commits and adds a default response at the end. An exception raised inside the try
 * becomes an error response instead of propagating.
 */
package com.torravio.processor;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.query.QueryCommand;

/**
 * Runs, in this process, the commands that commands.properties lists for the transaction of a
 * request (key subsystem + transaction + version). It owns the transaction of the session only when
 * none is active; nested calls leave it to their caller.
 */
public class RequestProcessorEmbedded {

    private Detail detail;

    public RequestProcessorEmbedded(Detail pDetail) {
        detail = pDetail;
    }

    public Detail process() throws Exception {
        // Only the outermost call binds the request, and only that call clears the binding in
        // finally.
        boolean bound = RequestData.getDetail() == null;
        if (bound) {
            RequestData.setSession(detail);
        }
        boolean owner = !Helper.getSession().getTransaction().isActive();
        try {
            if (owner) {
                Helper.beginTransaction();
            }
            // Clears any response the Detail brought in, so the default at the end is added only
            // when no command set one.
            detail.setResponse(null);
            // For example, subsystem "04", transaction "0010" and version "01" give the key
            // "04001001".
            String key = detail.getSubsystem() + detail.getTransaction() + detail.getVersion();
            String commands = PropertiesHandler.getConfig("commands").getString(key);
            if (commands == null) {
                throw new TorravioException("PRO001", "TRANSACCION {0} NO DEFINIDA", key);
            }
            for (String name : commands.split(",")) {
                // Each class needs an accessible no-argument constructor; a class of none of the
                // three command types fails the last cast in execute and ends as an error
                // response.
                detail = execute(Class.forName(name.trim()).getDeclaredConstructor().newInstance());
            }
            if (owner) {
                Helper.commitTransaction();
            }
            if (detail.getResponse() == null) {
                detail.setResponse(new GeneralResponse("0", "TRANSACCION REALIZADA CORRECTAMENTE"));
            }
        } catch (Exception e) {
            // A commitable exception keeps the work done so far and any other rolls it back; a
            // nested call leaves both to its owner.
            if (owner && Helper.getSession().getTransaction().isActive()) {
                if (e instanceof TorravioCommitableException) {
                    Helper.commitTransaction();
                } else {
                    Helper.rollbackTransaction();
                }
            }
            detail.setResponse(new ExceptionHandler(e, detail.getLanguage()).manage());
        } finally {
            if (bound) {
                RequestData.clear();
            }
        }
        return detail;
    }

    private Detail execute(Object command) throws Exception {
        if (command instanceof AbstractCommand) {
            return ((AbstractCommand) command).executeCommand(detail);
        }
        if (command instanceof MaintenanceCommand) {
            return ((MaintenanceCommand) command).executeNormal(detail);
        }
        return ((QueryCommand) command).execute(detail);
    }
}
