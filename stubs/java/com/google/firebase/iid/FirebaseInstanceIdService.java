/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService (Firebase is not served by any registry
 * here). A small replacement written for this app, not the library.
 *
 * A started Service: each start calls onTokenRefresh() (the moment Firebase would announce a new token), then the
 * service stops itself. FirebaseInstanceId.getInstance().getToken() gives the token.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
