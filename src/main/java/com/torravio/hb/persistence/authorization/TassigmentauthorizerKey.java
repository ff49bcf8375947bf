/*
 * Composite key of TASSIGMENTAUTHORIZER made of cusuario, csubsistema, ctransaccion,
 * versiontransaccion and the fhasta timestamp. Equality and hashing both cover all five parts, so
 * keys that differ in any one part, version included, name different rows.
 */
package com.torravio.hb.persistence.authorization;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TassigmentauthorizerKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private String csubsistema;
    private String ctransaccion;
    /**
     * Held as a string, so "1" and "01" make different keys.
     */
    private String versiontransaccion;
    private Timestamp fhasta;

    public TassigmentauthorizerKey() {
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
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
        // Any other type, or null, is never equal; subclasses pass this check.
        if (!(o instanceof TassigmentauthorizerKey)) {
            return false;
        }
        TassigmentauthorizerKey k = (TassigmentauthorizerKey) o;
        // Each part is compared null-safe, so two keys that both leave the same part null still
        // match on that part.
        return Objects.equals(cusuario, k.cusuario)
                && Objects.equals(csubsistema, k.csubsistema)
                && Objects.equals(ctransaccion, k.ctransaccion)
                && Objects.equals(versiontransaccion, k.versiontransaccion)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same five parts that equals compares, so equal keys always give the same
        // hash.
        return Objects.hash(cusuario, csubsistema, ctransaccion, versiontransaccion, fhasta);
    }
}
