/*
 * Reports the result code of a signature check for the message id carried in the detail's
 * MENSAJE_HF field. obtainValue validates the id and calls getHypersignsResponse, which loads the
 * Tloganswersignature row keyed by that id and returns its codigoresultado. A missing id raises
 * AUT007.
 */
package com.torravio.authorizations.auxiliar;

import com.torravio.authorizations.rules.AuthorizationClass;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.uci.Tloganswersignature;

public class ObtainHypersignsResponse implements AuthorizationClass {

    @Override
    public Object obtainValue(Detail detail) throws Exception {
        Field fMessageId = detail.findFieldByNameCreate("MENSAJE_HF");
        String messageId = (String) fMessageId.getValue();
        if (messageId != null) {
            // The id "1" skips the database entirely and returns "1" itself. Re-reading the field
            // yields the same value.
            if (messageId.compareTo("1") == 0) {
                fMessageId = detail.findFieldByNameCreate("MENSAJE_HF");
                return fMessageId.getValue().toString();
            }
            Object hypersignsResponse = this.getHypersignsResponse(messageId);
            return hypersignsResponse.toString();
        } else {
            throw new TorravioException("AUT007", "MENSAJE PARA COMPROBAR RESPUESTA DE HIPERFIRMAS NO ENVIADO", new Object[0]);
        }
    }

    /**
     * The message id is the primary key of Tloganswersignature, and the method returns the stored
     * result code of that row.
     */
    private String getHypersignsResponse(String pMessageId) throws Exception {
        Tloganswersignature tloganswersignature = Helper.getSession().get(Tloganswersignature.class,
                pMessageId);
        return tloganswersignature.getCodigoresultado();
    }

}
