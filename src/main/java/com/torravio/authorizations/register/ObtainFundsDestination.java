/*
 * Returns the cdestinofondos of a Taccount. obtainValue takes an account number from
 * ObtainAccountDetail and, when one is found, queries Taccount by ccuenta through UtilHB;
 * otherwise it returns null without querying. A second public method fetches the same column by
 * the account's cpersona_cliente. Both match only rows whose fhasta equals
 * ApplicationDates.getDefaultExpiryTimestamp().
 */
package com.torravio.authorizations.register;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;

/**
 * Obtiene informacion sobre el destino de fondos 
 *
 */
public class ObtainFundsDestination implements ObtainInformationForAuthorization {
    /**
     * CODIGO HQL
     */
    private static final String HQL_CDESTINOFONDOS_CUENTA="select tac.cdestinofondos from com.torravio.hb.persistence.acco.Taccount tac " +
            "where tac.pk.ccuenta=:ccuenta and tac.pk.fhasta=:fhasta";
    /**
     * CODIGO HQL
     */
    private static final String HQL_CDESTINOFONDOS_CPERSONA="select tac.cdestinofondos from com.torravio.hb.persistence.acco.Taccount tac " +
    "where tac.cpersona_cliente=:cpersona and tac.pk.fhasta=:fhasta";

    @Override
    public Object obtainValue(Detail detail) throws Exception {
        Object cdestinofondos=null;
        String cuenta = null;
        //Busca en el detalle el ccuenta
        ObtainAccountDetail obtieneCuenta = new ObtainAccountDetail();
        cuenta = obtieneCuenta.obtainValueAccountDetail(detail);
        // Unlike the other lookups in this package, no cpersona is read from the Detail here.
        if (cuenta != null) {
            cdestinofondos = getCdestinofondosCuenta(cuenta);
        }
        return cdestinofondos;
    }

    private Object getCdestinofondosCuenta(String ccuenta)throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainFundsDestination.HQL_CDESTINOFONDOS_CUENTA);
        utilHB.setString("ccuenta",ccuenta);
        utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object cdestinofondos = utilHB.getObject();
        // A query that finds no row yields an empty string, so a null from obtainValue means no
        // account was found in the Detail.
        if(cdestinofondos!=null){
            return cdestinofondos;
        }
        return "";
    }
    /**
     * Filters Taccount by cpersona_cliente rather than by ccuenta and, like the account lookup,
     * turns a missing row into an empty string.
     */
    public Object getCdestinofondosCpersona(Integer cpersona)throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainFundsDestination.HQL_CDESTINOFONDOS_CPERSONA);
        utilHB.setInteger("cpersona",cpersona);
        utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object cdestinofondos = utilHB.getObject();
        if(cdestinofondos!=null){
            return cdestinofondos;
        }
        return "";
    }
}
