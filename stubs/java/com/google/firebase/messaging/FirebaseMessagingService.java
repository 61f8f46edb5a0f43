/*
 * Stand-in for the message service of Firebase Cloud Messaging (the push service), which no registry here
 * serves. On a device the push service hands each pushed message to the app's onMessageReceived; here the
 * host (the tests) starts the app's service and calls it with the message, as the service would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
