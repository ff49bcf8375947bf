/*
 * Composite key (crule, fhasta) for Trulesbpmdefinitions. Among the key classes here, only this
 * one and TtransactionauthorizationKey offer an all-fields constructor.
 */
package com.torravio.hb.persistence.rule;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TrulesbpmdefinitionsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer crule;
    private Timestamp fhasta;

    public TrulesbpmdefinitionsKey() {
    }

    /**
     * Sets both parts at once. The no-argument constructor stays because JPA instantiates
     * embeddables through it.
     */
    public TrulesbpmdefinitionsKey(Integer crule, Timestamp fhasta) {
        this.crule = crule;
        this.fhasta = fhasta;
    }

    public Integer getCrule() {
        return crule;
    }

    public void setCrule(Integer crule) {
        this.crule = crule;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Equal only for the same crule and fhasta, with nulls matching nulls; a null argument or any
     * other type yields false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrulesbpmdefinitionsKey)) {
            return false;
        }
        TrulesbpmdefinitionsKey k = (TrulesbpmdefinitionsKey) o;
        return Objects.equals(crule, k.crule)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Consistent with equals. For example, crule 2 with a null fhasta hashes to 1023, that is
     * (31+2)*31.
     */
    @Override
    public int hashCode() {
        return Objects.hash(crule, fhasta);
    }
}
