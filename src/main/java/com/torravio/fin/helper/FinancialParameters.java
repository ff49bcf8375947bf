/*
 * Returns values by key from the configuration named "financial" through one shared instance.
 */
package com.torravio.fin.helper;

import com.torravio.common.properties.PropertiesHandler;

public class FinancialParameters {

    private static final FinancialParameters INSTANCE = new FinancialParameters();

    public static FinancialParameters getInstance() {
        return INSTANCE;
    }

    /**
     * Looks the configuration up on every call; this class caches nothing.
     */
    public String getValue(String key) {
        return PropertiesHandler.getConfig("financial").getString(key);
    }
}
