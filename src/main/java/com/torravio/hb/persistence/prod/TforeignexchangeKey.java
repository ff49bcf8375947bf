/*
 * Composite key (cpersona_cliente, fhasta) for Tforeignexchange, so one cpersona_cliente may have
 * several rows told apart only by fhasta.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TforeignexchangeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_cliente;
    private Timestamp fhasta;

    public TforeignexchangeKey() {
    }

    public Integer getCpersona_cliente() {
        return cpersona_cliente;
    }

    public void setCpersona_cliente(Integer cpersona_cliente) {
        this.cpersona_cliente = cpersona_cliente;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Both parts must match null-safely. Anything that is not a TforeignexchangeKey, including
     * null, is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TforeignexchangeKey)) {
            return false;
        }
        TforeignexchangeKey k = (TforeignexchangeKey) o;
        return Objects.equals(cpersona_cliente, k.cpersona_cliente)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Stays consistent with equals. For example, cpersona_cliente 10 with a null fhasta hashes to
     * 1271, that is (31+10)*31.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona_cliente, fhasta);
    }
}
