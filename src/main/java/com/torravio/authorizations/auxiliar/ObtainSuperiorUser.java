/*
 * Lists the users tied to a given user as their subrogate. The query selects currently valid
 * Tsubrogateusercompany rows whose cusuario_subrogado equals the given user, and
 * consultarSuperiorUsers collects the cusuario of each row. The result is empty, never null, when
 * no row matches.
 */
package com.torravio.authorizations.auxiliar;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.safe.Tsubrogateusercompany;

import java.util.ArrayList;
import java.util.List;

public class ObtainSuperiorUser {
    private static final String HQL_USERSUBROGADO = "from com.torravio.hb.persistence.safe.Tsubrogateusercompany tsuc "
        + "where tsuc.pk.cusuario_subrogado=:user and tsuc.pk.fhasta=:fhasta ";

    public List<String> consultarSuperiorUsers(String user) throws Exception {
        List<String> listauser = new ArrayList<String>();
        List<Tsubrogateusercompany> listuser = this.obtainSuperiorUsers(user);
        // A null list from the query is treated like an empty one, so callers always receive a
        // list.
        if (listuser != null) {
            String cusuario;
            for (Tsubrogateusercompany tsubrogateusercompany : listuser) {
                cusuario = tsubrogateusercompany.getPk().getCusuario();
                listauser.add(cusuario);
            }
        }

        return listauser;
    }

    /**
     * The default expiry timestamp as fhasta restricts the rows to those currently in force.
     */
    private List<Tsubrogateusercompany> obtainSuperiorUsers(String user) throws Exception {
        List<Tsubrogateusercompany> listusersub = null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainSuperiorUser.HQL_USERSUBROGADO);
        utilHB.setString("user", user);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        listusersub = utilHB.getList(false);
        return listusersub;
    }

}
