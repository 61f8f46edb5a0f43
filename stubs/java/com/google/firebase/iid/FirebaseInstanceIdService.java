/*
 * Stand-in for the token service of Firebase Cloud Messaging (the push service), which no registry here
 * serves. On a device the push service calls the app's onTokenRefresh when it has made a token; here the
 * host (the start and the tests) starts the app's service and calls it, as the service would.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
