/*
 * Composite primary key of TNOTIFICATIONUSER made of company number, user code and notification
 * timestamp. It is Serializable and compares by value through equals and hashCode, and both of
 * those use all three fields.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TnotificationuserKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cusuario;
    private Timestamp fnotificacion;

    public TnotificationuserKey() {
    }

    /**
     * Fills all three key columns at once, so a full key can be built in one step.
     */
    public TnotificationuserKey(Integer cpersona_compania, String cusuario, Timestamp fnotificacion) {
        this.cpersona_compania = cpersona_compania;
        this.cusuario = cusuario;
        this.fnotificacion = fnotificacion;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public Timestamp getFnotificacion() {
        return fnotificacion;
    }

    public void setFnotificacion(Timestamp fnotificacion) {
        this.fnotificacion = fnotificacion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TnotificationuserKey)) {
            return false;
        }
        TnotificationuserKey k = (TnotificationuserKey) o;
        // Objects.equals lets a null field match only another null; two timestamps equal to the
        // millisecond but differing in nanoseconds do not match, because Timestamp.equals compares
        // nanos too.
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(cusuario, k.cusuario)
                && Objects.equals(fnotificacion, k.fnotificacion);
    }

    @Override
    public int hashCode() {
        // Objects.hash weighs the same fields in a fixed order, so it stays consistent with
        // equals.
        return Objects.hash(cpersona_compania, cusuario, fnotificacion);
    }
}
