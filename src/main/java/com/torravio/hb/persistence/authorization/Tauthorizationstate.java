/*
 * Maps rows of TAUTHORIZATIONSTATE keyed by cestatusautorizacion and fhasta, exposing the
 * descripcion column for reading only, since this class gives it no setter.
 */
package com.torravio.hb.persistence.authorization;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TAUTHORIZATIONSTATE")
public class Tauthorizationstate {

    @EmbeddedId
    private TauthorizationstateKey pk;

    private String descripcion;

    public Tauthorizationstate() {
    }

    public TauthorizationstateKey getPk() {
        return pk;
    }

    public void setPk(TauthorizationstateKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
