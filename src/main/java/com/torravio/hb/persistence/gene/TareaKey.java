/*
 * Composite key of a string, an Integer, a string and a Timestamp, embedded by JPA as the id of
 * Tarea. It is built with the constructor or the setters, and equals and hashCode match keys over
 * all four fields.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TareaKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private Integer cpersona_compania;
    private String carea;
    private Timestamp fhasta;

    public TareaKey() {
    }

    /**
     * Argument order follows the field order, with cidioma first; swapping the two string
     * arguments still compiles but yields a different key.
     */
    public TareaKey(String cidioma, Integer cpersona_compania, String carea, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.cpersona_compania = cpersona_compania;
        this.carea = carea;
        this.fhasta = fhasta;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCarea() {
        return carea;
    }

    public void setCarea(String carea) {
        this.carea = carea;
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
        if (!(o instanceof TareaKey)) {
            return false;
        }
        TareaKey k = (TareaKey) o;
        return Objects.equals(cidioma, k.cidioma)
                && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(carea, k.carea)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Changing any part through a setter changes this hash, so a key should not be modified
        // while it sits in a hash-based set or map, or lookups will miss it.
        return Objects.hash(cidioma, cpersona_compania, carea, fhasta);
    }
}
