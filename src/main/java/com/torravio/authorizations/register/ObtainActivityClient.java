/*
 * Returns the cactividad of the client tied to a Detail. obtainValue takes an account number from
 * ObtainAccountDetail and a cpersona from ObtainCpersonDetail, then runs an HQL query through
 * UtilHB for each one found. When both are present, the cpersona query runs last and its result
 * wins. Both queries match only rows whose fhasta equals
 * ApplicationDates.getDefaultExpiryTimestamp().
 */
package com.torravio.authorizations.register;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;

/**
 * Obtiene la actividad del cliente
 *
 */
public class ObtainActivityClient implements ObtainInformationForAuthorization {
    /**
     * CODIGO HQL
     */
    private static final String HQL_CACTIVIDAD_CLIENTE_CUENTA="select cp.cactividad from com.torravio.hb.persistence.person.Tperson cp " +
            "where cp.pk.cpersona in " +
            "(select tc.cpersona_cliente from com.torravio.hb.persistence.acco.Taccount tc " +
            "where tc.pk.ccuenta=:ccuenta and tc.pk.fhasta=:fhasta) and cp.pk.fhasta=:fhasta";

    /**
     * CODIGO HQL
     */
    private static final String HQL_CACTIVIDAD_CLIENTE_CPERSONA="select cp.cactividad from com.torravio.hb.persistence.person.Tperson cp " +
    "where cp.pk.cpersona=:cpersona and cp.pk.fhasta=:fhasta";




    @Override
    public Object obtainValue(Detail detail) throws Exception {
        Object cactividad=null;
        String cuenta = null;
        Integer cpersona = null;
        //Busca en el detalle el ccuenta 
        ObtainAccountDetail obtieneCuenta = new ObtainAccountDetail();
        cuenta = obtieneCuenta.obtainValueAccountDetail(detail);
        

        //Buscar en el detalle cpersona_cliente

        ObtainCpersonDetail obtieneCperson = new ObtainCpersonDetail();
        cpersona = obtieneCperson.obtainValueCpersonDetail(detail);


        // If neither an account nor a cpersona is found, no query runs and null is returned,
        // unlike the empty string the helpers give when a query finds nothing.
        if (cuenta != null) {
            cactividad = getCactividadPersonaCuenta(cuenta);

        }
        if (cpersona != null) {
            cactividad = getCactividadPersonaCpersona(cpersona);
            
        }
        return cactividad;
    }

    /**
     * Selects cactividad of the Tperson whose cpersona is the cpersona_cliente of the Taccount
     * with this ccuenta; the same fhasta value filters both the account and the person.
     */
    private Object getCactividadPersonaCuenta(String ccuenta)throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainActivityClient.HQL_CACTIVIDAD_CLIENTE_CUENTA);
        utilHB.setString("ccuenta",ccuenta);
        utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object activity = utilHB.getObject();
        // A null result is returned as an empty string.
        if(activity!=null){
            return activity;
        }
        return "";
    }

    public Object getCactividadPersonaCpersona(Integer cpersona)throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainActivityClient.HQL_CACTIVIDAD_CLIENTE_CPERSONA);
        utilHB.setInteger("cpersona",cpersona);
        utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Object activity = utilHB.getObject();
        if(activity!=null){
            return activity;
        }
        return "";
    }

}
