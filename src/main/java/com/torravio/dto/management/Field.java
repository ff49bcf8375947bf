package com.torravio.dto.management;

import java.util.Objects;

public class Field {

    String name;
    Object value;
    Object oldValue;

    public Field(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
    public Object getOldValue() { return oldValue; }

    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    public Integer getIntegerValue() {
        return value == null ? null : value instanceof Integer ? (Integer) value : Integer.valueOf(value.toString());
    }

    public boolean isChanged() {
        return !Objects.equals(getStringValue(), oldValue == null ? null : oldValue.toString());
    }

    Field copy() {
        Field f = new Field(name, value);
        f.oldValue = oldValue;
        return f;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
