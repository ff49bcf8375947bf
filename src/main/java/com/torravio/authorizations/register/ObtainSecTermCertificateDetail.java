package com.torravio.authorizations.register;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.util.Iterator;

/**
 * Obtiene la secuencia de la solicitud de certificado a plazo
 * 
 */
public class ObtainSecTermCertificateDetail {

    /**
     * Obtiene la secuencia de las solicitudes de certificado
     * 
     * @param detail detalle de la transaccion
     * @return secuencia de la solicitud, 0 si no existe
     * @throws Exception
     */
    public Integer obtainSecTermCertificateDetail(Detail detail) throws Exception {
        // The result stays 0 when the TSOLICITUD table is absent or has no records.
        Integer secuencia = 0;
        Record rec = null;
        Table table = detail.findTableByName("TSOLICITUD");
        if (table != null) {
            Iterator<Record> iterator = table.getRecords().iterator();
            // Only the first record's SECUENCIA is read. Any later records are ignored.
            if (iterator.hasNext()) {
                rec = iterator.next();
                secuencia =
                        BeanManager.convertObject(rec.findFieldByName(
                                "SECUENCIA").getValue(), Integer.class);
            }
        }
        return secuencia;
    }
}
