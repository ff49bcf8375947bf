/*
 * JPA entity on table TCOUNTRY keyed by a TcountryKey, with one more column, nacionalidad, mapped
 * by default.
 */
package com.torravio.hb.persistence.loc;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCOUNTRY")
public class Tcountry {

    @EmbeddedId
    private TcountryKey pk;

    private String nacionalidad;

    public Tcountry() {
    }

    public TcountryKey getPk() {
        return pk;
    }

    public void setPk(TcountryKey pk) {
        this.pk = pk;
    }
}
