/*
 * Three-part composite key, two Integers and a Timestamp, embedded by JPA as the id of
 * Taddressperson and filled through setters after the no-argument constructor; equals and hashCode
 * both cover all three parts.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TaddresspersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sdireccion;
    private Timestamp fhasta;

    public TaddresspersonKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSdireccion() {
        return sdireccion;
    }

    public void setSdireccion(Integer sdireccion) {
        this.sdireccion = sdireccion;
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
        if (!(o instanceof TaddresspersonKey)) {
            return false;
        }
        TaddresspersonKey k = (TaddresspersonKey) o;
        // Two keys match only when cpersona, sdireccion and fhasta all match, so the same cpersona
        // with another sdireccion is a separate key.
        return Objects.equals(cpersona, k.cpersona)
                && Objects.equals(sdireccion, k.sdireccion)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // With all three parts null this is 29791.
        return Objects.hash(cpersona, sdireccion, fhasta);
    }
}
