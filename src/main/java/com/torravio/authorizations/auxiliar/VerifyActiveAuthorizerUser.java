/*
 * Checks whether a user has a currently valid Tusersesion row and exposes the terminal of that
 * session. verificaActiveUser runs the query. verifyActiveUser reduces its result to true or
 * false, and obtainTerminalActiveUser reduces it to the terminal code, or "" when there is no
 * session. ObtainInformationForCriterion relies on the "" case when a user has no active session.
 */
package com.torravio.authorizations.auxiliar;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.safe.Tusersesion;

public class VerifyActiveAuthorizerUser {
    /**
     * A session counts as active only when its fhasta equals the default expiry timestamp.
     */
    private static final String HQL_USERACTIVE = "from com.torravio.hb.persistence.safe.Tusersesion tus where tus.pk.cusuario=:user and tus.pk.fhasta=:fhasta";

    public boolean verifyActiveUser(String user) throws Exception {
        Boolean resultado;

        Tusersesion usersession = this.verificaActiveUser(user);
        if (usersession != null) {
            resultado = true;
        } else {
            resultado = false;
        }

        return resultado;
    }

    /**
     * With no active session this returns "", not null, and callers pass that value on to the
     * terminal lookup.
     */
    public String obtainTerminalActiveUser(String user) throws Exception {
        Tusersesion usersession = this.verificaActiveUser(user);
        String terminal = "";
        if (usersession != null) {
            terminal = usersession.getCterminal();
        }
        return terminal;
    }

    public Tusersesion verificaActiveUser(String user) throws Exception {
        Tusersesion usersession = null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(VerifyActiveAuthorizerUser.HQL_USERACTIVE);

        utilHB.setString("user", user);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        usersession = (Tusersesion) utilHB.getObject();
        return usersession;
    }

}
