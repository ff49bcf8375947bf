/*
 * Four-part composite key, an Integer, two strings and a Timestamp, that JPA embeds as the id of
 * Texchangerate. It can be built whole with the four-argument constructor or part by part with
 * setters. equals and hashCode read the same four fields in the same order.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TexchangerateKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cmoneda;
    private String ctipocambio;
    private Timestamp fhasta;

    public TexchangerateKey() {
    }

    public TexchangerateKey(Integer cpersona_compania, String cmoneda, String ctipocambio, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.cmoneda = cmoneda;
        this.ctipocambio = ctipocambio;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public String getCtipocambio() {
        return ctipocambio;
    }

    public void setCtipocambio(String ctipocambio) {
        this.ctipocambio = ctipocambio;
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
        if (!(o instanceof TexchangerateKey)) {
            return false;
        }
        TexchangerateKey k = (TexchangerateKey) o;
        // Each part is compared with Objects.equals, so null matches only null; the instanceof
        // check rejects null and any other type before the casts.
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(cmoneda, k.cmoneda)
                && Objects.equals(ctipocambio, k.ctipocambio)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Objects.hash starts at 1 and, for each part, takes 31 times the running value plus the
        // part's hash, with 0 for null; a key with all four parts null therefore hashes to 923521.
        return Objects.hash(cpersona_compania, cmoneda, ctipocambio, fhasta);
    }
}
