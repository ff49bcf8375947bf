/*
 * Looks up a key in the reports configuration on every call, through one shared instance that
 * holds no state.
 */
package com.torravio.query;

import com.torravio.common.properties.PropertiesHandler;

public class ReportsParam {

    private static final ReportsParam INSTANCE = new ReportsParam();

    public static ReportsParam getInstance() {
        return INSTANCE;
    }

    public String getStringValue(String key) {
        return PropertiesHandler.getConfig("reports").getString(key);
    }
}
