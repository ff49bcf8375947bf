/*
 * Offers, through one shared instance, a read-only lookup of the accounting-date row of a company
 * and branch. The query matches company, branch and the default expiry timestamp as fhasta, and
 * its single result is cast to Taccountingdatebranch.
 */
package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;

public class FinancialHelper {

    private static final FinancialHelper INSTANCE = new FinancialHelper();

    /**
     * The named parameters compania, sucursal and fhasta must all be bound before the query runs,
     * as getAccountingdate does.
     */
    private static final String HQL_ACCOUNTINGDATE = "from com.torravio.hb.persistence.loc.Taccountingdatebranch t "
            + "where t.pk.cpersona_compania=:compania and t.pk.csucursal=:sucursal and t.pk.fhasta=:fhasta";

    public static FinancialHelper getInstance() {
        return INSTANCE;
    }

    /** The current accounting-date row of the company and branch. */
    public Taccountingdatebranch getAccountingdate(Integer company, Integer branch) {
        UtilHB utilHB = new UtilHB(HQL_ACCOUNTINGDATE);
        utilHB.setInteger("compania", company);
        utilHB.setInteger("sucursal", branch);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        return (Taccountingdatebranch) utilHB.getObject();
    }
}
