/*
 * Maps TAUTHORIZATIONRULESTRANSACTION rows keyed by csubsistema, ctransaccion, versiontransaccion,
 * creglaautorizacion and fhasta, with two String columns of which only requiereautorizacion has a
 * getter.
 */
package com.torravio.hb.persistence.rule;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TAUTHORIZATIONRULESTRANSACTION")
public class Tauthorizationrulestransaction {

    @EmbeddedId
    private TauthorizationrulestransactionKey pk;

    private String requiereautorizacion;
    /**
     * This field is a String, unlike the Integer creglaautorizacion in the key, so comparing the
     * two needs a conversion.
     */
    private String creglaautorizacion_previa;

    public Tauthorizationrulestransaction() {
    }

    public TauthorizationrulestransactionKey getPk() {
        return pk;
    }

    public void setPk(TauthorizationrulestransactionKey pk) {
        this.pk = pk;
    }

    public String getRequiereautorizacion() {
        return requiereautorizacion;
    }
}
