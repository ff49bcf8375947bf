/*
 * Maps rows of TASSIGMENTAUTHORIZER, where the whole row is the composite key in
 * TassigmentauthorizerKey and no other column is mapped.
 */
package com.torravio.hb.persistence.authorization;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TASSIGMENTAUTHORIZER")
public class Tassigmentauthorizer {

    @EmbeddedId
    private TassigmentauthorizerKey pk;


    public Tassigmentauthorizer() {
    }

    public TassigmentauthorizerKey getPk() {
        return pk;
    }

    public void setPk(TassigmentauthorizerKey pk) {
        this.pk = pk;
    }
}
