package com.torravio.authorizations.common;

import java.util.HashSet;
import java.util.Set;

/**
 * Messages whose authorization is being processed; a second process for the same message is refused.
 */
public class ReferencesById {

    private static final Set<String> REFERENCES = new HashSet<String>();

    public static synchronized boolean isValidProcess(String id) {
        return REFERENCES.add(id);
    }

    public static synchronized void removeReference(String id) {
        REFERENCES.remove(id);
    }
}
