/*
 * Looks up the sale quotation (cotizacionventa) of a Tforeignexchange row for the client behind a
 * transaction detail, through the ObtainInformationForAuthorization contract. obtainValue takes
 * both an account code and a person code from the detail. It then runs a read-only HQL query for
 * each one that is present, and both queries bind the same fhasta timestamp. Each query method
 * builds its own UtilHB, so no query state is shared between calls.
 */
package com.torravio.authorizations.register;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.prod.Tforeignexchange;

import java.math.BigDecimal;

/**
 * Obtiene la cotizacion del cliente por cuenta o por persona
 * 
 */
public class ObtainSaleQuotation implements ObtainInformationForAuthorization {
    /**
     * Resolves the client through the account: the subquery takes cpersona_cliente from the
     * Taccount rows with the given ccuenta, and both tables are filtered on the same :fhasta
     * value.
     */
    private static final String HQL_COTIZACION_VENTA_CLIENTE_CUENTA =
            "from com.torravio.hb.persistence.prod.Tforeignexchange tfe "
                    + "where tfe.pk.cpersona_cliente in "
                    + "(select ta.cpersona_cliente from com.torravio.hb.persistence.acco.Taccount ta where ta.pk.ccuenta=:ccuenta and "
                    + "ta.pk.fhasta=:fhasta ) and tfe.pk.fhasta=:fhasta ";

    private static final String HQL_COTIZACION_VENTA_CLIENTE_CPERSONA =
            "from com.torravio.hb.persistence.prod.Tforeignexchange tfe "
                    + "where tfe.pk.cpersona_cliente =:cpersona and tfe.pk.fhasta=:fhasta";

    @Override
    public Object obtainValue(Detail detail) throws Exception {
        // Zero is the result when the detail yields neither an account nor a person code.
        BigDecimal cotizacionventa = new BigDecimal(0);
        ObtainAccountDetail obtieneCuenta = new ObtainAccountDetail();
        String cuenta = obtieneCuenta.obtainValueAccountDetail(detail);
        ObtainCpersonDetail obtieneCperson = new ObtainCpersonDetail();
        Integer cpersona = obtieneCperson.obtainValueCpersonDetail(detail);
        if (cuenta != null)
            cotizacionventa = getCotizacionVentaCuenta(cuenta);
        // Runs after the account lookup, so when both codes are present the person-based quotation
        // replaces the account-based one.
        if (cpersona != null)
            cotizacionventa = getCotizacionVentaCpersona(cpersona);
        return cotizacionventa;

    }

    /**
     * Returns the sale quotation (cotizacionventa) of the matched row, or zero when no row
     * matches the account.
     */
    private BigDecimal getCotizacionVentaCuenta(String ccuenta) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_COTIZACION_VENTA_CLIENTE_CUENTA);
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Tforeignexchange tcotizacion = (Tforeignexchange) utilHB.getObject();
        if (tcotizacion != null) {
            return tcotizacion.getCotizacionventa();
        } else
            return new BigDecimal(0);
    }

    /**
     * Works like the account lookup but is keyed directly on cpersona_cliente; it yields zero when
     * getObject returns null.
     */
    private BigDecimal getCotizacionVentaCpersona(Integer cpersona) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_COTIZACION_VENTA_CLIENTE_CPERSONA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Tforeignexchange tcotizacion = (Tforeignexchange) utilHB.getObject();
        if (tcotizacion != null) {
            return tcotizacion.getCotizacionventa();
        } else
            return new BigDecimal(0);
    }
}
