/*
 * Maps TQUALIFICATIONPERSON rows, keyed by TqualificationpersonKey, each carrying two String
 * values that Java code only reads.
 */
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TQUALIFICATIONPERSON")
public class Tqualificationperson {

    @EmbeddedId
    private TqualificationpersonKey pk;

    private String calificacionbanco;
    private String calificacioncomercial;

    public Tqualificationperson() {
    }

    public TqualificationpersonKey getPk() {
        return pk;
    }

    public void setPk(TqualificationpersonKey pk) {
        this.pk = pk;
    }

    public String getCalificacionbanco() {
        return calificacionbanco;
    }

    public String getCalificacioncomercial() {
        return calificacioncomercial;
    }
}
