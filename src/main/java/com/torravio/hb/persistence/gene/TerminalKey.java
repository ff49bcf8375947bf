/*
 * Two-part composite key, a string and a Timestamp, embedded by JPA as the id of Terminal and
 * filled through setters after the no-argument constructor; equals and hashCode both use exactly
 * these two parts.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TerminalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cterminal;
    private Timestamp fhasta;

    public TerminalKey() {
    }

    public String getCterminal() {
        return cterminal;
    }

    public void setCterminal(String cterminal) {
        this.cterminal = cterminal;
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
        if (!(o instanceof TerminalKey)) {
            return false;
        }
        TerminalKey k = (TerminalKey) o;
        return Objects.equals(cterminal, k.cterminal)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // With both parts null the hash is 31 * (31 * 1 + 0) + 0 = 961.
        return Objects.hash(cterminal, fhasta);
    }
}
