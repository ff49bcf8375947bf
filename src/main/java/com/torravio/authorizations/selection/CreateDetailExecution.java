/*
 * Fills the report table aliased tconsultareporteparametros1 with one record per authorization
 * bean. It uses the same PARAMETRO1 to 6, 10 and 12 to 16 layout as
 * CreateDetailExecutedTransaction and adds account, currency, amount, rejecting user and document
 * number in PARAMETRO7 to 9, 11 and 17. Transaction and status descriptions come from
 * AuthorizationHelper, one lookup each per record, after the table's old rows are cleared.
 */
package com.torravio.authorizations.selection;

import com.torravio.authorizations.helper.AuthorizationHelper;
import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.authorization.Tauthorizationstate;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.hb.persistence.trans.Transaction;

import java.sql.Timestamp;
import java.util.List;

	/**
	 * Permite mostrar la información contenida en una lista de transaciones
	 * ejecutadas y autorizadas de foram manual
	 * 
	 * @param authorizationListforUser
	 *            Lista de transaciones ejecutadas y autorizadas de foram manual
	 * @throws Exception
	 */

public class CreateDetailExecution {


	/**
	 * The list must be non-null; an empty list leaves the cleared table with no rows.
	 */
	public void completeDetail(Detail detail,List<Ttransactionauthorization> authorizationListforUser) throws Exception{
		Table table = detail.findTableByAlias("tconsultareporteparametros1");
		table.clearRecords();
		for (Ttransactionauthorization beanTransactionauthorization : authorizationListforUser) {
			Record record = new Record();
			Field fcusermovement = new Field("PARAMETRO1",
					BeanManager.convertObject(beanTransactionauthorization.getCusuario_movimiento(), String.class));
			record.addField(fcusermovement);

			Field fcsubsistema = new Field("PARAMETRO2",
					BeanManager.convertObject(beanTransactionauthorization.getCsubsistema(), String.class));
			record.addField(fcsubsistema);

			Field fctransaccion = new Field("PARAMETRO3",
					BeanManager.convertObject(beanTransactionauthorization.getCtransaccion(), String.class));
			record.addField(fctransaccion);

			// Subsystem, transaction and version pick the transaction; one must exist, since its
			// description is read directly.
			Transaction tdestransaccion = AuthorizationHelper.getInstance().getTransaccionDescription(
					beanTransactionauthorization.getCsubsistema(), beanTransactionauthorization.getCtransaccion(),
					beanTransactionauthorization.getVersiontransaccion());

			Field fdesctransacion = new Field("PARAMETRO4",
					BeanManager.convertObject(tdestransaccion.getDescripcion(), String.class));
			record.addField(fdesctransacion);

			Field fversiontransaccion = new Field("PARAMETRO5",
					BeanManager.convertObject(beanTransactionauthorization.getVersiontransaccion(), String.class));
			record.addField(fversiontransaccion);

			Field fdesde = new Field("PARAMETRO6",
					BeanManager.convertObject(beanTransactionauthorization.getFdesde(), Timestamp.class));
			record.addField(fdesde);

			// Account, currency and amount exist only in this layout, not in
			// CreateDetailExecutedTransaction.
			Field fccuenta = new Field("PARAMETRO7",
					BeanManager.convertObject(beanTransactionauthorization.getCcuenta(), String.class));
			record.addField(fccuenta);

			Field fcmoneda = new Field("PARAMETRO8",
					BeanManager.convertObject(beanTransactionauthorization.getCmoneda_cuenta(), String.class));
			record.addField(fcmoneda);

			// The amount is stored as text here, while CreateDetailAuthorization stores it as
			// BigDecimal in PARAMETRO22.
			Field fcmonto = new Field("PARAMETRO9",
					BeanManager.convertObject(beanTransactionauthorization.getMonto(), String.class));
			record.addField(fcmonto);

			Field fcuseraut = new Field("PARAMETRO10",
					BeanManager.convertObject(beanTransactionauthorization.getCusuario_autoriza(), String.class));
			record.addField(fcuseraut);

			// Holds the rejecting user in PARAMETRO11, next to the authorizing user in
			// PARAMETRO10.
			Field fcuserneg = new Field("PARAMETRO11",
					BeanManager.convertObject(beanTransactionauthorization.getCusuario_rechaza(), String.class));
			record.addField(fcuserneg);

			Field fcestatusaut = new Field("PARAMETRO12",
					BeanManager.convertObject(beanTransactionauthorization.getCestatusautorizacion(), String.class));
			record.addField(fcestatusaut);

			// One status lookup per record; the status code must have a matching row for
			// getDescripcion to succeed.
			Tauthorizationstate tdesaut = AuthorizationHelper.getInstance().getEstatusAutorizacionDescription(
					beanTransactionauthorization.getCestatusautorizacion());
			Field fdescestatusaut = new Field("PARAMETRO13",
					BeanManager.convertObject(tdesaut.getDescripcion(), String.class));
			record.addField(fdescestatusaut);

			Field fresultado = new Field("PARAMETRO14",
					BeanManager.convertObject(beanTransactionauthorization.getResultado(), String.class));
			record.addField(fresultado);

			Field fnummensaje = new Field("PARAMETRO15",
					BeanManager.convertObject(beanTransactionauthorization.getPk().getNumeromensaje(), String.class));
			record.addField(fnummensaje);

			// Only the rule number is converted to Integer; the other fields are text or, for
			// PARAMETRO6, a Timestamp.
			Field fnumregla = new Field("PARAMETRO16",
					BeanManager.convertObject(beanTransactionauthorization.getPk().getCreglaautorizacion(), Integer.class));
			record.addField(fnumregla);

			// PARAMETRO17 carries the document number here but the result text in
			// CreateDetailAuthorization, so the same name means different data per layout.
			Field fnumdocumento = new Field("PARAMETRO17",
					BeanManager.convertObject(beanTransactionauthorization.getNumerodocumento(), String.class));
			record.addField(fnumdocumento);

			// Each record is appended in list order after all its fields are set.
			table.addRecord(record);

		}

	}

}
