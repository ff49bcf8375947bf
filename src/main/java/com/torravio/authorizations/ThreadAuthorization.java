/*
 * Background thread that re-submits a rebuilt request and records its outcome. run gives it its
 * own session and process begins a transaction if needed. callTorravio sets the control fields,
 * sends the request through RequestProcessorBySocket, records success or error through
 * SetExecutedAuthorization, and commits. Exceptions are logged rather than thrown, and the session
 * is closed at the end.
 */
package com.torravio.authorizations;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.processor.RequestProcessorBySocket;

import org.apache.log4j.Logger;

public class ThreadAuthorization extends  Thread {

	private final Detail detail;
	/**
	 * The original message number and authorization status are passed unchanged to
	 * SetExecutedAuthorization so it can locate the row to update.
	 */
	private final String msjanterior;
	private final String estatusautorizacion;	

	protected static final Logger LOG = TorravioLogger.getLogger();

	public ThreadAuthorization(Detail pDetail,String nummensaje, String estatusaut)  {
		detail = pDetail;
		msjanterior = nummensaje;
		estatusautorizacion = estatusaut;
		
	}
	

    @Override
    public void run() {
        try {
        	// The session is set before any other Helper call, and the finally block closes it
        	// even when processing throws.
        	Helper.setSession(HbSession.getInstance().getSession());
        	process(detail);        	
			
		} catch (Exception e) {
			LOG.error(e);
		}finally{
			try {
				Helper.closeSession();
			} catch (Exception e) {
				LOG.error(e);
			}
		}
    }
    
    private void process(Detail detail) throws Exception {
		if (Helper.isCommitted() || Helper.isRolledBack()) {
			Helper.beginTransaction();
		}
		try {
			callTorravio(detail);
			
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	private void callTorravio(Detail pDetail) throws Exception {
		Detail resp = null;
		try {
        	// _NEEDAUT is set to "0" and _AUTOLOTE to "1" on the request before it is sent.
        	pDetail.findFieldByNameCreate("_NEEDAUT").setValue("0");
        	pDetail.findFieldByNameCreate("_AUTOLOTE").setValue("1");
        	RequestData.setSession(pDetail);
        	
            RequestProcessorBySocket rp = new RequestProcessorBySocket(pDetail);            
            resp = rp.process(); 
            // Only code "0" counts as success; any other code is recorded as an execution error.
            // Both paths commit on their own.
            if (resp.getResponse().getCode().compareTo("0")==0){
            	SetExecutedAuthorization setExecutedAuthorization = new SetExecutedAuthorization(resp, msjanterior,
            			estatusautorizacion);
				setExecutedAuthorization.processTransactionWithoutError();
        		Helper.commitTransaction();
			}else{
				SetExecutedAuthorization setExecutedAuthorization = new SetExecutedAuthorization(resp, msjanterior,
						estatusautorizacion);
				setExecutedAuthorization.processTransactionWithError(resp);
				Helper.commitTransaction();
				
			}

		} catch (Exception e) {
			// A failure in the request or in the recording step is also stored as an execution
			// error and committed; when no answer came back, the error itself is the answer.
			LOG.error(e);
			// An exception raised after a reply arrived, for example while recording it, keeps
			// that reply's response; otherwise the handled exception becomes the response.
			if (resp == null) {
				resp = pDetail;
				resp.setResponse(new ExceptionHandler(e, pDetail.getLanguage()).manage());
			}
			SetExecutedAuthorization setExecutedAuthorization = new SetExecutedAuthorization(resp, msjanterior,
					estatusautorizacion);
			setExecutedAuthorization.processTransactionWithError(resp);
				
			Helper.commitTransaction();
		}
	}

}
