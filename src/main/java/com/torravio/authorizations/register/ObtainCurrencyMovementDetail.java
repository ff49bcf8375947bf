package com.torravio.authorizations.register;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/**
 * Finds the movement currency in a Detail under the single name MONEDAMOVIMIENTO. Each caller
 * creates a fresh instance.
 */
public class ObtainCurrencyMovementDetail {

    private String cmoneda;
    private Field f;

    public String obtainCurrencyMovementDetail(Detail detail) {

        String[] nombresfields = new String[] { "MONEDAMOVIMIENTO" };

        for (int i = 0; i < nombresfields.length; i++) {

            buscarInRecord(detail, nombresfields[i]);

            // The detail's own field is read only when the last record lookup left f null or with a
            // null value. A value found there replaces any value taken from a record.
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
