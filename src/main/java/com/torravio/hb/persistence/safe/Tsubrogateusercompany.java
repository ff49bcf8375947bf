/*
 * Maps TSUBROGATEUSERCOMPANY, whose row holds nothing beyond its key, so the entity is only its
 * embedded pk.
 */
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUBROGATEUSERCOMPANY")
public class Tsubrogateusercompany {

    @EmbeddedId
    private TsubrogateusercompanyKey pk;

    public Tsubrogateusercompany() {
    }

    public TsubrogateusercompanyKey getPk() {
        return pk;
    }

    public void setPk(TsubrogateusercompanyKey pk) {
        this.pk = pk;
    }
}
