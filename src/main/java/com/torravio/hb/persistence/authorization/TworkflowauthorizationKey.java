/*
 * Holds a four-part composite key, three strings and a Timestamp, that JPA can embed in an entity.
 * It is filled through setters after the no-argument constructor. equals and hashCode both read
 * all four fields, so keys with the same values match in hash-based maps and sets.
 */
package com.torravio.hb.persistence.authorization;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TworkflowauthorizationKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Timestamp fhasta;

    /**
     * JPA builds embeddables through this no-argument constructor and then sets the fields;
     * callers likewise fill each part with the setters.
     */
    public TworkflowauthorizationKey() {
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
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
        if (!(o instanceof TworkflowauthorizationKey)) {
            return false;
        }
        TworkflowauthorizationKey k = (TworkflowauthorizationKey) o;
        // Objects.equals treats two null parts as equal, and Timestamp equality includes
        // nanoseconds, so times that differ only below the millisecond do not match.
        return Objects.equals(csubsistema, k.csubsistema)
                && Objects.equals(ctransaccion, k.ctransaccion)
                && Objects.equals(versiontransaccion, k.versiontransaccion)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion, fhasta);
    }
}
