/*
 * Composite key of TSUBROGATEUSERCOMPANY made of cusuario, cusuario_subrogado and fhasta. It has
 * only a no-argument constructor, so callers set each field through its setter; equality and
 * hashing both cover all three fields.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TsubrogateusercompanyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private String cusuario_subrogado;
    private Timestamp fhasta;

    public TsubrogateusercompanyKey() {
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public String getCusuario_subrogado() {
        return cusuario_subrogado;
    }

    public void setCusuario_subrogado(String cusuario_subrogado) {
        this.cusuario_subrogado = cusuario_subrogado;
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
        if (!(o instanceof TsubrogateusercompanyKey)) {
            return false;
        }
        TsubrogateusercompanyKey k = (TsubrogateusercompanyKey) o;
        // Every field must match; a key with a field left null equals only a key with that same
        // field null.
        return Objects.equals(cusuario, k.cusuario)
                && Objects.equals(cusuario_subrogado, k.cusuario_subrogado)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // With all three fields null this yields 31*(31*(31*1+0)+0)+0 = 29791.
        return Objects.hash(cusuario, cusuario_subrogado, fhasta);
    }
}
