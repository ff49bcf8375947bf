/*
 * Maps TTRANSACTIONAUTHORIZATION rows, a wide record keyed by TtransactionauthorizationKey. The
 * eight-argument constructor fills the key and seven header fields; every other column stays null
 * until its setter runs, so code building a row must set each column it needs before persisting.
 * Most columns, 32 of 51, have a setter but no getter: they are written from Java and stored
 * through field access, because @EmbeddedId on a field makes the provider read and write fields
 * directly.
 */
package com.torravio.hb.persistence.register;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Timestamp;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "TTRANSACTIONAUTHORIZATION")
public class Ttransactionauthorization {

    @EmbeddedId
    private TtransactionauthorizationKey pk;

    /**
     * fdesde, fcontable and freal have no setters. After construction, only the eight-argument
     * constructor or a load from the table gives them values, while tipomensaje, sesion, mensaje
     * and cestatusautorizacion can still be changed.
     */
    private Timestamp fdesde;
    /**
     * Typed as java.sql.Date rather than Timestamp, so under the standard JDBC mapping it
     * corresponds to a SQL DATE column.
     */
    private Date fcontable;
    private Timestamp freal;
    private String tipomensaje;
    private String sesion;
    @Lob
    private Clob mensaje;
    private String cestatusautorizacion;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private String cusuario;
    private String cusuario_movimiento;
    private String cusuario_autoriza;
    private String cusuario_rechaza;
    private Integer crol_usuario;
    private String resultado;
    private String cresultado;
    private String observaciones;
    private String numeromensaje_proceso;
    private String cactividad;
    private String carea;
    private String ccalificacioncredito_banco;
    private String ccalificacioncredito_comercial;
    private String ccanal;
    private String ccategoriatrato;
    private String ccondicionoperativa;
    private String ccuenta;
    private String cdestinofondos;
    private String cestatuspersona;
    private String cmoneda_cuenta;
    private String cmoneda_movimiento;
    private Integer coficina_origen;
    /**
     * Declared with the same precision 19 and scale 6 as the identically named columns of
     * Tforeignexchange, so under schema generation both columns have the same shape and a value
     * copied between them keeps its six decimals.
     */
    @Column(precision = 19, scale = 6)
    private BigDecimal cotizacioncompra;
    @Column(precision = 19, scale = 6)
    private BigDecimal cotizacionventa;
    private String cpais_nacimiento;
    private Integer cpersona;
    private Integer cpersona_compania;
    private String cresidencia;
    /**
     * csolicitud is a Long while every other numeric identifier here is an Integer, so values
     * above 2147483647 fit only in this field.
     */
    private Long csolicitud;
    private Integer csucursal_origen;
    private String cterminal;
    private String ctipoidentificacion;
    private String ctipopersona;
    private String financiero;
    private String listanegra;
    private BigDecimal monto;
    private Integer nivelseguridad;
    private String numerodocumento;
    private Integer plazo;
    private Integer secuencia;
    private BigDecimal tasa;

    /**
     * No-argument constructor that JPA uses to instantiate rows on load; it leaves every field
     * null.
     */
    public Ttransactionauthorization() {
    }

