/*
 * Maps TDOCUMENTREQUIRED rows whose only persistent state is the six-part TdocumentrequiredKey, so
 * everything about a row lives in its key columns.
 */
package com.torravio.hb.persistence.prod;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDOCUMENTREQUIRED")
public class Tdocumentrequired {

    @EmbeddedId
    private TdocumentrequiredKey pk;

    public Tdocumentrequired() {
    }

    public TdocumentrequiredKey getPk() {
        return pk;
    }

    public void setPk(TdocumentrequiredKey pk) {
        this.pk = pk;
    }
}
