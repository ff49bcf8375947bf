/*
 * Maps rows of TACCOUNT, identified by ccuenta and fhasta held in TaccountKey; the other columns
 * have no accessors in this class.
 */
package com.torravio.hb.persistence.acco;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TACCOUNT")
public class Taccount {

    @EmbeddedId
    private TaccountKey pk;

    private Integer cpersona_cliente;
    private String ccondicionoperativa;
    private String cdestinofondos;
    private Integer nivelseguridad;

    public Taccount() {
    }

    public TaccountKey getPk() {
        return pk;
    }

    public void setPk(TaccountKey pk) {
        this.pk = pk;
    }
}
