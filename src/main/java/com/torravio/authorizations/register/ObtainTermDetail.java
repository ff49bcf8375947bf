package com.torravio.authorizations.register;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.util.Iterator;

/**
 * Obtiene el plazo de la solicitud
 * 
 */
public class ObtainTermDetail {

    /**
     * Obtiene el plazo de la solicitud segun el subsistema
     * 
     * @param detail detalle de la transaccion
     * @return plazo de la solicitud, o null si no existe
     * @throws Exception
     */
    public Integer obtainTermDetail(Detail detail) throws Exception {
        Integer plazo = null;
        Record rec = null;
        Table table = null;
        // Subsystem 05 reads TSOLICITUDPLAZO and subsystem 06 reads TSOLICITUDCOLOCACIONES. Any
        // other subsystem leaves the table null, so the term is null. The subsystem must be
        // non-null.
        if (detail.getSubsystem().equals("05"))
            table = detail.findTableByName("TSOLICITUDPLAZO");
        else if (detail.getSubsystem().equals("06"))
            table = detail.findTableByName("TSOLICITUDCOLOCACIONES");
        if (table != null) {
            Iterator<Record> iterator = table.getRecords().iterator();
            // Only the first record's PLAZO is read.
            if (iterator.hasNext()) {
                rec = iterator.next();
                plazo =
                        BeanManager.convertObject(rec.findFieldByName("PLAZO").getValue(),
                                Integer.class);
            }
        }
        return plazo;
    }
}
