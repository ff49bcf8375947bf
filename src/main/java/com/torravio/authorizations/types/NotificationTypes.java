/*
 * Maps each notification channel to the short string code returned by getEvent.
 */
package com.torravio.authorizations.types;

public enum NotificationTypes {
    MAILNOTIFICACION("MN"), FITBANKNOTIFICACION("FN"), FITBANKANDMAILNOTIFICATION("FMN");
    
    private String event;

    NotificationTypes(String pevent) {
        this.event = pevent;
    }

    public String getEvent() {
        return this.event;
    }
}
