/*
 * Maps rows of TAUTHORIZES keyed by cusuario and fhasta, with three string columns,
 * autorizacionfinal, negacionfinal and criterioseleccion, that can be read but not set through
 * this class.
 */
package com.torravio.hb.persistence.authorization;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TAUTHORIZES")
public class Tauthorizes {

    @EmbeddedId
    private TauthorizesKey pk;

    private String autorizacionfinal;
    private String negacionfinal;
    private String criterioseleccion;

    public Tauthorizes() {
    }

    public TauthorizesKey getPk() {
        return pk;
    }

    public void setPk(TauthorizesKey pk) {
        this.pk = pk;
    }

    public String getAutorizacionfinal() {
        return autorizacionfinal;
    }

    public String getNegacionfinal() {
        return negacionfinal;
    }

    public String getCriterioseleccion() {
        return criterioseleccion;
    }
}
