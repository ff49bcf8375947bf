/*
 * Maintenance command that runs the authorization rules for the transaction unless the detail opts
 * out, letting a pending or refused exception from EvaluationAllRules abort the command.
 */
package com.torravio.authorizations.rules;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
* PROYECTO Autorizaciones
* Atributos del detalle Autorización y necesidad de autorización
*
*/
public class GeneralAuthorizationsMaintenance extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		                
        String autuci=(String) detail.findFieldByNameCreate("_AUTUCI").getValue();
        String needaut=(String) detail.findFieldByNameCreate("_NEEDAUT").getValue();
        
        // Evaluation is skipped only when _AUTUCI is "1" or _NEEDAUT is "0"; null in either field
        // does not count as opting out.
        if((autuci==null || (autuci !=null && (autuci.compareTo("1")!=0))) 
            && (needaut==null || (needaut !=null &&(needaut.compareTo("0")!=0)))){     
            
	        EvaluationAllRules evaluaciontotalreglas = new EvaluationAllRules();
	        evaluaciontotalreglas.evaluateAllRules(detail);
        }
		return detail;
	}
    
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}



}
