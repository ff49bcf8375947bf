/*
 * Maps rows of TWORKFLOWAUTHORIZATION identified by TworkflowauthorizationKey, with
 * csubsistema_flow, ctransaccion_flow and versiontransaccion_flow columns that have no accessors
 * in this class.
 */
package com.torravio.hb.persistence.authorization;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TWORKFLOWAUTHORIZATION")
public class Tworkflowauthorization {

    @EmbeddedId
    private TworkflowauthorizationKey pk;

    private String csubsistema_flow;
    private String ctransaccion_flow;
    private String versiontransaccion_flow;

    public Tworkflowauthorization() {
    }

    public TworkflowauthorizationKey getPk() {
        return pk;
    }

    public void setPk(TworkflowauthorizationKey pk) {
        this.pk = pk;
    }
}
