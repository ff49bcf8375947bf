/*
 * Loads the rule's definition through the current session, compiles its DRL text into a new
 * KieBase on every call, and fires one session whose only fact is the parameters map.
 */
package com.torravio.rules.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.hb.persistence.rule.Trulesbpmdefinitions;
import com.torravio.hb.persistence.rule.TrulesbpmdefinitionsKey;

import java.sql.Clob;
import java.util.HashMap;
import java.util.Map;

import org.kie.api.KieBase;
import org.kie.api.io.ResourceType;
import org.kie.api.runtime.KieSession;
import org.kie.internal.utils.KieHelper;

/** Runs the DRL (pseudocodigo) of a rule definition over a parameters map; rules fill the global map "results". */
public class RuleHelper {

    private static final RuleHelper INSTANCE = new RuleHelper();

    private RuleHelper() {
    }

    public static RuleHelper getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> executeRule(Integer rule, Map<String, Object> params) throws Exception {
        Trulesbpmdefinitions def = Helper.getSession().get(Trulesbpmdefinitions.class,
                new TrulesbpmdefinitionsKey(rule, ApplicationDates.getDefaultExpiryTimestamp()));
        // A missing row and a row without DRL both give RUL001.
        if (def == null || def.getPseudocodigo() == null) {
            throw new TorravioException("RUL001", "REGLA {0} SIN DEFINICION", rule);
        }
        Clob clob = def.getPseudocodigo();
        // Clob positions start at 1, so this reads the whole text; its length must fit in an int.
        KieBase kieBase = new KieHelper().addContent(clob.getSubString(1, (int) clob.length()), ResourceType.DRL).build();
        Map<String, Object> results = new HashMap<String, Object>();
        KieSession session = kieBase.newKieSession();
        try {
            // The DRL must declare a global named results, and its rules match the inserted map as
            // a fact of type Map.
            session.setGlobal("results", results);
            session.insert(params);
            session.fireAllRules();
        } finally {
            // The session is disposed even when firing fails.
            session.dispose();
        }
        return results;
    }
}
