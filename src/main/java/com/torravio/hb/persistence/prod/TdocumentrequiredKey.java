/*
 * Six-column composite key for Tdocumentrequired: four String codes, the Integer
 * ctipodocumentopersona and the Timestamp fhasta. A row is identified only by all six together, so
 * two rows may share every value except ctipodocumentopersona or fhasta.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TdocumentrequiredKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Adding a key column here means adding it to both equals and hashCode as well. Otherwise,
     * keys that differ only in that column would compare as equal.
     */
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String ctipopersona;
    private Integer ctipodocumentopersona;
    private Timestamp fhasta;

    public TdocumentrequiredKey() {
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCgrupoproducto() {
        return cgrupoproducto;
    }

    public void setCgrupoproducto(String cgrupoproducto) {
        this.cgrupoproducto = cgrupoproducto;
    }

    public String getCproducto() {
        return cproducto;
    }

    public void setCproducto(String cproducto) {
        this.cproducto = cproducto;
    }

    public String getCtipopersona() {
        return ctipopersona;
    }

    public void setCtipopersona(String ctipopersona) {
        this.ctipopersona = ctipopersona;
    }

    public Integer getCtipodocumentopersona() {
        return ctipodocumentopersona;
    }

    public void setCtipodocumentopersona(Integer ctipodocumentopersona) {
        this.ctipodocumentopersona = ctipodocumentopersona;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Stops at the first differing field, and all six must match null-safely. For example, a key
     * with a null cproducto equals another only if that key's cproducto is also null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TdocumentrequiredKey)) {
            return false;
        }
        TdocumentrequiredKey k = (TdocumentrequiredKey) o;
        return Objects.equals(csubsistema, k.csubsistema)
                && Objects.equals(cgrupoproducto, k.cgrupoproducto)
                && Objects.equals(cproducto, k.cproducto)
                && Objects.equals(ctipopersona, k.ctipopersona)
                && Objects.equals(ctipodocumentopersona, k.ctipodocumentopersona)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Combines the same six fields as equals, so keys that are equal there always share a hash.
     * With all six null, the result is 31 to the sixth power, 887503681.
     */
    @Override
    public int hashCode() {
        return Objects.hash(csubsistema, cgrupoproducto, cproducto, ctipopersona, ctipodocumentopersona, fhasta);
    }
}
