/*
 * Maps TRANSACTION: a description keyed by cidioma, subsystem, transaction, version and fhasta;
 * the tests insert 'Retiro' for ES 04-0010-01.
 */
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TRANSACTION")
public class Transaction {

    @EmbeddedId
    private TransactionKey pk;

    private String descripcion;

    public Transaction() {
    }

    public TransactionKey getPk() {
        return pk;
    }

    public void setPk(TransactionKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
