/*
 * Composite key of TRANSACTIONID made of csubsistema, ctransaccion and versiontransaccion, the
 * same triple that a request carries in its subsystem, transaction and version attributes. Only a
 * no-argument constructor exists, so a lookup key is built through the three setters.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TransactionidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;

    public TransactionidKey() {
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TransactionidKey)) {
            return false;
        }
        TransactionidKey k = (TransactionidKey) o;
        // A partly null key matches only a key with the same nulls, and values are neither trimmed
        // nor normalised, so '01' and '1' differ.
        return Objects.equals(csubsistema, k.csubsistema)
                && Objects.equals(ctransaccion, k.ctransaccion)
                && Objects.equals(versiontransaccion, k.versiontransaccion);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion);
    }
}
