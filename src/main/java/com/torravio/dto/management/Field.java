/*
 * Holds one named value of a record together with the value it had before, so callers can tell
 * whether it was edited; the old value can only be set from inside the package, and a copy carries
 * both values across.
 */
package com.torravio.dto.management;

import java.util.Objects;

public class Field {

    private String name;
    private Object value;
    private Object oldValue;

    public Field(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getOldValue() {
        return oldValue;
    }

    void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    public Integer getIntegerValue() {
        if (value == null) {
            return null;
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        // Any other type goes through its string form, so a string "12" gives 12 and a non-numeric
        // string throws NumberFormatException.
        return Integer.valueOf(value.toString());
    }

    /**
     * Compares string forms, so a current Integer 5 against an old "5" counts as unchanged, and
     * both null is unchanged too.
     */
    public boolean isChanged() {
        return !Objects.equals(getStringValue(), oldValue == null ? null : oldValue.toString());
    }

    /**
     * Copies the references held in value and oldValue, not the objects they point to.
     */
    Field copy() {
        Field fieldCopy = new Field(name, value);
        fieldCopy.oldValue = oldValue;
        return fieldCopy;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
