/*
 * Stand-in for Firebase Cloud Messaging's instance id (the push service), which no registry here serves:
 * it gives this installation's push token, made once.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    /**
     * Never null here; Firebase's getToken gives null until a token exists.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
