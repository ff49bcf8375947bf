/*
 * Turns a list of authorization beans into report rows in the table aliased
 * tconsultareporteparametros1, one record per bean with its attributes placed in PARAMETROn
 * fields. For each bean it also asks AuthorizationHelper for the transaction description and runs
 * an HQL query for the person's legal name, so every record costs two lookups. The table is
 * cleared first, so each call replaces earlier rows.
 */
package com.torravio.authorizations.selection;

import com.torravio.authorizations.helper.AuthorizationHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.hb.persistence.trans.Transaction;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

public class CreateDetailAuthorization {

	/**
	 * Matches only the person row whose fhasta equals the default expiry timestamp bound in
	 * getNombreLegal.
	 */
	private static final String HQL_INFORMATION_PERSON = "select tp.nombrelegal "
			+ "from com.torravio.hb.persistence.person.Tperson tp "
			+ "where tp.pk.fhasta=:fhasta and cpersona=:cpersona ";

	/**
	 * Permite mostrar la información contenida en una lista de transaciones
	 * autorizadas
	 * 
	 * @param beanList
	 *            Lista de transacciones autorizadas mediante sistema
	 * @throws Exception
	 */
	public void completeDetail(Detail detail, List<Ttransactionauthorization> beanList) throws Exception {
		Table table = detail.findTableByAlias("tconsultareporteparametros1");
		// Cleared before the null check, so a null list leaves the table empty rather than keeping
		// old rows.
		table.clearRecords();
		if (beanList != null) {
			for (Ttransactionauthorization beanTransactionauthorization : beanList) {
				Record record = new Record();
				Field fcsubsistema = new Field("PARAMETRO1",
						beanTransactionauthorization.getCsubsistema());
				record.addField(fcsubsistema);

				Field fversiontransaccion = new Field("PARAMETRO2",
						beanTransactionauthorization.getVersiontransaccion());
				record.addField(fversiontransaccion);

				Field fctransaccion = new Field("PARAMETRO3",
						beanTransactionauthorization.getCtransaccion());
				record.addField(fctransaccion);

				Field fnummensaje = new Field(
						"PARAMETRO4",
						BeanManager.convertObject(
								beanTransactionauthorization.getPk()
										.getNumeromensaje(), String.class));
				record.addField(fnummensaje);

				// A matching transaction is required, since getDescripcion is called on the result
				// directly.
				Transaction tdestransaccion = AuthorizationHelper.getInstance()
						.getTransaccionDescription(
								beanTransactionauthorization.getCsubsistema(),
								beanTransactionauthorization.getCtransaccion(),
								beanTransactionauthorization
										.getVersiontransaccion());

				Field fdesctransacion = new Field("PARAMETRO5",
						BeanManager.convertObject(
								tdestransaccion.getDescripcion(), String.class));
				record.addField(fdesctransacion);

				Field fusario_movimiento = new Field("PARAMETRO6",
						BeanManager.convertObject(
								beanTransactionauthorization
										.getCusuario_movimiento(), String.class));
				record.addField(fusario_movimiento);

				// The start date is kept as a Timestamp rather than text.
				Field fdesde = new Field("PARAMETRO13",
						BeanManager.convertObject(beanTransactionauthorization
								.getFdesde(), Timestamp.class));
				record.addField(fdesde);

				Field fdesresult = new Field("PARAMETRO17",
						BeanManager.convertObject(beanTransactionauthorization.getResultado(),
						String.class));
				record.addField(fdesresult);

				// Rule number and request number are converted to Integer and Long so these fields
				// keep numeric types, unlike the text parameters above.
				Field fcnumrule = new Field("PARAMETRO18",
						BeanManager.convertObject(beanTransactionauthorization
						.getPk().getCreglaautorizacion(),
						Integer.class));
				record.addField(fcnumrule);

				Field fnumsolicitud = new Field("PARAMETRO20",
						BeanManager.convertObject(
						beanTransactionauthorization.getCsolicitud(),
						Long.class));
				record.addField(fnumsolicitud);

				// The person code is converted to Integer to match the setInteger binding in
				// getNombreLegal.
				String nombrelegal = getNombreLegal(BeanManager.convertObject(beanTransactionauthorization
						.getCpersona(),
						Integer.class));
				Field fnombrelegal = new Field("PARAMETRO21",
						BeanManager.convertObject(nombrelegal,String.class));
				record.addField(fnombrelegal);

				// The amount is converted through its text so any numeric type converts; a null amount
				// stays null.
				Field fmonto = new Field("PARAMETRO22",BeanManager.convertObject(beanTransactionauthorization.getMonto(),
						BigDecimal.class));
				record.addField(fmonto);

				table.addRecord(record);
			}
		}
	}

	/**
	 * Runs the read-only person query for one code and returns the selected legal name.
	 */
	private String getNombreLegal(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_INFORMATION_PERSON);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setTimestamp("fhasta",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);
		// The query selects a single column, so the result is cast straight to String.
		return (String) utilHB.getObject();
	}
}
