/*
 * Reads the CSOLICITUD field of a detail as a Long through BeanManager. When the detail has no
 * such field, the result defaults to 0 rather than null.
 */
package com.torravio.authorizations.register;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

public class ObtainNumberTermCertificateDetail {

    public Long obtainNumberTermCertificateDetail(Detail detail) throws Exception {
        Long number = 0L;
        Field fnumsolicitud = detail.findFieldByName("CSOLICITUD");
        if (fnumsolicitud != null) {
            number = BeanManager.convertObject(fnumsolicitud.getValue(), Long.class);
        }
        return number;
    }

}
