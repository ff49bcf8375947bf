package com.torravio.dto.management;

public class Criterion {

    String name;
    Object value;

    Criterion(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Object getValue() { return value; }
}
