/*
 * Two-part composite key, a string and a Timestamp, embedded by JPA as the id of
 * Tbasenegativeperson and filled through setters after the no-argument constructor; equals and
 * hashCode both use the two parts.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TbasenegativepersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String identificacion;
    private Timestamp fhasta;

    public TbasenegativepersonKey() {
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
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
        if (!(o instanceof TbasenegativepersonKey)) {
            return false;
        }
        TbasenegativepersonKey k = (TbasenegativepersonKey) o;
        // identificacion compares by exact content, so extra spaces or a different case give a
        // distinct key; null matches only null.
        return Objects.equals(identificacion, k.identificacion)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identificacion, fhasta);
    }
}
