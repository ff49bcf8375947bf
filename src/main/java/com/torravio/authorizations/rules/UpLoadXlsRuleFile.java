package com.torravio.authorizations.rules;

import com.torravio.authorizations.common.AuthorizationProperties;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Query command that fills the FILES table with the names found in the directory set by
 * "autorizacion.rulefilestoprocess.path".
 */
public class UpLoadXlsRuleFile extends QueryCommand {

	private static final long serialVersionUID = 1L;

	private List<String> getFileList() throws Exception {
		List<String> data = new ArrayList<String>();
		String path = AuthorizationProperties.getInstance().getValue(
				"autorizacion.rulefilestoprocess.path");
		File f = new File(path);
		// File.list returns null when the path is not a readable directory; the exception that
		// follows is caught in execute and answered as an error.
		String[] fList = f.list();
		for (String name : fList) {
			data.add(name);
		}
		return data;
	}

	public Detail execute(Detail pDetail) throws Exception {
		TorravioLogger.getLogger().info(
				"path--> " + AuthorizationProperties.getInstance().getValue(
						"autorizacion.rulefilestoprocess.path"));
		try {
			List<String> files = this.getFileList();
			Table t = pDetail.findTableByName("FILES");
			// Old rows are cleared so the table shows only the current listing.
			t.clearRecords();
			for (String name : files) {
				final Record r = new Record();
				r.addField(new Field("NAME", name));
				t.addRecord(r);
			}
			// The "0" response is set only when the listing succeeds; any exception is answered
			// as an error.
			pDetail.setResponse(new GeneralResponse("0"));
		} catch (Exception e) {
			throw new TorravioException("HBK014", "ERROR EN EL MÉTODO execute", e);
		}
		return pDetail;
	}
}
