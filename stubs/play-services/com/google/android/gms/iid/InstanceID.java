/*
 * Stand-in for Google Play services' InstanceID: the token is made from the sender id and this
 * app's instance. On the compile and test class path only; not packaged into the library.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static InstanceID instance;
    private final String id = UUID.randomUUID().toString();

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public String getToken(String senderId, String scope, Bundle options) throws IOException {
        return scope + ":" + senderId + ":" + id;
    }
}
