/*
 * JPA entity on table TOFFICE keyed by a TofficeKey; its nombre column is exposed only through a
 * getter, so its value comes from loaded rows.
 */
package com.torravio.hb.persistence.loc;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TOFFICE")
public class Toffice {

    @EmbeddedId
    private TofficeKey pk;

    private String nombre;

    public Toffice() {
    }

    public TofficeKey getPk() {
        return pk;
    }

    public void setPk(TofficeKey pk) {
        this.pk = pk;
    }

    public String getNombre() {
        return nombre;
    }
}
