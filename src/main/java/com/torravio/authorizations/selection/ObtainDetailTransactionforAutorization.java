/*
 * Loads one authorization row by subsystem, transaction, version, message number and rule number
 * taken from the request, then lists its attributes as label and value pairs in the table aliased
 * E-DETALLETRANSACCION. Which attributes appear, their labels and their order all come from three
 * comma-separated properties, so changing the report means changing those properties in step.
 */
package com.torravio.authorizations.selection;

import com.torravio.authorizations.common.AuthorizationProperties;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.beanutils.BeanToMap;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.processor.query.QueryCommand;

import java.util.HashMap;
import java.util.Map;

public class ObtainDetailTransactionforAutorization extends QueryCommand {

	private static final long serialVersionUID = 1L;

	public Detail execute(Detail detail) throws Exception {

		// The key fields are cast straight to String, so they must hold text; NUMRULE alone goes
		// through a conversion.
		String csubsistema = (String) detail.findFieldByName("CSUBSISTEMA")
				.getValue();

		String ctransaccion = (String) detail.findFieldByName("CTRANSACCION")
				.getValue();

		String versiontrx = (String) detail
				.findFieldByName("VERSIONTRANSACCION").getValue();

		String nummensaje = (String) detail.findFieldByName("NUMMSJ")
				.getValue();

		Integer numregla = BeanManager.convertObject(detail
				.findFieldByName("NUMRULE").getValue(), Integer.class);

		Ttransactionauthorization ttrxauthorization = getAuthorization(
				csubsistema, ctransaccion, versiontrx, nummensaje, numregla);

		fillData(detail, ttrxauthorization);

		return detail;

	}

	private void fillData(Detail detail, Ttransactionauthorization ttrxauthorization) throws Exception {

			Table tabla = detail.findTableByAlias("E-DETALLETRANSACCION");
			tabla.clearRecords();

			// campo and nombre are parallel lists: label i belongs to property i, and nombre needs
			// at least as many entries as campo or the loop below throws an index error.
			String campo = AuthorizationProperties.getInstance().getValue("autorizacion.campo");
			String nombre = AuthorizationProperties.getInstance().getValue("autorizacion.nombre");
			String orden = AuthorizationProperties.getInstance().getValue("autorizacion.orden");

			Map<String, String> mapCamposNombres = new HashMap<String, String>();

			String[] campos = campo.split(",");
			String[] nombres = nombre.split(",");
			String[] ordencampos = orden.split(",");

			// Example: campo X,Y with nombre A,B maps X to A and Y to B.
			for (int i = 0; i < campos.length; i++) {

				mapCamposNombres.put(campos[i].toString(), nombres[i].toString());
			}

			BeanToMap beantomap = new BeanToMap(ttrxauthorization, campos);

			Map<String, Object> maptauttrx = beantomap.toMap();

			Record record = new Record();
			// The rule row is always added first; its label uses the key PK.CREGLAAUTORIZACION but
			// its value the key CREGLAAUTORIZACION, and it is added even when either is null.
			record.findFieldByNameCreate("CAMPO").setValue(mapCamposNombres.get("PK.CREGLAAUTORIZACION"));
			record.findFieldByNameCreate("DESCRIPCION").setValue(maptauttrx.get("CREGLAAUTORIZACION"));
			tabla.addRecord(record);

			// The remaining rows follow the orden list; a name is skipped when the bean has no
			// value for it or campo gives it no label.
			for (int i = 0; i < ordencampos.length; i++) {

				if (maptauttrx.get(ordencampos[i]) != null && mapCamposNombres.get(ordencampos[i]) != null) {

					Record record1 = new Record();
					record1.findFieldByNameCreate("CAMPO").setValue(mapCamposNombres.get(ordencampos[i]));
					record1.findFieldByNameCreate("DESCRIPCION").setValue(maptauttrx.get(ordencampos[i]));

					tabla.addRecord(record1);

				}
			}



	}

	private final String HQL_AUTORIZACION = "from com.torravio.hb.persistence.register.Ttransactionauthorization ta "
			+ "where ta.csubsistema=:csubsistema "
			+ "and ta.ctransaccion=:ctransaccion "
			+ "and ta.versiontransaccion=:versiontransaccion "
			+ "and ta.pk.numeromensaje=:nummensaje and ta.pk.creglaautorizacion=:numregla "
			+ "and ta.pk.fhasta=:fhasta";

	/**
	 * Returns the row with the given key whose fhasta equals the default expiry timestamp, read
	 * only.
	 */
	public Ttransactionauthorization getAuthorization(String csubsistema,
			String ctransaccion, String versiontrx, String nummensaje,
			Integer numregla) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_AUTORIZACION);
		utilHB.setString("csubsistema", csubsistema);
		utilHB.setString("ctransaccion", ctransaccion);
		utilHB.setString("versiontransaccion", versiontrx);
		utilHB.setString("nummensaje", nummensaje);
		utilHB.setInteger("numregla", numregla);
		utilHB.setTimestamp("fhasta", ApplicationDates
				.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		return (Ttransactionauthorization) utilHB.getObject();
	}

}
