/*
 * Composite key of TUSERSESION with the same two fields and the same value equality as TuserKey.
 * Because equals checks instanceof, a TuserKey never equals a TusersesionKey, even with identical
 * values.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TusersesionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Timestamp fhasta;

    public TusersesionKey() {
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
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
        if (!(o instanceof TusersesionKey)) {
            return false;
        }
        TusersesionKey k = (TusersesionKey) o;
        // The Timestamp is compared down to nanoseconds, so a key rebuilt from a value cut to
        // milliseconds may not match.
        return Objects.equals(cusuario, k.cusuario)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cusuario, fhasta);
    }
}
