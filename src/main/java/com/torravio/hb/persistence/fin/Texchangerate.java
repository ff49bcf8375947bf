/*
 * JPA entity on table TEXCHANGERATE, keyed by an embedded TexchangerateKey; its two decimal values
 * have no setters, so they are filled by loading rows.
 */
package com.torravio.hb.persistence.fin;

import java.math.BigDecimal;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TEXCHANGERATE")
public class Texchangerate {

    @EmbeddedId
    private TexchangerateKey pk;

    /**
     * Precision 19 with scale 6 leaves 13 digits before the point, e.g. 1234567890123.123456.
     */
    @Column(precision = 19, scale = 6)
    private BigDecimal cotizacioncompra;
    @Column(precision = 19, scale = 6)
    private BigDecimal cotizacionventa;

    public Texchangerate() {
    }

    public TexchangerateKey getPk() {
        return pk;
    }

    public void setPk(TexchangerateKey pk) {
        this.pk = pk;
    }

    public BigDecimal getCotizacioncompra() {
        return cotizacioncompra;
    }

    public BigDecimal getCotizacionventa() {
        return cotizacionventa;
    }
}
