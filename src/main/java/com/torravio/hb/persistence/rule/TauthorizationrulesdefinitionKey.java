/*
 * Composite key for Tauthorizationrulesdefinition. With creglaautorizacion and fhasta fixed,
 * sdefinicion separates several definition rows under one rule; for example, rule 4 with
 * sdefinicion 1 and 2 gives two distinct keys.
 */
package com.torravio.hb.persistence.rule;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TauthorizationrulesdefinitionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer creglaautorizacion;
    private Integer sdefinicion;
    private Timestamp fhasta;

    public TauthorizationrulesdefinitionKey() {
    }

    public Integer getCreglaautorizacion() {
        return creglaautorizacion;
    }

    public void setCreglaautorizacion(Integer creglaautorizacion) {
        this.creglaautorizacion = creglaautorizacion;
    }

    public Integer getSdefinicion() {
        return sdefinicion;
    }

    public void setSdefinicion(Integer sdefinicion) {
        this.sdefinicion = sdefinicion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Compares all three parts null-safely in the order creglaautorizacion, sdefinicion, fhasta,
     * stopping at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TauthorizationrulesdefinitionKey)) {
            return false;
        }
        TauthorizationrulesdefinitionKey k = (TauthorizationrulesdefinitionKey) o;
        return Objects.equals(creglaautorizacion, k.creglaautorizacion)
                && Objects.equals(sdefinicion, k.sdefinicion)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Mixes the same three fields as equals. For example, creglaautorizacion 4 with the other two
     * null hashes to 33635, that is ((31+4)*31)*31.
     */
    @Override
    public int hashCode() {
        return Objects.hash(creglaautorizacion, sdefinicion, fhasta);
    }
}
