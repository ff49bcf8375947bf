/*
 * toMap walks each dotted path one getter at a time through read, which matches getX or isX names
 * case-insensitively among public no-argument methods.
 */
package com.torravio.common.beanutils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the listed properties of a bean (paths such as PK.CREGLAAUTORIZACION, case ignored) into a
 * map keyed by the last part of each path in upper case.
 */
public class BeanToMap {

    private final Object bean;
    private final String[] properties;

    public BeanToMap(Object bean, String[] properties) {
        this.bean = bean;
        this.properties = properties;
    }

    public Map<String, Object> toMap() throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        for (String property : properties) {
            String[] parts = property.trim().split("\\.");
            Object value = bean;
            // A null value part-way stops the walk and stores null, so a missing PK yields a null
            // entry rather than an exception.
            for (int i = 0; i < parts.length && value != null; i++) {
                value = read(value, parts[i]);
            }
            // Only the last part names the key, so two paths ending in the same name overwrite
            // each other and the later one wins.
            map.put(parts[parts.length - 1].toUpperCase(), value);
        }
        return map;
    }

    private static Object read(Object target, String name) throws Exception {
        // getMethods includes inherited public methods and the first match wins; its order is not
        // defined, so when both getX and isX exist either may be called.
        for (Method method : target.getClass().getMethods()) {
            if (method.getParameterCount() == 0 && (method.getName().equalsIgnoreCase("get" + name)
                    || method.getName().equalsIgnoreCase("is" + name))) {
                return method.invoke(target);
            }
        }
        throw new IllegalArgumentException("PROPIEDAD " + name + " NO EXISTE EN " + target.getClass().getName());
    }
}
