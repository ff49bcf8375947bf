/*
 * Maps TUSER: a key of user code and fhasta, plus the cpersona column, which has a getter but no
 * setter here.
 */
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSER")
public class Tuser {

    @EmbeddedId
    private TuserKey pk;

    private Integer cpersona;

    public Tuser() {
    }

    public TuserKey getPk() {
        return pk;
    }

    public void setPk(TuserKey pk) {
        this.pk = pk;
    }

    public Integer getCpersona() {
        return cpersona;
    }
}
