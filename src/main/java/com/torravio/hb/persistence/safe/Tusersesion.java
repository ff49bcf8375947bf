/*
 * Maps TUSERSESION, keyed by user code and fhasta; the cterminal column can be read but has no
 * setter here.
 */
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSERSESION")
public class Tusersesion {

    @EmbeddedId
    private TusersesionKey pk;

    private String cterminal;

    public Tusersesion() {
    }

    public TusersesionKey getPk() {
        return pk;
    }

    public void setPk(TusersesionKey pk) {
        this.pk = pk;
    }

    public String getCterminal() {
        return cterminal;
    }
}
