/*
 * Re-submits an approved request in the background. It loads the stored message that matches the
 * request's status, rebuilds a Detail from its XML, gives it a fresh message id for its channel
 * and starts a ThreadAuthorization. The caller immediately gets code "0" with "TRANSACCION EN
 * PROCESO"; the thread records the real outcome later.
 */
package com.torravio.authorizations;

import com.torravio.authorizations.helper.AuthorizationHelper;
import com.torravio.common.BeanManager;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ExecuteAuthorizedTransaction extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail detail) throws Exception {

		String csubsistema = null;
		String ctransaccion = null;
		String versiontransaccion = null;
		String usertransaccion = null;
		String nummensaje = null;
		String estatusaut = null;
		Integer numregla = null;

		csubsistema = (String) detail.findFieldByName("CSUBSISTEMA").getValue();
		ctransaccion = (String) detail.findFieldByName("CTRANSACCION").getValue();
		versiontransaccion = (String) detail.findFieldByName("VERSIONTRANSACCION").getValue();
		usertransaccion = (String) detail.findFieldByName("USERTRANSACTION").getValue();
		nummensaje = (String) detail.findFieldByName("NUMMSJ").getValue();
		estatusaut = (String) detail.findFieldByName("ESTATUS").getValue();
		numregla = BeanManager.convertObject(detail.findFieldByName("NUMRULE").getValue(), Integer.class);

		String contenidodetail = AuthorizationHelper.getInstance().getDataWithStatus(csubsistema, ctransaccion,
				versiontransaccion, nummensaje, numregla, usertransaccion, estatusaut);
		XMLParser xml = new XMLParser(contenidodetail);
		Detail detailtrx = new Detail(xml);

		// The re-executed request gets a new message id, while the original number is passed
		// separately so the thread can still find the authorization row.
		String messagenumber = MessageIdGenerator.getInstance().generateId(detailtrx.getChannel());
		detailtrx.setMessageid(messagenumber);
		ThreadAuthorization ta = new ThreadAuthorization(detailtrx, nummensaje, estatusaut);
		// start runs the thread asynchronously, so failures during execution never reach this
		// response; they are only logged and recorded on the row.
		ta.start();
		GeneralResponse generalResponse = new GeneralResponse("0");
		generalResponse.setUserMessage("TRANSACCION EN PROCESO");
		detail.setResponse(generalResponse);
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
