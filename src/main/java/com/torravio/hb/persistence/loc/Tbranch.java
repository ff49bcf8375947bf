/*
 * JPA entity on table TBRANCH keyed by a TbranchKey; its nombre column is exposed only through a
 * getter, so its value comes from loaded rows.
 */
package com.torravio.hb.persistence.loc;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TBRANCH")
public class Tbranch {

    @EmbeddedId
    private TbranchKey pk;

    private String nombre;

    public Tbranch() {
    }

    public TbranchKey getPk() {
        return pk;
    }

    public void setPk(TbranchKey pk) {
        this.pk = pk;
    }

    public String getNombre() {
        return nombre;
    }
}
