package com.torravio.common;

import java.math.BigDecimal;

/**
 * compareTo-style comparison of two rule values: numbers by value, same-type comparables by their
 * own order, anything else by text.
 */
public class ComparableObject {

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int Compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
