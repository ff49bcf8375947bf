/*
 * Maps TAUTHORIZATIONRULES rows keyed by creglaautorizacion and fhasta, with a descripcion column
 * filled through field access.
 */
package com.torravio.hb.persistence.rule;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TAUTHORIZATIONRULES")
public class Tauthorizationrules {

    @EmbeddedId
    private TauthorizationrulesKey pk;

    private String descripcion;

    public Tauthorizationrules() {
    }

    public TauthorizationrulesKey getPk() {
        return pk;
    }

    public void setPk(TauthorizationrulesKey pk) {
        this.pk = pk;
    }
}
