/*
 * JPA entity on table TBASENEGATIVEPERSON whose only mapped state is its embedded
 * TbasenegativepersonKey, so the key alone identifies and describes a row.
 */
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TBASENEGATIVEPERSON")
public class Tbasenegativeperson {

    @EmbeddedId
    private TbasenegativepersonKey pk;

    public Tbasenegativeperson() {
    }

    public TbasenegativepersonKey getPk() {
        return pk;
    }

    public void setPk(TbasenegativepersonKey pk) {
        this.pk = pk;
    }
}
