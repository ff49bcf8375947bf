/*
 * Maps TFOREIGNEXCHANGE rows keyed by cpersona_cliente and fhasta, each carrying two BigDecimal
 * values read through getters.
 */
package com.torravio.hb.persistence.prod;

import java.math.BigDecimal;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TFOREIGNEXCHANGE")
public class Tforeignexchange {

    @EmbeddedId
    private TforeignexchangeKey pk;

    /**
     * Precision 19 with scale 6 allows at most 13 digits before the decimal point and 6 after, for
     * example 1234567890123.123456, when the schema is generated from these mappings.
     */
    @Column(precision = 19, scale = 6)
    private BigDecimal cotizacioncompra;

    @Column(precision = 19, scale = 6)
    private BigDecimal cotizacionventa;

    public Tforeignexchange() {
    }

    public TforeignexchangeKey getPk() {
        return pk;
    }

    public void setPk(TforeignexchangeKey pk) {
        this.pk = pk;
    }

    public BigDecimal getCotizacioncompra() {
        return cotizacioncompra;
    }

    public BigDecimal getCotizacionventa() {
        return cotizacionventa;
    }
}
