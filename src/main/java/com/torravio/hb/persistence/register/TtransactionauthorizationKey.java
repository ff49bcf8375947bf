/*
 * Three-part composite key (numeromensaje, creglaautorizacion, fhasta) for
 * Ttransactionauthorization, so one numeromensaje can have several rows, one per
 * creglaautorizacion and fhasta pair. Its fields are mutable and feed hashCode, so a key must not
 * be changed while it is held in a hash-based collection or attached to a managed entity.
 */
package com.torravio.hb.persistence.register;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TtransactionauthorizationKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String numeromensaje;
    private Integer creglaautorizacion;
    private Timestamp fhasta;

    public TtransactionauthorizationKey() {
    }

    /**
     * Sets all three parts at once; null arguments are accepted and kept as given.
     */
    public TtransactionauthorizationKey(String numeromensaje, Integer creglaautorizacion, Timestamp fhasta) {
        this.numeromensaje = numeromensaje;
        this.creglaautorizacion = creglaautorizacion;
        this.fhasta = fhasta;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public Integer getCreglaautorizacion() {
        return creglaautorizacion;
    }

    public void setCreglaautorizacion(Integer creglaautorizacion) {
        this.creglaautorizacion = creglaautorizacion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * All three parts must match null-safely. For example, keys that share numeromensaje and
     * fhasta but have creglaautorizacion 1 and 2 are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TtransactionauthorizationKey)) {
            return false;
        }
        TtransactionauthorizationKey k = (TtransactionauthorizationKey) o;
        return Objects.equals(numeromensaje, k.numeromensaje)
                && Objects.equals(creglaautorizacion, k.creglaautorizacion)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Mixes the same three fields as equals; three nulls hash to 29791, which is 31 cubed.
     */
    @Override
    public int hashCode() {
        return Objects.hash(numeromensaje, creglaautorizacion, fhasta);
    }
}
