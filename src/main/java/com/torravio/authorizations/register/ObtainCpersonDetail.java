/*
 * Finds a person code in a Detail by trying CPERSONA, CPERSONA_CLIENTE, CPERSONACLIENTE and
 * CODIGOPERSONA in order. For each name it searches every table record through buscarInRecord,
 * then the Detail's own fields, and converts the value to Integer with BeanManager.convertObject.
 * Both lookups write the instance fields f and cpersona. On a fresh instance, null is returned
 * when no name yields a value.
 */
package com.torravio.authorizations.register;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

public class ObtainCpersonDetail {

    private Integer cpersona;
    private Field f = null;

    public Integer obtainValueCpersonDetail(Detail detail) throws Exception {

        String[] nombresfields = new String[] { "CPERSONA", "CPERSONA_CLIENTE",
                "CPERSONACLIENTE", "CODIGOPERSONA" };

        for (int i = 0; i < nombresfields.length; i++) {

            // Only a match among the Detail's own fields ends the loop; after a record match the
            // remaining names are still tried, and a later match replaces cpersona.
            buscarInRecord(detail, nombresfields[i]);

            if (f == null || f.getValue() == null) {

                f = detail.findFieldByName(nombresfields[i]);

                if (f != null && f.getValue() != null) {
                    // The value is converted through BeanManager; the result must be an Integer,
                    // or the assignment throws ClassCastException.
                    cpersona = BeanManager.convertObject(
                            f.getValue(), Integer.class);
                    break;
                }
            }
        }

        return cpersona;
    }

    private void buscarInRecord(Detail detail, String nombresfields)
            throws Exception {

        for (Table t : detail.getTables()) {

            for (Record r : t.getRecords()) {

                f = r.findFieldByName(nombresfields);

                if (f != null && f.getValue() != null) {
                    cpersona = BeanManager.convertObject(
                            f.getValue(), Integer.class);
                    break;
                }
            }
        }
    }
}
