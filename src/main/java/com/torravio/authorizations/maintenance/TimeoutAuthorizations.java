/*
 * Runs as a batch maintenance command that fetches the transaction authorizations the helper
 * returns for timeout handling and passes each one to the helper's timeout check. Only the normal
 * direction does work; both directions return the incoming detail unchanged.
 */
package com.torravio.authorizations.maintenance;

import com.torravio.authorizations.helper.AuthorizationHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

/**
 * 
 * Clase que implementa un proceso de autorizaciones batch que verifica el tiempo de espera de las autorizaciones
 * pendientes
 * 
 */
@SuppressWarnings("unchecked")
public class TimeoutAuthorizations extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * @see com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio.dto.management.Detail)
     */
    public Detail executeNormal(Detail detail) throws Exception {

        List<Ttransactionauthorization> lttransaccionaut = AuthorizationHelper.getInstance()
        .obtainListTtransactionTimeout();

        // The check only skips an empty loop; the list itself must not be null, since isEmpty is
        // called on it directly.
        if (!lttransaccionaut.isEmpty()) {
            for (Ttransactionauthorization tauth : lttransaccionaut) {
                AuthorizationHelper.getInstance().verifyTimeOut(tauth);
            }
        }
        return detail;
    }

    /*
     * (non-Javadoc)
     * @see com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com.torravio.dto.management.Detail)
     */
    public Detail executeReverse(Detail detail) throws Exception {

        // Reversal has nothing to undo here, so the detail is returned as received.
        return detail;
    }

}
