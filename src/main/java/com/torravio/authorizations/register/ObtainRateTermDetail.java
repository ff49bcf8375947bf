/*
 * Returns the TASA value from the first record of the TSOLICITUDCATEGORIASTASAS table in a detail.
 * It returns zero when the table is absent or has no records.
 */
package com.torravio.authorizations.register;

import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.math.BigDecimal;
import java.util.Iterator;

public class ObtainRateTermDetail {

    public BigDecimal obtainRateTermDetail(Detail detail) throws Exception {
        BigDecimal rate = Constant.BD_ZERO;
        Table table = detail.findTableByName("TSOLICITUDCATEGORIASTASAS");
        if (table != null) {
            Iterator<Record> iterator = table.getRecords().iterator();
            Record rec = null;
            if (iterator.hasNext()) {
                rec = iterator.next();
            }
            // An empty table keeps the zero rate
            if (rec != null) {
                // The value passes through string concatenation, so 5.25 becomes "5.25" and then
                // BigDecimal 5.25. A null value becomes "null", and the BigDecimal constructor
                // throws NumberFormatException.
                rate = new BigDecimal("" + rec.findFieldByName("TASA").getValue());
            }
        }
        return rate;
    }
}
