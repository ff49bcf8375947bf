/*
 * Maps TADDITIONALINFORMATIONNATURAL rows keyed by (cpersona, fhasta). The cpais_nacimiento column
 * is loaded through field access, since the @EmbeddedId on a field fixes that access type.
 */
package com.torravio.hb.persistence.person.natural;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TADDITIONALINFORMATIONNATURAL")
public class Tadditionalinformationnatural {

    @EmbeddedId
    private TadditionalinformationnaturalKey pk;

    private String cpais_nacimiento;

    public Tadditionalinformationnatural() {
    }

    public TadditionalinformationnaturalKey getPk() {
        return pk;
    }

    public void setPk(TadditionalinformationnaturalKey pk) {
        this.pk = pk;
    }
}
