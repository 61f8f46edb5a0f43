package fcm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives the push token: it is stored as the device id that login registers, and a login that is
 * waiting for it hears of it through the "registrationComplete" broadcast.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();

        // commit writes synchronously, so the token is stored before the broadcast below reaches a
        // waiting login.
        SharedPreferences.Editor editor = getSharedPreferences("device_id", MODE_PRIVATE).edit();
        editor.putString("device_id", token);
        editor.commit();

        // A local broadcast reaches only receivers registered inside this app.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
