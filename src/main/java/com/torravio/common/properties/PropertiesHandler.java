/*
 * Loads and caches one Commons Configuration per properties name; getConfig is the shared static
 * entry, and an instance wraps one configuration for list lookups. Each name is loaded on its
 * first request and the cache is never cleared, so later edits to the file are not seen.
 */
package com.torravio.common.properties;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * The settings of &lt;name&gt;.properties on the classpath (UTF-8; comma lists stay one value; a key
 * that repeats holds every value).
 */
public class PropertiesHandler {

    private static final Map<String, Configuration> CONFIGS = new ConcurrentHashMap<String, Configuration>();

    private final Configuration config;

    public PropertiesHandler(String name) {
        config = getConfig(name);
    }

    public static Configuration getConfig(String name) {
        // computeIfAbsent loads each name once even with concurrent callers; a failing load throws
        // and stores nothing, so the next call tries again.
        return CONFIGS.computeIfAbsent(name, PropertiesHandler::load);
    }

    private static Configuration load(String name) {
        // The calling thread's context class loader is used, so which file is found depends on
        // that thread.
        URL url = Thread.currentThread().getContextClassLoader().getResource(name + ".properties");
        if (url == null) {
            throw new IllegalStateException("ARCHIVO " + name + ".properties NO ENCONTRADO");
        }
        PropertiesConfiguration config = new PropertiesConfiguration();
        config.setDelimiterParsingDisabled(true);
        config.setEncoding("UTF-8");
        try {
            config.load(url);
        } catch (ConfigurationException e) {
            throw new IllegalStateException("ARCHIVO " + name + ".properties NO SE PUEDE LEER", e);
        }
        return config;
    }

    /** Every value of the key (a new list), or null when the key is absent. */
    public List<String> getList(String key) {
        if (!config.containsKey(key)) {
            return null;
        }
        List<String> values = new ArrayList<String>();
        for (Object value : config.getList(key)) {
            values.add(String.valueOf(value));
        }
        return values;
    }
}
