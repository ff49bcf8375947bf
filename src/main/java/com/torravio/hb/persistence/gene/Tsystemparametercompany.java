/*
 * JPA entity on table TSYSTEMPARAMETERCOMPANY keyed by a TsystemparametercompanyKey; its single
 * text value, valortexto, has a getter but no setter, so it is read from stored rows.
 */
package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSYSTEMPARAMETERCOMPANY")
public class Tsystemparametercompany {

    @EmbeddedId
    private TsystemparametercompanyKey pk;

    private String valortexto;

    public Tsystemparametercompany() {
    }

    public TsystemparametercompanyKey getPk() {
        return pk;
    }

    public void setPk(TsystemparametercompanyKey pk) {
        this.pk = pk;
    }

    public String getValortexto() {
        return valortexto;
    }
}
