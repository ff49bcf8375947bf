/*
 * Enumerates authorization outcomes, each carrying an integer event code from 3 for authorize down
 * to 0 for no event.
 */
package com.torravio.authorizations.types;

public enum AuthorizationsTypes {
    AUTORIZACION(3), NEGACION(2), NOTIFICACION(1), WITHOUTEVENT(0);
    private Integer event;

    AuthorizationsTypes(Integer pevent) {
        this.event = pevent;
    }

    public Integer getEvent() throws Exception {
        return this.event;
    }
}
 
/*
 * @{ flujo:00 0:Ninguna 1:Notificacion 2:Negar 3:Autorizar @}
 */
