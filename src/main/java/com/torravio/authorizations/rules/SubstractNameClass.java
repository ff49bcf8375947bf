/*
 * Strips a qualified class name to its last part: "a.b.Rule" gives "Rule", and a name without a
 * dot stays whole.
 */
package com.torravio.authorizations.rules;

public class SubstractNameClass {

    public String substractClass(String classFullName) {
        return classFullName.substring(classFullName.lastIndexOf('.') + 1);
    }
}
