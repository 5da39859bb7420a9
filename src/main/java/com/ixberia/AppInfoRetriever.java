/*
 * Fetches partner configuration from a remote endpoint on a Handler schedule, stores the returned
 * sender id and competitor list, then starts push token retrieval. run builds a POST request whose
 * body comes from getBody and whose outcome comes back through onSuccess or onFailure on this same
 * object. An "ok" reply resets the backoff and reposts run a day later; failures and malformed
 * replies repost it after a delay that doubles up to three hours.
 */
package com.ixberia;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoRetriever implements HttpRequestTask.BodyProvider, HttpRequestTask.ResponseListener, Runnable {

    private HttpRequestTask request;

    private Context context;
    private PartnerPreferences preferences;
    private String appInfoUrl;
    private long retryDelayMs;
    private Handler handler;
    private GcmTokenRetriever gcmRetriever;
    private DeviceInfo deviceInfo;

    private static AppInfoRetriever instance = null;

    /**
     * The context passed on later calls is ignored once the instance exists.
     */
    public static AppInfoRetriever getInstance(Context context) {
        if(instance == null) {
            instance = new AppInfoRetriever(context);
        }

        return instance;
    }

    private AppInfoRetriever(Context context) {
        this.context = context;
        this.preferences = new PartnerPreferences(context);
        this.retryDelayMs = 1000;
        appInfoUrl = "https://events.example/getAppInfo?v1";
        this.deviceInfo = new DeviceInfo();
        this.deviceInfo.context = context;
        // The no-argument Handler binds to the calling thread's Looper, so the first getInstance
        // call must happen on a thread that has one; every retry and daily rerun is posted back to
        // that thread.
        this.handler = new Handler();
    }

    @Override
    public void run() {
        try {
            request = new HttpRequestTask(appInfoUrl, "POST", this, this);

            // Credentials are read on every run, so values set on AppCredentials after
            // construction are still used.
            String authString = "ApiKey partnerId=\""  + AppCredentials.getInstance().partnerId + "\",partnerSecret=\""  + AppCredentials.getInstance().partnerSecret + "\"";
            request.addHeader("Authorization", authString);
            request.execute();
        } catch (Exception e) {
        }
    }

    public String getBody() {
        CredentialsPayload body = null;
        // If either credential is missing, getBody returns null instead of a JSON string.
        if (AppCredentials.getInstance().partnerId != null && AppCredentials.getInstance().partnerSecret != null) {
            body = new CredentialsPayload();
            body.partnerId = AppCredentials.getInstance().partnerId;
            body.partnerSecret = AppCredentials.getInstance().partnerSecret;
            body.appId = this.context.getPackageName();
            body.deviceId = this.deviceInfo.getAdvertisingId();
            body.platform = "android";
        }
        return body == null ? null : body.toJson().toString();
    }

    public void onSuccess(String responseBody) {
        try {

            JSONObject response = new JSONObject(responseBody);
            String status = response.getString("response");

            // A status other than "ok" neither retries nor reschedules, so the cycle stops until
            // run is posted again.
            if (status.equals("ok")) {
                retryDelayMs = 1000;
                String senderId = response.getString("senderId");
                // GcmTokenRetriever reads senderId from the same "IxberiaEvents" preferences.
                // commit writes synchronously, so the value is stored before gcmRetriever is
                // posted below.
                preferences.context.getSharedPreferences("IxberiaEvents", 0).edit().putString("senderId", senderId).commit();

                JSONArray competitorJArray = response.getJSONArray("competitorList");
                ArrayList<String> competitors = new ArrayList<String>();

                for (int i = 0; i < competitorJArray.length(); i++) {
                    JSONObject competitor = competitorJArray.getJSONObject(i);
                    int id = competitor.getInt("id");
                    String name = competitor.getString("name");
                    // Each id is used as the list index, so ids must arrive as 0, 1, 2 in order.
                    // An id beyond the current size throws, which the catch turns into a retry
                    // before setCompetitorList is reached, although senderId has already been
                    // committed.
                    competitors.add(id, name);
                }

                preferences.setCompetitorList(competitors);

                gcmRetriever = GcmTokenRetriever.getInstance(context);
                handler.post(gcmRetriever);

                // run again in one day
                long millisToWait = 24 * 60 * 60 * 1000;
                handler.postDelayed(this, millisToWait);
            }
        } catch (JSONException e) {
            scheduleRetry();
        } catch (Exception e) {
            scheduleRetry();
        }
    }

    /**
     * Waits the current delay, then doubles it for the next attempt up to 10,800,000 ms. Starting
     * from 1000 the waits run 1,000, 2,000, 4,000 … 8,192,000 ms, then stay at 10,800,000.
     */
    private void scheduleRetry() {
        try {
            long millisToWait = retryDelayMs;
            if (retryDelayMs * 2 > 3 * 60 * 60 * 1000) { // max 3 hour
                retryDelayMs = 3 * 60 * 60 * 1000;
            } else {
                retryDelayMs = retryDelayMs * 2;
            }
            handler.postDelayed(this, millisToWait);
        } catch (Exception e) {
        }
    }

    public void onFailure() {
        scheduleRetry();
    }
}
