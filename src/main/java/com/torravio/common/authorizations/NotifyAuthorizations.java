/*
 * Sends a user-notification query for an authorization through the embedded request processor and
 * copies the results back to the caller's Detail. execute builds a copy of the incoming Detail
 * aimed at subsystem "01", transaction "8005", version "01". It carries over the users to notify
 * and the BPM instance name, then sends the copy. send flags the request as BPM, runs it, stores
 * the response and throws on a non-"0" code. Afterwards the notified users are written to the
 * request-wide Detail, and the notification time and message to the caller's Detail.
 */
package com.torravio.common.authorizations;

import com.torravio.common.ApplicationDates;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.RequestProcessorEmbedded;
import com.torravio.processor.RequestTypes;

import org.hibernate.StaleStateException;

public class NotifyAuthorizations {

    private static final String AUTH = "_USER_NOTIFY";

    public Detail execute(Detail pDetail) throws Exception {
        Detail det = prepareDetail(pDetail, RequestTypes.QUERY.getType(), "01", "8005", "01");
        det.findFieldByNameCreate(AUTH).setValue(pDetail.findFieldByNameCreate(AUTH).getValue());
        det.findFieldByNameCreate("BPMInstanceName").setValue(pDetail.findFieldByNameCreate("BPMInstanceName").getValue());
        det.findFieldByNameCreate("_AUTOLOTE").setValue("1");
        // When RequestData has no Detail yet, this copy is installed as the session Detail so the
        // write below has a target.
        if (RequestData.getDetail() == null){
            RequestData.setSession(det);
        }
        det = send(det);
        RequestData.getDetail().findFieldByNameCreate("__BPMAUTHUSERS__").setValue(pDetail.findFieldByNameCreate(AUTH).getStringValue());
        pDetail.findFieldByNameCreate("_NOTIFY_TIME").setValue(ApplicationDates.getDBTimestamp());
        pDetail.findFieldByNameCreate("MESSAGE_USER_NOTIFY").setValue(det.findFieldByNameCreate("MESSAGE_USER_NOTIFY").getValue());
        return pDetail;
    }	

    protected Detail prepareDetail(Detail pDetailReference,
            String pType,
            String pSubsistem,
            String pTransaction,
            String pVersion) throws Exception {
        Detail det = new Detail();

        // After copy, the loop adds only fields the copy does not already have, so values set by
        // copy are not overwritten.
        pDetailReference.copy(det);

        // The message id is blanked and the response cleared so that the copy goes out as a new
        // request without the original's result.
        det.setMessageid("");
        det.setType(pType);
        det.setSubsystem(pSubsistem);
        det.setTransaction(pTransaction);
        det.setVersion(pVersion);
        det.setResponse(null);

        for (Field f : pDetailReference.getFields()) {
            if (det.findFieldByName(f.getName()) == null) {
                det.findFieldByNameCreate(f.getName()).setValue(f.getValue());
            }
        }

        return det;
    }

    protected Detail send(Detail pDetail) throws Exception {
        try {
            // __BPM__ is "1" while the embedded processor runs and is reset to "0" afterwards.
            pDetail.findFieldByNameCreate("__BPM__").setValue("1");
            RequestProcessorEmbedded rpe = new RequestProcessorEmbedded(pDetail);
            pDetail = rpe.process();
            pDetail.findFieldByNameCreate("__BPM__").setValue("0");
            pDetail.findFieldByNameCreate("_BPM_FIT_RES").setValue(pDetail.getResponse());
            pDetail.findFieldByNameCreate("_BPM_FIT_STACK").setValue(pDetail.getResponse().getStackTrace());
            // Any code other than "0" becomes a TorravioException carrying the response code and
            // user message.
            if (!"0".equals(pDetail.getResponse().getCode())) {
                Exception e = new Exception(pDetail.getResponse().getStackTrace());
                throw new TorravioException(pDetail.getResponse().getCode(), pDetail.getResponse().getUserMessage(), e,
                        new Object[0]);
            }
        } catch (StaleStateException e) {
            TorravioLogger.getLogger().error(e, e);
            throw new TorravioException("FIT070", "INGRESO INCONSISTENTE DE DATOS", e, new Object[0]);
        }
        return pDetail;
    }
}
