/*
 * JPA entity on table TBULLETINPERSON whose only state is its embedded TbulletinpersonKey, so the
 * key alone identifies a row.
 */
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TBULLETINPERSON")
public class Tbulletinperson {

    @EmbeddedId
    private TbulletinpersonKey pk;

    public Tbulletinperson() {
    }

    public TbulletinpersonKey getPk() {
        return pk;
    }

    public void setPk(TbulletinpersonKey pk) {
        this.pk = pk;
    }
}
