/*
 * Reads the DOCUMENTO field of a detail and converts its value to a String through BeanManager. It
 * returns null when the field lookup yields nothing.
 */
package com.torravio.authorizations.register;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

public class ObtainNumberDocumentDetail {

    public String obtainNumberDocumentDetail(Detail detail) throws Exception {
        String numberdoc = null;
        Field fnumdocumento = detail.findFieldByNameCreate("DOCUMENTO");
        if (fnumdocumento != null) {
            numberdoc = BeanManager.convertObject(fnumdocumento.getValue(), String.class);
        }
        return numberdoc;
    }

}
