/*
 * Returns the carea of the Terminal whose cterminal is the Detail's terminal. obtainValue hands
 * straight to getCareaTerminal, which matches only the row whose fhasta equals
 * ApplicationDates.getDefaultExpiryTimestamp().
 */
package com.torravio.authorizations.register;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;

/**
 * Obtiene el Area del Terminal
 *
 */
public class ObtainAreaTerminal implements ObtainInformationForAuthorization {

    /**
     * CODIGO HQL
     */
    private static final String HQL_CAREA_USUARIO="select t.carea from com.torravio.hb.persistence.gene.Terminal t "
            +"where t.pk.cterminal=:cterminal and t.pk.fhasta=:fhasta ";


    @Override
    public Object obtainValue(Detail detail) throws Exception {
        Object carea=null;

        String cterminal = detail.getTerminal();
        carea=getCareaTerminal(cterminal);


        return carea;
    }
        private Object getCareaTerminal(String cterminal)throws Exception {
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(ObtainAreaTerminal.HQL_CAREA_USUARIO);
            utilHB.setString("cterminal",cterminal);
            utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
            utilHB.setReadonly(true);
            Object carea = utilHB.getObject();
            // A null result from getObject is replaced by an empty string, so obtainValue returns
            // either the carea found or "".
            if(carea!=null){
                return carea;
            }
            return "";
        }

}
