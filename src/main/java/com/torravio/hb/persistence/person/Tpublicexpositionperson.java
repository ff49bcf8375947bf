/*
 * Maps each row of TPUBLICEXPOSITIONPERSON to an entity whose only persistent state is its
 * composite key, so a row holds nothing beyond identificacion and fhasta.
 */
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPUBLICEXPOSITIONPERSON")
public class Tpublicexpositionperson {

    @EmbeddedId
    private TpublicexpositionpersonKey pk;

    public Tpublicexpositionperson() {
    }

    public TpublicexpositionpersonKey getPk() {
        return pk;
    }

    public void setPk(TpublicexpositionpersonKey pk) {
        this.pk = pk;
    }
}
