/*
 * Fills the report table aliased tconsultareporteparametros1 with one record per authorization,
 * copying user, subsystem, transaction, version, date, authorizing user, status, result, message
 * and rule into PARAMETROn fields. Two descriptions are looked up per record through
 * AuthorizationHelper: the transaction's and the authorization status's. Old rows are cleared
 * before the new ones are added.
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
	 * autorizadas en una transacción de seguridades
	 * 
	 * @param authorizationListforUser
	 *            Lista de transaciones autorizadas de una transacción de
	 *            seguridades
	 * @throws Exception
	 */
public class CreateDetailExecutedTransaction {
	
	
	/**
	 * The list must not be null: iteration starts right after the table is cleared, so a null list
	 * throws with the table already emptied.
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

			// The lookup key is subsystem, transaction and version; a matching transaction must
			// exist, since its description is read at once.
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

			// PARAMETRO7 to 9 and 11 are left unset here; CreateDetailExecution fills them with
			// account, currency, amount and rejecting user.
			Field fcuseraut = new Field("PARAMETRO10",
					BeanManager.convertObject(beanTransactionauthorization.getCusuario_autoriza(), String.class));
			record.addField(fcuseraut);

			Field fcestatusaut = new Field("PARAMETRO12",
					BeanManager.convertObject(beanTransactionauthorization.getCestatusautorizacion(), String.class));
			record.addField(fcestatusaut);

			// The status code selects the status description; a status row must exist for every
			// code in the list.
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

			// The rule number alone is converted to Integer; every other field here is text or a
			// Timestamp.
			Field fnumregla = new Field("PARAMETRO16",
					BeanManager.convertObject(beanTransactionauthorization.getPk().getCreglaautorizacion(), Integer.class));
			record.addField(fnumregla);

			// Records are added in list order, so the report keeps the order of the input list.
			table.addRecord(record);

		}
	}

}
