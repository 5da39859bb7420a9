package com.obleno.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixberia.DeviceInfo;
import com.obleno.Constants;

import java.util.UUID;

/**
 * The listener id: the advertising id, or else an id generated once and kept in the app's shared
 * preferences. Both calls block on Google Play services, so they run off the main thread.
 */
public class ListenerId {

    /**
     * What DeviceInfo gives when the advertising id cannot be had.
     */
    private static final String NO_ADVERTISING_ID = "UNABLE-TO-RETRIEVE";

    public static String get(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.context = context;
        String advertisingId = deviceInfo.getAdvertisingId();
        if (advertisingId != null && !advertisingId.equals(NO_ADVERTISING_ID)) {
            return advertisingId;
        }

        SharedPreferences preferences = context.getSharedPreferences(Constants.LISTENER_ID_VAR_NAME, Context.MODE_PRIVATE);
        String listenerId = preferences.getString(Constants.LISTENER_ID_VAR_NAME, null);
        if (listenerId == null) {
            listenerId = UUID.randomUUID().toString();
            preferences.edit().putString(Constants.LISTENER_ID_VAR_NAME, listenerId).commit();
        }
        return listenerId;
    }

    public static boolean isLimitAdTrackingEnabled(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.context = context;
        return deviceInfo.isAdTrackingLimited();
    }
}