    /**
     * Builds a row from its key and header values only. For example, monto and cpersona remain
     * null here even when cestatusautorizacion is given, until their setters are called.
     */
    public Ttransactionauthorization(TtransactionauthorizationKey pk, Timestamp fdesde, Date fcontable, Timestamp freal,
            String tipomensaje, String sesion, Clob mensaje, String cestatusautorizacion) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.fcontable = fcontable;
        this.freal = freal;
        this.tipomensaje = tipomensaje;
        this.sesion = sesion;
        this.mensaje = mensaje;
        this.cestatusautorizacion = cestatusautorizacion;
    }

    public TtransactionauthorizationKey getPk() {
        return pk;
    }

    public void setPk(TtransactionauthorizationKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public Timestamp getFreal() {
        return freal;
    }

    public void setTipomensaje(String tipomensaje) {
        this.tipomensaje = tipomensaje;
    }

    public void setSesion(String sesion) {
        this.sesion = sesion;
    }

    public Clob getMensaje() {
        return mensaje;
    }

    public void setMensaje(Clob mensaje) {
        this.mensaje = mensaje;
    }

    public String getCestatusautorizacion() {
        return cestatusautorizacion;
    }

    public void setCestatusautorizacion(String cestatusautorizacion) {
        this.cestatusautorizacion = cestatusautorizacion;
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

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public String getCusuario_movimiento() {
        return cusuario_movimiento;
    }

    public void setCusuario_movimiento(String cusuario_movimiento) {
        this.cusuario_movimiento = cusuario_movimiento;
    }

    public String getCusuario_autoriza() {
        return cusuario_autoriza;
    }

    public void setCusuario_autoriza(String cusuario_autoriza) {
        this.cusuario_autoriza = cusuario_autoriza;
    }

    public String getCusuario_rechaza() {
        return cusuario_rechaza;
    }

    public void setCusuario_rechaza(String cusuario_rechaza) {
        this.cusuario_rechaza = cusuario_rechaza;
    }

    public void setCrol_usuario(Integer crol_usuario) {
        this.crol_usuario = crol_usuario;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public void setCresultado(String cresultado) {
        this.cresultado = cresultado;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public void setNumeromensaje_proceso(String numeromensaje_proceso) {
        this.numeromensaje_proceso = numeromensaje_proceso;
    }

    public void setCactividad(String cactividad) {
        this.cactividad = cactividad;
    }

    public void setCarea(String carea) {
        this.carea = carea;
    }

    public void setCcalificacioncredito_banco(String ccalificacioncredito_banco) {
        this.ccalificacioncredito_banco = ccalificacioncredito_banco;
    }

    public void setCcalificacioncredito_comercial(String ccalificacioncredito_comercial) {
        this.ccalificacioncredito_comercial = ccalificacioncredito_comercial;
    }

    public void setCcanal(String ccanal) {
        this.ccanal = ccanal;
    }

    public void setCcategoriatrato(String ccategoriatrato) {
        this.ccategoriatrato = ccategoriatrato;
    }

    public void setCcondicionoperativa(String ccondicionoperativa) {
        this.ccondicionoperativa = ccondicionoperativa;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public void setCdestinofondos(String cdestinofondos) {
        this.cdestinofondos = cdestinofondos;
    }

    public void setCestatuspersona(String cestatuspersona) {
        this.cestatuspersona = cestatuspersona;
    }

    public String getCmoneda_cuenta() {
        return cmoneda_cuenta;
    }

    public void setCmoneda_cuenta(String cmoneda_cuenta) {
        this.cmoneda_cuenta = cmoneda_cuenta;
    }

    public void setCmoneda_movimiento(String cmoneda_movimiento) {
        this.cmoneda_movimiento = cmoneda_movimiento;
    }

    public void setCoficina_origen(Integer coficina_origen) {
        this.coficina_origen = coficina_origen;
    }

    public void setCotizacioncompra(BigDecimal cotizacioncompra) {
        this.cotizacioncompra = cotizacioncompra;
    }

    public void setCotizacionventa(BigDecimal cotizacionventa) {
        this.cotizacionventa = cotizacionventa;
    }

    public void setCpais_nacimiento(String cpais_nacimiento) {
        this.cpais_nacimiento = cpais_nacimiento;
    }

    /**
     * cpersona here is a plain Integer column, not an association to the entities keyed by
     * cpersona, so any matching row elsewhere must be found by query.
     */
    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public void setCresidencia(String cresidencia) {
        this.cresidencia = cresidencia;
    }

    /**
     * A Long wrapper, so null is a possible value and unboxing it into a long would throw.
     */
    public Long getCsolicitud() {
        return csolicitud;
    }

    public void setCsolicitud(Long csolicitud) {
        this.csolicitud = csolicitud;
    }

    public void setCsucursal_origen(Integer csucursal_origen) {
        this.csucursal_origen = csucursal_origen;
    }

    public void setCterminal(String cterminal) {
        this.cterminal = cterminal;
    }

    public void setCtipoidentificacion(String ctipoidentificacion) {
        this.ctipoidentificacion = ctipoidentificacion;
    }

    public void setCtipopersona(String ctipopersona) {
        this.ctipopersona = ctipopersona;
    }

    public void setFinanciero(String financiero) {
        this.financiero = financiero;
    }

    public void setListanegra(String listanegra) {
        this.listanegra = listanegra;
    }

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal monto) {
        this.monto = monto;
    }

    public void setNivelseguridad(Integer nivelseguridad) {
        this.nivelseguridad = nivelseguridad;
    }

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String numerodocumento) {
        this.numerodocumento = numerodocumento;
    }

    public void setPlazo(Integer plazo) {
        this.plazo = plazo;
    }

    public void setSecuencia(Integer secuencia) {
        this.secuencia = secuencia;
    }

    public void setTasa(BigDecimal tasa) {
        this.tasa = tasa;
    }
}
