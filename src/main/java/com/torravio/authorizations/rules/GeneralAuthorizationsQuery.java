/*
 * Query command that applies the same authorization check as GeneralAuthorizationsMaintenance
 * before the query and passes on any exception from EvaluationAllRules.
 */
package com.torravio.authorizations.rules;

import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

/**
 * PROYECTO Autorizaciones
 *
 */
public class GeneralAuthorizationsQuery extends QueryCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail execute(Detail detail) throws Exception {
		String autuci=(String) detail.findFieldByNameCreate("_AUTUCI").getValue();
        String needaut=(String) detail.findFieldByNameCreate("_NEEDAUT").getValue();
        
        // Runs unless _AUTUCI is "1" or _NEEDAUT is "0"; the detail is returned unchanged either
        // way.
        if((autuci==null || (autuci !=null && (autuci.compareTo("1")!=0))) 
            && (needaut==null || (needaut !=null &&(needaut.compareTo("0")!=0)))){        
        
	        EvaluationAllRules evaluaciontotalreglas = new EvaluationAllRules();
	        evaluaciontotalreglas.evaluateAllRules(detail);
        }
		return detail;
	}
    


}
