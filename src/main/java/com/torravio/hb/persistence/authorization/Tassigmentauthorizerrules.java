/*
 * Maps rows of TASSIGMENTAUTHORIZERRULES, identified only by TassigmentauthorizerrulesKey with no
 * other mapped column.
 */
package com.torravio.hb.persistence.authorization;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TASSIGMENTAUTHORIZERRULES")
public class Tassigmentauthorizerrules {

    @EmbeddedId
    private TassigmentauthorizerrulesKey pk;


    public Tassigmentauthorizerrules() {
    }

    public TassigmentauthorizerrulesKey getPk() {
        return pk;
    }

    public void setPk(TassigmentauthorizerrulesKey pk) {
        this.pk = pk;
    }
}
