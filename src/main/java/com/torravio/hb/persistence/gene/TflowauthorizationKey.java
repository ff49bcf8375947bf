/*
 * Two-part composite key, a string and a Long, embedded by JPA as the id of Tflowauthorization. It
 * is the only key in these files without a Timestamp, and equals and hashCode rely on the two
 * parts alone.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TflowauthorizationKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario_autoriza;
    private Long sautorizacionflujo;

    public TflowauthorizationKey() {
    }

    public TflowauthorizationKey(String cusuario_autoriza, Long sautorizacionflujo) {
        this.cusuario_autoriza = cusuario_autoriza;
        this.sautorizacionflujo = sautorizacionflujo;
    }

    public String getCusuario_autoriza() {
        return cusuario_autoriza;
    }

    public void setCusuario_autoriza(String cusuario_autoriza) {
        this.cusuario_autoriza = cusuario_autoriza;
    }

    public Long getSautorizacionflujo() {
        return sautorizacionflujo;
    }

    public void setSautorizacionflujo(Long sautorizacionflujo) {
        this.sautorizacionflujo = sautorizacionflujo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TflowauthorizationKey)) {
            return false;
        }
        TflowauthorizationKey k = (TflowauthorizationKey) o;
        // Longs are compared by value through Objects.equals, so two separately boxed Longs with
        // the same number match, which == would not guarantee outside the small cached range.
        return Objects.equals(cusuario_autoriza, k.cusuario_autoriza)
                && Objects.equals(sautorizacionflujo, k.sautorizacionflujo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cusuario_autoriza, sautorizacionflujo);
    }
}
