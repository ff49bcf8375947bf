/*
 * Finds the purchase quotation on a client's foreign exchange row and returns it as a BigDecimal.
 * obtainValue reads both the account and the person code from the detail. It queries
 * Tforeignexchange by cpersona_cliente, reached either through the account table or taken directly
 * from the person code. Every query filters all its tables on fhasta equal to
 * ApplicationDates.getDefaultExpiryTimestamp, and a missing row yields zero.
 */
package com.torravio.authorizations.register;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.prod.Tforeignexchange;

import java.math.BigDecimal;

public class ObtainPurchaseQuotation implements ObtainInformationForAuthorization {

    /**
     * Maps the account to its client through Taccount, then matches foreign exchange rows on that
     * client code.
     */
    private static final String HQL_COTIZACION_COMPRA_CLIENTE_CUENTA = "from com.torravio.hb.persistence.prod.Tforeignexchange tfe where tfe.pk.cpersona_cliente in "
                                                                       + "(select ta.cpersona_cliente from com.torravio.hb.persistence.acco.Taccount ta where ta.pk.ccuenta=:ccuenta and ta.pk.fhasta=:fhasta ) "
                                                                       + "and tfe.pk.fhasta=:fhasta ";

    @Override
    public Object obtainValue(Detail detail) throws Exception {
        // Zero is returned when the detail carries neither an account nor a person code.
        BigDecimal cotizacioncompra = new BigDecimal(0);
        ObtainAccountDetail obtieneCuenta = new ObtainAccountDetail();
        String cuenta = obtieneCuenta.obtainValueAccountDetail(detail);
        ObtainCpersonDetail obtieneCperson = new ObtainCpersonDetail();
        Integer cpersona = obtieneCperson.obtainValueCpersonDetail(detail);
        if (cuenta != null) {
            cotizacioncompra = this.getCotizacionCompraCuenta(cuenta);
        }
        // The person-code lookup runs after the account lookup and replaces its result even when
        // it finds no row. For example, 3.80 found through the account is overwritten by 0 if the
        // person has no exchange row.
        if (cpersona != null) {
            cotizacioncompra = this.getCotizacionCompraCpersona(cpersona);
        }
        return cotizacioncompra;
    }

    private BigDecimal getCotizacionCompraCuenta(String ccuenta) throws Exception {
        Tforeignexchange tcotizacion;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainPurchaseQuotation.HQL_COTIZACION_COMPRA_CLIENTE_CUENTA);
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        tcotizacion = (Tforeignexchange) utilHB.getObject();
        if (tcotizacion != null) {
            return tcotizacion.getCotizacioncompra();
        } else {
            return new BigDecimal(0);
        }
    }

    /**
     * Direct match on the client code, skipping the account table.
     */
    private static final String HQL_COTIZACION_COMPRA_CLIENTE_CPERSONA = "from com.torravio.hb.persistence.prod.Tforeignexchange tfe "
                                                                         + "where tfe.pk.cpersona_cliente =:cpersona and tfe.pk.fhasta=:fhasta";

    private BigDecimal getCotizacionCompraCpersona(Integer cpersona) throws Exception {
        Tforeignexchange tcotizacion;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainPurchaseQuotation.HQL_COTIZACION_COMPRA_CLIENTE_CPERSONA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        tcotizacion = (Tforeignexchange) utilHB.getObject();
        if (tcotizacion != null) {
            return tcotizacion.getCotizacioncompra();
        } else {
            return new BigDecimal(0);
        }
    }
}
