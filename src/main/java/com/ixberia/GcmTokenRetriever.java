/*
 * Obtains a push token on a background thread each time it is run, using the sender id that the
 * app info fetch saved. On success the token is saved to shared preferences and an unthrottled
 * "GCM_PING" event thread is started. When the sender id is missing or the lookup throws, run is
 * reposted through the Handler with a delay that doubles up to three hours.
 */
package com.ixberia;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public final class GcmTokenRetriever implements Runnable {

    private Context context;
    private PartnerPreferences preferences;
    private long retryDelayMs;
    private Handler handler;
    private DeviceInfo deviceInfo;

    private static GcmTokenRetriever instance = null;

    public static GcmTokenRetriever getInstance(Context context) {
        if(instance == null) {
            instance = new GcmTokenRetriever(context);
        }

        return instance;
    }

    private GcmTokenRetriever(Context context) {
        this.context = context;
        this.preferences = new PartnerPreferences(context);
        this.retryDelayMs = 1000;
        this.deviceInfo = new DeviceInfo();
        deviceInfo.context = context;
        // Bound to the Looper of the thread that first calls getInstance; retries are posted back
        // to that thread.
        this.handler = new Handler();
    }

    @Override
    public void run() {
        // getToken blocks on network I/O, so each run starts a new worker thread instead of
        // calling it on the Handler's thread.
        GcmTokenThread retrieveThread = new GcmTokenThread();
        retrieveThread.start();
    }

    final class GcmTokenThread extends Thread {

        @Override
        public void run() {

            boolean retry = false;
            try {
                String senderId = preferences.context.getSharedPreferences("IxberiaEvents", 0).getString("senderId", null);
                if(senderId != null) {
                    // The token is stored under "GCMToken", which the event builder reads as
                    // notificationToken.
                    String token = InstanceID.getInstance(deviceInfo.context).getToken(senderId, "GCM", null);
                    preferences.context.getSharedPreferences("IxberiaEvents", 0).edit().putString("GCMToken", token).commit();

                    new PingEventThread(context, "GCM_PING", false).start();
                } else {
                    retry = true;
                }
            } catch(IOException e) {
                retry = true;
            } catch(Exception e) {
                retry = true;
            }

            if(retry) {
                // The delay starts at 1,000 ms and doubles on each retry up to 10,800,000 ms; the
                // post returns to the Handler's thread, which then starts a fresh worker thread.
                long millisToWait = retryDelayMs;
                if (retryDelayMs * 2 > 3 * 60 * 60 * 1000) { // max 3 hour
                    retryDelayMs = 3 * 60 * 60 * 1000;
                } else {
                    retryDelayMs = retryDelayMs * 2;
                }
                handler.postDelayed(GcmTokenRetriever.this, millisToWait);
            }
        }
    }
}
