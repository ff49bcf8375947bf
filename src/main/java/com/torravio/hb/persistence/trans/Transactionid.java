/*
 * Maps TRANSACTIONID, one row per subsystem, transaction and version with neither language nor
 * date in its key, and gives read access to its flag columns; the tests store '0' in both
 * REQUIEREAUTORIZACION and EJECUTAENAUTORIZACION for 04-0010-01.
 */
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TRANSACTIONID")
public class Transactionid {

    @EmbeddedId
    private TransactionidKey pk;

    private String requiereautorizacion;
    private String ejecutaenautorizacion;
    private String origendestino;

    public Transactionid() {
    }

    public TransactionidKey getPk() {
        return pk;
    }

    public void setPk(TransactionidKey pk) {
        this.pk = pk;
    }

    public String getRequiereautorizacion() {
        return requiereautorizacion;
    }

    public String getEjecutaenautorizacion() {
        return ejecutaenautorizacion;
    }

    public String getOrigendestino() {
        return origendestino;
    }
}
