/*
 * Supplies the expiry timestamp stored on current rows and the database's current local time, read
 * through the thread's working Helper session and converted to a Timestamp by
 * BeanManager.convertObject.
 */
package com.torravio.common;

import java.sql.Timestamp;

public class ApplicationDates {

    /** fhasta of the current rows. */
    public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");

    private static final ApplicationDates INSTANCE = new ApplicationDates();

    public static ApplicationDates getInstance() {
        return INSTANCE;
    }

    public static Timestamp getDefaultExpiryTimestamp() {
        return DEFAULT_EXPIRY_TIMESTAMP;
    }

    public static Timestamp getDBTimestamp() {
        // The time comes from the database server's clock, not from this JVM.
        Object now = Helper.getSession().createNativeQuery("select LOCALTIMESTAMP").uniqueResult();
        return BeanManager.convertObject(now, Timestamp.class);
    }

    public Timestamp getDataBaseTimestamp() {
        return getDBTimestamp();
    }
}
