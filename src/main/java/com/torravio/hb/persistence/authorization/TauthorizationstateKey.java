/*
 * Composite key of TAUTHORIZATIONSTATE built from cestatusautorizacion and the fhasta timestamp;
 * equals and hashCode both use exactly these two parts.
 */
package com.torravio.hb.persistence.authorization;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TauthorizationstateKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cestatusautorizacion;
    private Timestamp fhasta;

    public TauthorizationstateKey() {
    }

    public String getCestatusautorizacion() {
        return cestatusautorizacion;
    }

    public void setCestatusautorizacion(String cestatusautorizacion) {
        this.cestatusautorizacion = cestatusautorizacion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TauthorizationstateKey)) {
            return false;
        }
        TauthorizationstateKey k = (TauthorizationstateKey) o;
        // Null-safe comparison: two keys with the same code and both timestamps null are equal,
        // while timestamps that differ only in nanoseconds are not.
        return Objects.equals(cestatusautorizacion, k.cestatusautorizacion)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Uses the same two parts as equals, so equal keys always hash alike.
        return Objects.hash(cestatusautorizacion, fhasta);
    }
}
