/*
 * Runs a request again as soon as it is approved, but only when ACEPTADO is "1", the approver's
 * decision is final, and the transaction is configured for daily authorization with automatic
 * execution. In that case it hands the same Detail to ExecuteAuthorizedTransaction. Otherwise it
 * returns the Detail untouched.
 */
package com.torravio.authorizations;

import com.torravio.authorizations.helper.AuthorizationHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.authorization.Tauthorizes;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class AutomaticExecuteTransaction extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail detail) throws Exception {

		String csubsistema = null;
		String ctransaccion = null;
		String versiontransaccion = null;
		String autorizado = null;
		String usuarioautneg = null;

		csubsistema = (String) detail.findFieldByName("CSUBSISTEMA").getValue();
		ctransaccion = (String) detail.findFieldByName("CTRANSACCION").getValue();
		versiontransaccion = (String) detail.findFieldByName("VERSIONTRANSACCION").getValue();
		autorizado = (String) detail.findFieldByName("ACEPTADO").getValue();
		usuarioautneg = detail.getUser();

		// Only the final-approval flag matters here; a denial never re-executes anything.
		Tauthorizes tautorizador = AuthorizationHelper.getInstance().getAuthorizerUser(usuarioautneg);
		String autorizadorfinal = tautorizador.getAutorizacionfinal();
		// solo vuelve a ejecutar la transaccion si el usuario es autorizador
		// definitivo
		if ((autorizado != null) && (autorizado.compareTo("1") == 0)) {
			if ((autorizadorfinal != null) && (autorizadorfinal.compareTo("1") == 0)) {
				// funcion para averiguar si la transaccion requiere autorizacion automatica

				Transactionid transactionid = AuthorizationHelper.getInstance()
						.verifyAutomaticExecuteTransaction(csubsistema, ctransaccion, versiontransaccion);
				String trxdailyexecute = transactionid.getRequiereautorizacion();
				String trxautomaticexecute = transactionid.getEjecutaenautorizacion();
				// Both enum values are "1", so the request runs again only when
				// requiereautorizacion is "1" and ejecutaenautorizacion is "1". A "0" in either
				// column skips execution.
				if ((trxdailyexecute.compareTo(TransactionExecuteTypes.AUTORIZACION_DIARIA.getStatus()) == 0)
						&& (trxautomaticexecute
								.compareTo(TransRequiredAuthorizationTypes.EJECUCION_AUTOMATICA.getStatus()) == 0)) {
					ExecuteAuthorizedTransaction executeAuthorizedTransaction = new ExecuteAuthorizedTransaction();
					// The same Detail is passed on, so it must also carry USERTRANSACTION, NUMMSJ,
					// ESTATUS and NUMRULE, which ExecuteAuthorizedTransaction reads.
					executeAuthorizedTransaction.executeNormal(detail);
				}
			}
		}
		return detail;
	}

	/**
	 * Nothing was changed directly, so there is nothing to reverse.
	 */
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
