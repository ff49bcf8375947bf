/*
 * JPA entity on table TADDRESSPERSON keyed by a TaddresspersonKey, with two string columns,
 * ctipodireccion and direccion, mapped by default through field access.
 */
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TADDRESSPERSON")
public class Taddressperson {

    @EmbeddedId
    private TaddresspersonKey pk;

    private String ctipodireccion;
    private String direccion;

    public Taddressperson() {
    }

    public TaddresspersonKey getPk() {
        return pk;
    }

    public void setPk(TaddresspersonKey pk) {
        this.pk = pk;
    }
}
