/*
 * Writes the result of a re-executed request onto its authorization row. The constructor finds the
 * row using the executed Detail's subsystem, transaction, version, user and new message id, plus
 * the previous message number and status. Then exactly one of the two process methods updates the
 * row and saves it; committing is left to the caller.
 */
package com.torravio.authorizations;

import com.torravio.authorizations.helper.AuthorizationHelper;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.register.Ttransactionauthorization;

public class SetExecutedAuthorization {

	private final Ttransactionauthorization transactionauthorization;
	private final String nummensaje;

	public SetExecutedAuthorization(Detail detail, String nummensajeanterior,
			String estatusaut) throws Exception {
		String csubsistema = detail.getSubsystem();
		String ctransaccion = detail.getTransaction();
		String versiontransaccion = detail.getVersion();
		String usertransaccion = detail.getUser();
		nummensaje = detail.getMessageid();

		transactionauthorization = AuthorizationHelper.getInstance()
				.getTransactionAuthorizedOldMessage(csubsistema, ctransaccion, versiontransaccion, nummensaje,
						usertransaccion, estatusaut, nummensajeanterior);

	}

	/**
	 * Marks the row EJECUTADO with result "0" and keeps the new message id as the number it was
	 * processed under.
	 */
	public void processTransactionWithoutError() throws Exception {

		transactionauthorization.setCestatusautorizacion(TransactionStatusTypes.EJECUTADO.getStatus());
		// seteamos el numero de mensaje con el que se ejecuto
		transactionauthorization.setNumeromensaje_proceso(nummensaje);
		transactionauthorization.setCresultado("0");
		transactionauthorization.setResultado("TRANSACCION REALIZADA CORRECTAMENTE");

		Helper.saveOrUpdate(transactionauthorization);
	}

	/**
	 * Marks the row ERROR_EJECUCION and stores a trimmed error code and technical message.
	 */
	public void processTransactionWithError(Detail detail) throws Exception {

		// Begins a new transaction when the previous one has already ended, which is the case
		// after a rollback on the failing path.
		if (Helper.isCommitted() || Helper.isRolledBack()) {
			Helper.beginTransaction();
		}

		String code = detail.getResponse().getCode();
		// Codes longer than six characters are cut to their first six, for example "ABC1234"
		// becomes "ABC123"; a six-character code stays whole.
		if (code.length() > 5) {
			code = code.substring(0, 6);
		}
		transactionauthorization.setCresultado(code);

		String text = detail.getResponse().getTechnicalMessage();
		// Removes the first "<*>" together with the character just before it, for example "FALLO
		// <*>DETALLE" becomes "FALLODETALLE". A marker at position 0 leaves nothing in front.
		if (text.contains("<*>")) {
			int posicioninit = text.indexOf("<*>");
			String text1 = text.substring(0, Math.max(posicioninit - 1, 0));
			String text2 = text.substring(posicioninit + 3, text.length());
			text = text1 + text2;
		}
		// Texts longer than 250 characters are cut to their first 250.
		if (text.length() > 249) {
			text = text.substring(0, 250);
		}

		transactionauthorization.setResultado(text);

		transactionauthorization.setCestatusautorizacion(TransactionStatusTypes.ERROR_EJECUCION.getStatus());

		Helper.saveOrUpdate(transactionauthorization);

	}

}
