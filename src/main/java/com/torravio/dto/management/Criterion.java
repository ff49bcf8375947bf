package com.torravio.dto.management;

import java.io.Serializable;

public class Criterion implements Serializable {

    private static final long serialVersionUID = 1L;
    String name;
    Object value;

    Criterion(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Object getValue() { return value; }
}
