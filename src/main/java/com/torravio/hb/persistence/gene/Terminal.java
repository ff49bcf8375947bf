/*
 * JPA entity on table TERMINAL keyed by a TerminalKey; its carea, coficina and csucursal columns
 * are exposed only through getters, so their values come from loaded rows.
 */
package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TERMINAL")
public class Terminal {

    @EmbeddedId
    private TerminalKey pk;

    private String carea;
    private Integer coficina;
    private Integer csucursal;

    public Terminal() {
    }

    public TerminalKey getPk() {
        return pk;
    }

    public void setPk(TerminalKey pk) {
        this.pk = pk;
    }

    public String getCarea() {
        return carea;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public Integer getCsucursal() {
        return csucursal;
    }
}
