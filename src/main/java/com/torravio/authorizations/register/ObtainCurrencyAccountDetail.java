/*
 * Finds an account currency code in a Detail by trying CMONEDA, CMONEDA_CUENTA and MONEDACUENTA in
 * order, first in table records through buscarInRecord and then in the Detail's own fields.
 */
package com.torravio.authorizations.register;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

public class ObtainCurrencyAccountDetail {

    private String cmoneda;
    private Field f;

    public String obtainCurrencyAccountDetail(Detail detail) {

        String[] nombresfields = new String[] { "CMONEDA", "CMONEDA_CUENTA",
                "MONEDACUENTA" };

        for (int i = 0; i < nombresfields.length; i++) {

            buscarInRecord(detail, nombresfields[i]);

            if (f == null || f.getValue() == null) {

                f = detail.findFieldByName(nombresfields[i]);

                if (f != null && f.getValue() != null) {
                    cmoneda = (String) f.getValue();
                    break;
                }
            }
        }

        return cmoneda;
    }

    /**
     * The break leaves only the record loop of the current table, so later tables are still
     * scanned. A match there replaces cmoneda, while a later miss leaves f null.
     */
    private void buscarInRecord(Detail detail, String nombresfields) {

        for (Table t : detail.getTables()) {

            for (Record r : t.getRecords()) {

                f = r.findFieldByName(nombresfields);

                if (f != null && f.getValue() != null) {
                    cmoneda = (String) f.getValue();
                    break;
                }
            }
        }
    }
}
