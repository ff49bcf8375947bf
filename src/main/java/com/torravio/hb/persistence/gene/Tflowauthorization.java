/*
 * JPA entity on table TFLOWAUTHORIZATION keyed by a TflowauthorizationKey, with a getter and a
 * setter for every column so callers can both read and write rows. Columns map by field access
 * because the id annotation sits on a field.
 */
package com.torravio.hb.persistence.gene;

import java.sql.Clob;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "TFLOWAUTHORIZATION")
public class Tflowauthorization {

    @EmbeddedId
    private TflowauthorizationKey pk;

    private String nombreinstancia;
    /**
     * csubsistema, ctransaccion and versiontransaccion are plain columns here, not key parts; the
     * key holds only the user string and the Long.
     */
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private String motivo;
    /**
     * Kept as an Integer so a missing value stays null instead of becoming 0.
     */
    private Integer creglabpm;
    @Lob
    private Clob detalle;
    private String estatus;

    public Tflowauthorization() {
    }

    public TflowauthorizationKey getPk() {
        return pk;
    }

    public void setPk(TflowauthorizationKey pk) {
        this.pk = pk;
    }

    public String getNombreinstancia() {
        return nombreinstancia;
    }

    public void setNombreinstancia(String nombreinstancia) {
        this.nombreinstancia = nombreinstancia;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public Integer getCreglabpm() {
        return creglabpm;
    }

    public void setCreglabpm(Integer creglabpm) {
        this.creglabpm = creglabpm;
    }

    public Clob getDetalle() {
        return detalle;
    }

    public void setDetalle(Clob detalle) {
        this.detalle = detalle;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }
}
