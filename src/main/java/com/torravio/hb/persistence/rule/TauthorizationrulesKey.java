/*
 * Composite key (creglaautorizacion, fhasta) for Tauthorizationrules. The same Integer
 * creglaautorizacion also appears in the keys of the definition, rule-transaction and
 * transaction-authorization entities, though no JPA mapping ties them together.
 */
package com.torravio.hb.persistence.rule;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.Embeddable;

@Embeddable
public class TauthorizationrulesKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer creglaautorizacion;
    private Timestamp fhasta;

    public TauthorizationrulesKey() {
    }

    public Integer getCreglaautorizacion() {
        return creglaautorizacion;
    }

    public void setCreglaautorizacion(Integer creglaautorizacion) {
        this.creglaautorizacion = creglaautorizacion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Only another TauthorizationrulesKey can be equal. A TauthorizationrulesdefinitionKey with
     * the same creglaautorizacion and fhasta is still unequal, because the instanceof test fails.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TauthorizationrulesKey)) {
            return false;
        }
        TauthorizationrulesKey k = (TauthorizationrulesKey) o;
        return Objects.equals(creglaautorizacion, k.creglaautorizacion)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Consistent with equals; two nulls hash to 961.
     */
    @Override
    public int hashCode() {
        return Objects.hash(creglaautorizacion, fhasta);
    }
}
