/*
 * Maps TAUTHORIZATIONRULESDEFINITION rows. Each row is keyed by creglaautorizacion, sdefinicion
 * and fhasta and holds six String columns exposed through getters only, filled by the provider
 * through field access.
 */
package com.torravio.hb.persistence.rule;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TAUTHORIZATIONRULESDEFINITION")
public class Tauthorizationrulesdefinition {

    @EmbeddedId
    private TauthorizationrulesdefinitionKey pk;

    /**
     * All six values are plain Strings, so any typing or interpretation of values such as
     * valordesde and valorhacia happens in the code that reads them.
     */
    private String condicion;
    private String tipoevaluaciondesde;
    private String valordesde;
    private String resultadoevaluaciondesde;
    private String tipoevaluacionhacia;
    private String valorhacia;

    public Tauthorizationrulesdefinition() {
    }

    public TauthorizationrulesdefinitionKey getPk() {
        return pk;
    }

    public void setPk(TauthorizationrulesdefinitionKey pk) {
        this.pk = pk;
    }

    public String getCondicion() {
        return condicion;
    }

    public String getResultadoevaluaciondesde() {
        return resultadoevaluaciondesde;
    }

    public String getTipoevaluaciondesde() {
        return tipoevaluaciondesde;
    }

    public String getTipoevaluacionhacia() {
        return tipoevaluacionhacia;
    }

    public String getValordesde() {
        return valordesde;
    }

    public String getValorhacia() {
        return valorhacia;
    }
}
