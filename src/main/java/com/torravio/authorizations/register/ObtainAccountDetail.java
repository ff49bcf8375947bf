/*
 * Finds an account number in a Detail by trying CCUENTA, CUENTA, NUMEROCUENTA and CCUENTA_DEBITO
 * in order. For each name it searches every table record through buscarInRecord, then the Detail's
 * own fields. Both lookups write the instance fields f and cuenta.
 */
package com.torravio.authorizations.register;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

public class ObtainAccountDetail {

    private String cuenta;
    private Field f;

    public String obtainValueAccountDetail(Detail detail) {

        String[] nombresfields = new String[] { "CCUENTA", "CUENTA",
                "NUMEROCUENTA", "CCUENTA_DEBITO" };

        for (int i = 0; i < nombresfields.length; i++) {

            buscarInRecord(detail, nombresfields[i]);

            // Example: with no tables and a Detail field CUENTA="123", CCUENTA misses both
            // lookups, then CUENTA matches here and the loop stops, returning "123". The cast
            // throws ClassCastException for a value that is not a String.
            if (f == null || f.getValue() == null) {

                f = detail.findFieldByName(nombresfields[i]);

                if (f != null && f.getValue() != null) {
                    cuenta = (String) f.getValue();
                    break;
                }
            }
        }

        return cuenta;
    }

    private void buscarInRecord(Detail detail, String nombresfields) {

        for (Table t : detail.getTables()) {

            for (Record r : t.getRecords()) {

                f = r.findFieldByName(nombresfields);

                if (f != null && f.getValue() != null) {
                    cuenta = (String) f.getValue();
                    break;
                }
            }
        }
    }
}
