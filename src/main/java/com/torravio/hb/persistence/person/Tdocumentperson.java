/*
 * JPA entity on table TDOCUMENTPERSON keyed by a TdocumentpersonKey, with an Integer column,
 * ctipodocumentopersona, mapped by default and left null when the column holds null.
 */
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDOCUMENTPERSON")
public class Tdocumentperson {

    @EmbeddedId
    private TdocumentpersonKey pk;

    private Integer ctipodocumentopersona;

    public Tdocumentperson() {
    }

    public TdocumentpersonKey getPk() {
        return pk;
    }

    public void setPk(TdocumentpersonKey pk) {
        this.pk = pk;
    }
}
