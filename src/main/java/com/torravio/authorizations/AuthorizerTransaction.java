/*
 * Records an approver's decision on a pending request. executeNormal copies the request values
 * from the Detail into instance fields and rejects the call when the approver is the requester. It
 * then calls authorizeDeniedTransaction, which loads configuration keys and the approver's
 * final-decision flags and runs the approve and/or deny branch. Each branch sets the authorization
 * row's status to final or non-final and writes the same status to the Detail's ESTATUS field. On
 * a final decision it also adds a SUPERVISOR field to the stored message and notifies the
 * requester. The helper methods read the fields set by executeNormal, so they depend on it having
 * run first.
 */
package com.torravio.authorizations;

import com.torravio.authorizations.auxiliar.UpdateNotification;
import com.torravio.authorizations.common.AuthorizationProperties;
import com.torravio.authorizations.helper.AuthorizationHelper;
import com.torravio.authorizations.selection.ObtainTransactionforExecution;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.authorization.Tauthorizes;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.hb.persistence.safe.Tnotificationuser;
import com.torravio.hb.persistence.safe.TnotificationuserKey;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.List;

public class AuthorizerTransaction extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Request values filled by executeNormal; the private helpers and addNuevoCampo read them
	 * instead of taking parameters.
	 */
	private String usertransaccion;
	private String nummensaje;
	private String autorizado;
	private String negado;
	private Integer cia;
	private String usuarioautneg;
	private Integer numregla;
	/**
	 * Used only to add an amount to the notification text; it stays null when the request carries
	 * no amount.
	 */
	private BigDecimal monto;
	/**
	 * Filled from the "contrxaut.*" keys in authorizeDeniedTransaction and stamped on the
	 * notification created for the requester.
	 */
	private String sub;
	private String trx;
	private String versiontrx;
	/**
	 * Filled from the "contrxpendienteaut.*" keys and passed to updateNotification together with
	 * the message number.
	 */
	private String subaut;
	private String trxaut;
	private String versiontrxaut;
	/**
	 * Name of the Detail field that carries the resulting status back to the caller;
	 * deniedTransaction also reads it back to decide whether to propagate a denial.
	 */
	private static final String NOMBRE_ESTATUS = "ESTATUS";

	private HbSession hb = null;

	/**
	 * Loads the stored message XML for the current message number, rule and requester, parses it
	 * into a Detail, and adds or overwrites its SUPERVISOR field with the approver. It then
	 * serialises the result back into a Clob for the message column.
	 */
	public Clob addNuevoCampo(String csubsistema, String ctransaccion, String versiontransaccion) throws Exception {

		String contenidodetail = AuthorizationHelper.getInstance().getData(csubsistema, ctransaccion,
				versiontransaccion, nummensaje, numregla, usertransaccion);
		XMLParser xml = new XMLParser(contenidodetail);
		Detail detailtrx = new Detail(xml);
		// adicionamos el campo del supervisor
		detailtrx.findFieldByNameCreate("SUPERVISOR").setValue(usuarioautneg);

		Clob msgData = BeanManager.convertObject(detailtrx.toXml(), Clob.class);
		return msgData;
	}

	/**
	 * The configuration keys and the approver record are read on every call, so configuration
	 * changes take effect without a restart.
	 */
	private void authorizeDeniedTransaction(String usuarioautneg, String csubsistema, String ctransaccion,
			String versiontransaccion, Integer rolusuarioautneg, Timestamp fechaproceso, Detail detail)
					throws Exception {

		sub = AuthorizationProperties.getInstance().getValue("contrxaut.subsistema");
		trx = AuthorizationProperties.getInstance().getValue("contrxaut.transaccion");
		versiontrx = AuthorizationProperties.getInstance().getValue("contrxaut.versiontransaccion");
		subaut = AuthorizationProperties.getInstance().getValue("contrxpendienteaut.subsistema");
		trxaut = AuthorizationProperties.getInstance().getValue("contrxpendienteaut.transaccion");
		versiontrxaut = AuthorizationProperties.getInstance().getValue("contrxpendienteaut.versiontransaccion");

		// A flag value of "1" marks the approver's approval or denial as final; any other value,
		// including null, makes the decision non-final.
		Tauthorizes tautorizador = AuthorizationHelper.getInstance().getAuthorizerUser(usuarioautneg);
		String autorizadorfinal = tautorizador.getAutorizacionfinal();
		String rechazadorfinal = tautorizador.getNegacionfinal();

		// obtenemos el cursor de autorizacion
		Ttransactionauthorization transactionauthorization = AuthorizationHelper.getInstance()
				.getAuthorizationMsjRule(csubsistema, ctransaccion, versiontransaccion, nummensaje, numregla);

		// ACEPTADO and NEGADO are checked independently, and only the exact text "1" counts; null
		// or any other value skips that branch.
		if ((autorizado != null) && (autorizado.compareTo("1") == 0)) {
			authorizeTransaction(autorizadorfinal, usuarioautneg, csubsistema, ctransaccion, versiontransaccion,
					rolusuarioautneg, fechaproceso, detail, transactionauthorization);
		}
		if ((negado != null) && (negado.compareTo("1") == 0)) {
			deniedTransaction(rechazadorfinal, usuarioautneg, csubsistema, ctransaccion, versiontransaccion,
					rolusuarioautneg, fechaproceso, detail, transactionauthorization);
		}
	}

	/**
	 * Sets the row to AUTORIZADO only when the approver is final, and otherwise to
	 * AUTORIZADO_NO_DEFINITIVO. In both cases it stamps the approver and role and saves the row.
	 */
	private void authorizeTransaction(String autorizadorfinal, String usuarioautneg, String csubsistema,
			String ctransaccion, String versiontransaccion, Integer rolusuarioautneg, Timestamp fechaproceso,
			Detail detail, Ttransactionauthorization transactionauthorization) throws Exception {

		Clob msgData = null;
		UpdateNotification updateNotification = new UpdateNotification();
		// Si tiene el status de autorizado y el usuario es autorizador definitivo
		if ((autorizadorfinal != null) && (autorizadorfinal.compareTo("1") == 0)) {
			transactionauthorization.setCestatusautorizacion(TransactionStatusTypes.AUTORIZADO.getStatus());
			// adicionamos el usuario que autorizo
			msgData = addNuevoCampo(csubsistema, ctransaccion, versiontransaccion);
			// almacenamos el nuevo mensaje con el campo agregado
			transactionauthorization.setMensaje(msgData);
			// cambiamos el estatus a autorizado para saber la solicitud despues de ser
			// ejecutada correctamente que status asignar
			detail.findFieldByNameCreate(NOMBRE_ESTATUS).setValue(TransactionStatusTypes.AUTORIZADO.getStatus());

			// The requester is notified, and the pending-approval notification updated, only when
			// verifyAllAuthorization reports that all required authorizations for this message are
			// in place.
			ObtainTransactionforExecution obtainTransactionforExecution = new ObtainTransactionforExecution();
			Boolean verificaAut = obtainTransactionforExecution.verifyAllAuthorization(usertransaccion, csubsistema,
					ctransaccion, versiontransaccion, nummensaje);
			if (verificaAut) {
				// codigo para enviar una notificacion al cliente con el texto correspondiente
				saveNotification(TransactionStatusTypes.AUTORIZADO.getStatus(), csubsistema, ctransaccion,
						versiontransaccion);
				// eliminamos la notificacion del autorizador
				updateNotification.updateNotification(subaut, trxaut, versiontrxaut, nummensaje, fechaproceso);
			}
		} else {
			transactionauthorization.setCestatusautorizacion(TransactionStatusTypes.AUTORIZADO_NO_DEFINITIVO.getStatus());
			detail.findFieldByNameCreate(NOMBRE_ESTATUS)
					.setValue(TransactionStatusTypes.AUTORIZADO_NO_DEFINITIVO.getStatus());
		}
		// The approver is recorded on every path, final or not, so each partial approval leaves a
		// trace on the row.
		transactionauthorization.setCusuario_autoriza(usuarioautneg);
		transactionauthorization.setCrol_usuario(rolusuarioautneg);
		Helper.saveOrUpdate(transactionauthorization);
	}

	/**
	 * Gives every authorization row found for the requester's message the given status and records
	 * usuarioautneg as the rejecter. A null list does nothing.
	 */
	public void changeEstatusAllAuthorization(String usuarioautneg, String usertransaccion, String csubsistema,
			String ctransaccion, String versiontransaccion, String nummensaje, String estatusaut) throws Exception {

		List<Ttransactionauthorization> listTtransactionauthorization = AuthorizationHelper.getInstance()
				.verifyAuthorizerTransaccion(usertransaccion, csubsistema, ctransaccion, versiontransaccion, nummensaje);
		if (listTtransactionauthorization != null) {
			for (Ttransactionauthorization ttransactionauthorization : listTtransactionauthorization) {
				ttransactionauthorization.setCestatusautorizacion(estatusaut);
				ttransactionauthorization.setCusuario_rechaza(usuarioautneg);
				Helper.saveOrUpdate(ttransactionauthorization);
			}
		}
	}

	/**
	 * Unlike approval, a final denial notifies the requester straight away, without checking the
	 * other authorizations. A non-final denial only sets NEGADO_NO_DEFINITIVO.
	 */
	private void deniedTransaction(String rechazadorfinal, String usuarioautneg, String csubsistema,
			String ctransaccion, String versiontransaccion, Integer rolusuarioautneg, Timestamp fechaproceso,
			Detail detail, Ttransactionauthorization transactionauthorization) throws Exception {
		Clob msgData = null;
		UpdateNotification updateNotification = new UpdateNotification();
		if ((rechazadorfinal != null) && (rechazadorfinal.compareTo("1") == 0)) {
			transactionauthorization.setCestatusautorizacion(TransactionStatusTypes.NEGADO.getStatus());
			// adicionamos el usuario que nego
			msgData = addNuevoCampo(csubsistema, ctransaccion, versiontransaccion);
			// almacenamos el nuevo mensaje con el campo agregado
			transactionauthorization.setMensaje(msgData);
			detail.findFieldByNameCreate(NOMBRE_ESTATUS).setValue(TransactionStatusTypes.NEGADO.getStatus());
			// codigo para enviar una notificacion al cliente con el texto correspondiente
			saveNotification(TransactionStatusTypes.NEGADO.getStatus(), csubsistema, ctransaccion, versiontransaccion);
			updateNotification.updateNotification(subaut, trxaut, versiontrxaut, nummensaje, fechaproceso);
		} else {
			transactionauthorization.setCestatusautorizacion(TransactionStatusTypes.NEGADO_NO_DEFINITIVO.getStatus());
			detail.findFieldByNameCreate(NOMBRE_ESTATUS).setValue(TransactionStatusTypes.NEGADO_NO_DEFINITIVO.getStatus());
		}
		transactionauthorization.setCusuario_rechaza(usuarioautneg);
		transactionauthorization.setCrol_usuario(rolusuarioautneg);
		Helper.saveOrUpdate(transactionauthorization);

		// ESTATUS was just set to NEG only in the final branch. For example, with rechazadorfinal
		// "1" every row of the message becomes NEG, and with "0" the status is NND and the other
		// rows stay untouched.
		String estatusDetail = (String) detail.findFieldByName(NOMBRE_ESTATUS).getValue();
		if (estatusDetail.compareTo(TransactionStatusTypes.NEGADO.getStatus()) == 0) {
			changeEstatusAllAuthorization(usuarioautneg, usertransaccion, csubsistema, ctransaccion, versiontransaccion,
					nummensaje, TransactionStatusTypes.NEGADO.getStatus());
		}
	}

	/**
	 * Entry point for an approver's decision. It returns the same Detail, now carrying ESTATUS,
	 * after the authorization rows are saved.
	 */
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		String csubsistema = null;
		String ctransaccion = null;
		String versiontransaccion = null;

		// The company, converted to Integer, becomes part of the notification key in
		// saveNotification.
		cia = BeanManager.convertObject(detail.getCompany(), Integer.class);
		csubsistema = (String) detail.findFieldByName("CSUBSISTEMA").getValue();
		ctransaccion = (String) detail.findFieldByName("CTRANSACCION").getValue();
		versiontransaccion = (String) detail.findFieldByName("VERSIONTRANSACCION").getValue();
		usertransaccion = (String) detail.findFieldByName("USERTRANSACTION").getValue();
		nummensaje = (String) detail.findFieldByName("NUMMSJ").getValue();
		autorizado = (String) detail.findFieldByName("ACEPTADO").getValue();
		negado = (String) detail.findFieldByName("NEGADO").getValue();
		usuarioautneg = detail.getUser();
		Integer rolusuarioautneg = BeanManager.convertObject(detail.getRole(), Integer.class);
		numregla = BeanManager.convertObject(detail.findFieldByName("NUMRULE").getValue(), Integer.class);
		// The value goes through its text form, so any type whose text parses as a number is
		// accepted, e.g. 1500.5; a request without an amount leaves it null.
		monto = BeanManager.convertObject(detail.findFieldByName("MONTO").getValue(), BigDecimal.class);
		// A database timestamp, not the JVM clock, is passed to updateNotification for the pending
		// notification.
		Timestamp fechaproceso = ApplicationDates.getInstance().getDataBaseTimestamp();

		// Raises AUT006 when the approver is the requester, before any row is read or changed.
		if (usertransaccion.compareTo(usuarioautneg) == 0) {
			throw new TorravioException("AUT006", "USUARIO AUTORIZADOR DEBE SER DIFERENTE A SOLICITANTE",
					new Object[] {});
		}

		authorizeDeniedTransaction(usuarioautneg, csubsistema, ctransaccion, versiontransaccion, rolusuarioautneg,
				fechaproceso, detail);

		return detail;
	}

	/**
	 * There is nothing to undo, so the Detail comes back unchanged.
	 */
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

	/**
	 * Builds the requester's message from the transaction description in upper case. With an
	 * amount, for example 1500.567, the text reads "... POR EL IMPORTE DE 1500.56 ...", because
	 * the amount is truncated to two decimals. Any status other than AUT or NEG leaves the text
	 * null.
	 */
	private void saveNotification(String estatus, String csubsistema, String ctransaccion, String versiontransaccion)
			throws Exception {
		String textonotificacion = null;
		Transaction transaction = AuthorizationHelper.getInstance().getTransaccionDescription(csubsistema, ctransaccion,
				versiontransaccion);
		String desctransaccion = transaction.getDescripcion().toUpperCase();
		if (estatus.compareTo(TransactionStatusTypes.AUTORIZADO.getStatus()) == 0) {
			if (monto == null) {
				textonotificacion = (desctransaccion + " HA SIDO AUTORIZADO");
			} else {
				textonotificacion = (desctransaccion + " POR EL IMPORTE DE " + monto.setScale(2, BigDecimal.ROUND_DOWN) + " HA SIDO AUTORIZADO");
			}
		}
		if (estatus.compareTo(TransactionStatusTypes.NEGADO.getStatus()) == 0) {
			if (monto == null) {
				textonotificacion = ("LA AUTORIZACION PARA " + desctransaccion + " HA SIDO NEGADA");
			} else {
				textonotificacion = ("LA AUTORIZACION PARA " + desctransaccion + " POR EL IMPORTE DE " + monto.setScale(2, BigDecimal.ROUND_DOWN) + " HA SIDO NEGADA");
			}
		}

		// The key combines company, requester and the current database timestamp, so each call
		// inserts a new notification row.
		TnotificationuserKey tnotificationuserKey = new TnotificationuserKey(cia, usertransaccion,
				ApplicationDates.getInstance().getDataBaseTimestamp());
		// Se crea una notificacion para el usuario solicitante con el resultado de la autorizacion
		Tnotificationuser tnotificationuser = new Tnotificationuser(tnotificationuserKey);
		tnotificationuser.setCsubsistema(sub);
		tnotificationuser.setCtransaccion(trx);
		tnotificationuser.setVersiontransaccion(versiontrx);
		tnotificationuser.setNumeromensaje(nummensaje);
		tnotificationuser.setTextonotificacion(textonotificacion);
		Helper.save(tnotificationuser);
	}

}
