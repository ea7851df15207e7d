// Small stand-in for the QuickBlox Android SDK (not the real library): only what this app calls.
package com.quickblox.core;

import android.content.Context;

/** Takes the application credentials; the stand-in service does not need them. */
public class QBSettings {

    private static QBSettings instance;

    private QBSettings() {
    }

    public static synchronized QBSettings getInstance() {
        if (instance == null) {
            instance = new QBSettings();
        }
        return instance;
    }

    public QBSettings init(Context context, String applicationId, String authorizationKey,
                           String authorizationSecret) {
        return this;
    }

    public QBSettings setAccountKey(String accountKey) {
        return this;
    }
}
