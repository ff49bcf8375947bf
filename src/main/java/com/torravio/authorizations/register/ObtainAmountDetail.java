/*
 * Finds an amount in a Detail by trying VALOR, MONTO, MONTOMAXIMO, MONTOMINIMO, VALORMONEDACUENTA
 * and MONTOPRESTAMO in order, first in table records and then in the Detail's own fields, and
 * returns it as a BigDecimal.
 */
package com.torravio.authorizations.register;

import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.math.BigDecimal;

public class ObtainAmountDetail {

    private BigDecimal amount;
    private Field f;

    public BigDecimal obtainValueAmountDetail(Detail detail) {

        // The amount is reset on each call, so Constant.BD_ZERO is returned when no name yields a
        // value.
        this.amount = Constant.BD_ZERO;

        String[] nombresfields = new String[] { "VALOR", "MONTO",
                "MONTOMAXIMO", "MONTOMINIMO", "VALORMONEDACUENTA",
                "MONTOPRESTAMO" };

        for (int i = 0; i < nombresfields.length; i++) {

            buscarInRecord(detail, nombresfields[i]);

            if (f == null || f.getValue() == null) {

                f = detail.findFieldByName(nombresfields[i]);

                if (f != null && f.getValue() != null) {
                    // The value is first turned into text by concatenation: an Integer 150 becomes
                    // "150" and then BigDecimal 150. Text that is not a number throws
                    // NumberFormatException.
                    this.amount = new BigDecimal("" + f.getValue());
                    break;
                }
            }
        }

        return amount;
    }

    private void buscarInRecord(Detail detail, String nombresfields) {

        for (Table t : detail.getTables()) {

            for (Record r : t.getRecords()) {

                f = r.findFieldByName(nombresfields);

                if (f != null && f.getValue() != null) {
                    this.amount = new BigDecimal("" + f.getValue());
                    break;
                }
            }
        }
    }
}
