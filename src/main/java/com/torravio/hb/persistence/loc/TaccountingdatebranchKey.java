/*
 * Three-part composite key, two Integers and a Timestamp, embedded by JPA as the id of
 * Taccountingdatebranch and filled through setters after the no-argument constructor; equals and
 * hashCode read all three parts.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TaccountingdatebranchKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Integer csucursal;
    private Timestamp fhasta;

    public TaccountingdatebranchKey() {
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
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
        if (!(o instanceof TaccountingdatebranchKey)) {
            return false;
        }
        TaccountingdatebranchKey k = (TaccountingdatebranchKey) o;
        // Integers are compared by value, not identity, so boxed values above 127 still match;
        // null matches only null.
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(csucursal, k.csucursal)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Example: cpersona_compania 1, csucursal 2 and fhasta null give ((31 + 1) * 31 + 2) * 31
        // = 30814.
        return Objects.hash(cpersona_compania, csucursal, fhasta);
    }
}
