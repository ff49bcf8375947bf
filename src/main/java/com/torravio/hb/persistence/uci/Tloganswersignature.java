/*
 * Maps TLOGANSWERSIGNATURE by its single idmensaje id and exposes only codigoresultado for
 * reading.
 */
package com.torravio.hb.persistence.uci;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TLOGANSWERSIGNATURE")
public class Tloganswersignature {

    @Id
    private String idmensaje;

    private String codigoresultado;

    public Tloganswersignature() {
    }

    public String getCodigoresultado() {
        return codigoresultado;
    }
}
