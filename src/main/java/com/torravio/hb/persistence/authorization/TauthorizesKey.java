/*
 * Composite key of TAUTHORIZES made of cusuario and the fhasta timestamp; keys are equal, and hash
 * alike, exactly when both parts are equal.
 */
package com.torravio.hb.persistence.authorization;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TauthorizesKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Timestamp fhasta;

    public TauthorizesKey() {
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
        // Null and other types are never equal; subclasses pass.
        if (!(o instanceof TauthorizesKey)) {
            return false;
        }
        TauthorizesKey k = (TauthorizesKey) o;
        // A null part matches only a null part in the other key.
        return Objects.equals(cusuario, k.cusuario)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cusuario, fhasta);
    }
}
