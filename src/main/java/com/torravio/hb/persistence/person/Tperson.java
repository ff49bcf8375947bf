/*
 * JPA entity on table TPERSON keyed by a TpersonKey, with nine string columns mapped by default
 * through field access. Only nombrelegal and cresidencia have getters, and neither has a setter,
 * so callers read them from loaded rows.
 */
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSON")
public class Tperson {

    @EmbeddedId
    private TpersonKey pk;

    private String nombrelegal;
    private String cresidencia;
    private String ctipopersona;
    private String cestatuspersona;
    private String ccategoriatrato;
    private String cactividad;
    private String ctipoidentificacion;
    private String identificacion;
    private String cpais;

    public Tperson() {
    }

    public TpersonKey getPk() {
        return pk;
    }

    public void setPk(TpersonKey pk) {
        this.pk = pk;
    }

    public String getCresidencia() {
        return cresidencia;
    }

    public String getNombrelegal() {
        return nombrelegal;
    }
}
