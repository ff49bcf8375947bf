/*
 * Gives one shared instance that reads string settings by key from the authorization configuration
 * loaded through PropertiesHandler; getStringValue and getValue do the same lookup.
 */
package com.torravio.authorizations.common;

import com.torravio.common.properties.PropertiesHandler;

public class AuthorizationProperties {

    private static final AuthorizationProperties INSTANCE = new AuthorizationProperties();

    public static AuthorizationProperties getInstance() {
        return INSTANCE;
    }

    public String getValue(String key) {
        return PropertiesHandler.getConfig("authorization").getString(key);
    }

    public String getStringValue(String key) {
        return getValue(key);
    }
}
