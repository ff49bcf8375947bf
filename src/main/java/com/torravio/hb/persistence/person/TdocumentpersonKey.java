/*
 * Three-part composite key, two Integers and a Timestamp, embedded by JPA as the id of
 * Tdocumentperson and filled through setters after the no-argument constructor; equals and
 * hashCode read the same three parts.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TdocumentpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer sdocumento;
    private Timestamp fhasta;

    public TdocumentpersonKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getSdocumento() {
        return sdocumento;
    }

    public void setSdocumento(Integer sdocumento) {
        this.sdocumento = sdocumento;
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
        if (!(o instanceof TdocumentpersonKey)) {
            return false;
        }
        TdocumentpersonKey k = (TdocumentpersonKey) o;
        // Null parts match only null.
        return Objects.equals(cpersona, k.cpersona)
                && Objects.equals(sdocumento, k.sdocumento)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // For cpersona 3, sdocumento 1 and fhasta null the hash is ((31 + 3) * 31 + 1) * 31 =
        // 32705.
        return Objects.hash(cpersona, sdocumento, fhasta);
    }
}
