/*
 * A named filter value of a Detail table, created and named only from within this package.
 */
package com.torravio.dto.management;

public class Criterion {

    private String name;
    private Object value;

    Criterion(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
