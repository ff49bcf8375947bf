/*
 * Routes maintenance requests through authorization handling. Executor "A" runs the normal
 * authorization execution. Executor "B" skips both paths and returns unchanged. Any other executor
 * evaluates authorization rules and marks AUTHPROCESS, unless subsystem plus transaction equals
 * CTRANSACTIONAUTH.
 */
package com.torravio.authorizations.rules;

import com.torravio.authorizations.helper.AuthorizationHelper;
import com.torravio.common.authorizations.ExecuteAuthorizations;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.AbstractCommand;
import com.torravio.processor.RequestTypes;

public class ValidateAuthorization extends AbstractCommand {

    private static final long serialVersionUID = 1L;
    private static final String CTRANSACTIONAUTH = "002009";

    @Override
    public Detail executeCommand(Detail detail) throws Exception 
    {
        try{
            // A missing executor becomes "F", which then takes the rule-evaluation branch.
            if (detail.getExecutedBy() == null) {
                detail.setExecutedBy("F");
            }
            if (detail.getType().compareTo(RequestTypes.MAINTENANCE.getType()) == 0) {
                if (detail.getExecutedBy().compareTo("A") == 0) {
                    ExecuteAuthorizations exauth = new ExecuteAuthorizations();
                    exauth.executeNormal(detail);
                } else {
                    // NOPROCESSPOSFINANCIAL is reset to "0" for every non-"A" executor, including
                    // "B".
                    detail.findFieldByNameCreate("NOPROCESSPOSFINANCIAL").setValue("0");
                    String ctransaction = detail.getSubsystem().concat(detail.getTransaction());
                    // Example: executor "F", subsystem "01", transaction "2345" gives "012345", so
                    // rules run.
                    boolean isProcessAuth = (detail.getExecutedBy().compareTo("B") != 0 && ctransaction.compareTo(this.CTRANSACTIONAUTH) != 0);
                    if (isProcessAuth) {
                        AuthorizationHelper.getInstance().evaluateRules(detail);
                        detail.findFieldByNameCreate("AUTHPROCESS").setValue("1");
                    }
                }
            }
            return detail;
        }
        catch(Exception e){
            // On failure, AUTHPROCESS is forced to "0" and the managed response is stored before
            // rethrowing, so callers see both.
            detail.findFieldByNameCreate("AUTHPROCESS").setValue("0");
            ExceptionHandler eh= new ExceptionHandler(e,"es");
            detail.setResponse(eh.manage());
            throw e;
        }        
    }
}
