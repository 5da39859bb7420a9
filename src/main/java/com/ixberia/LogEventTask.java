/*
 * Builds one event report from device, app and stored partner state, serializes it to JSON and
 * POSTs it, returning a success flag with a numeric status code. sendEvent can be called directly
 * on the current thread or through the task's background step, and in the second case
 * onPostExecute passes any failure code to the listener. buildEventPayload draws on storage
 * statistics, the sticky battery broadcast, shared preferences, the package manager and telephony.
 * The static lastSuccessTime records the most recent HTTP success so that callers can throttle.
 */
package com.ixberia;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.ixberia.events.IxberiaEventLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogEventTask extends AsyncTask<Void, Void, Pair<Boolean, Integer>> {

    private String partnerId;
    private String partnerSecret;
    private Context context;
    private String eventName;
    private Map<String, String> params;
    private IxberiaEventLogger.LogEventErrorListener listener;
    private DeviceInfo deviceInfo;

    /**
     * Shared by every task in the process and 0 until the first HTTP success, so a throttle check
     * against it passes at startup.
     */
    private static long lastSuccessTime = 0;

    public static long getLastSuccessTime() {
        return lastSuccessTime;
    }

    private static Set<String> getInstalledPackageNames(Context context) {
        // Collects the package names of all installed applications; stored competitor names are
        // matched against this set.
        List<ApplicationInfo> installed = context.getPackageManager().getInstalledApplications(PackageManager.GET_PERMISSIONS);
        Set<String> packageNames = new HashSet<String>();
        for (ApplicationInfo applicationInfo : installed) {
            packageNames.add(applicationInfo.packageName);
        }
        return packageNames;
    }

    private List<EventPayload.CompetitorState> buildCompetitorStates() {

        List<EventPayload.CompetitorState> result = new ArrayList<EventPayload.CompetitorState>();

        PartnerPreferences preferences = new PartnerPreferences(context);

        List<String> competitors = preferences.getCompetitorList();

        if(competitors == null) {
            return result;
        }

        Set<String> installed = getInstalledPackageNames(context);

        // Ids are list positions, so a stored list ["a","b"] gives ids 0 and 1, and present is
        // true when that exact package name is installed.
        for(int i=0;i<competitors.size(); i++) {
            EventPayload.CompetitorState competitorState = new EventPayload.CompetitorState();
            competitorState.id = i;
            competitorState.name = competitors.get(i);
            competitorState.present = installed.contains(competitorState.name);
            result.add(competitorState);
        }

        return result;
    }

    private long getFirstInstallTime() {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.firstInstallTime;
        }
        catch(PackageManager.NameNotFoundException nameNotFoundException) {
            // Returns 0 when the app's own package cannot be found.
            return 0;
        }
    }

    private String getAppVersion() {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch(PackageManager.NameNotFoundException nameNotFoundException) {

        }

        if(info != null) {
            return info.versionName;
        }
        else {
            return null;
        }
    }

    private EventPayload buildEventPayload() {
        EventPayload payload = new EventPayload();
        payload.partnerId = partnerId;
        payload.partnerSecret = partnerSecret;
        payload.deviceId = deviceInfo.getAdvertisingId();
        payload.eventInfo = new EventPayload.EventInfo();
        payload.eventInfo.eventName = eventName;

        // An empty map is treated like null, so the JSON then has no "eventParams" key.
        if(params != null && params.size() > 0) {
            payload.eventInfo.params = new ArrayList<EventPayload.EventParam>();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                EventPayload.EventParam param = new EventPayload.EventParam();
                param.key = key;
                param.value = params.get(key);
                payload.eventInfo.params.add(param);
            }
        }

        payload.appId = context.getPackageName();
        payload.platform = "android";

        payload.deviceState = new EventPayload.DeviceState();

        // Free bytes are free blocks times block size on the system partition plus the data
        // partition; 1,000 free blocks of 4,096 bytes on each gives 8,192,000.
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long rootBlocks;
        long dataBlocks;
        rootBlocks = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        dataBlocks = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        payload.deviceState.availableSpace = rootBlocks + dataBlocks;

        // The same two partitions are queried again, now counting all blocks for the total.
        stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        rootBlocks = stat.getBlockCountLong() * stat.getBlockSizeLong();
        stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        dataBlocks = stat.getBlockCountLong() * stat.getBlockSizeLong();
        payload.deviceState.totalSpace = rootBlocks + dataBlocks;

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything.
        Intent batteryStatus = deviceInfo.context.registerReceiver(null, ifilter);
        // The level is scaled to a percentage and truncated, so level 45 on scale 50 gives 90.
        payload.deviceState.batteryAvailable = (int) (100.0F * batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1));

        PartnerPreferences preferences = new PartnerPreferences(context);
        payload.deviceState.notificationToken = preferences.context.getSharedPreferences("IxberiaEvents", 0).getString("GCMToken", null);
        payload.deviceState.competitors = buildCompetitorStates();
        payload.deviceState.installTimeStamp = getFirstInstallTime();
        payload.deviceState.appVersion = getAppVersion();

        EventPayload.UserContext userContext = new EventPayload.UserContext();
        userContext.clientVersion = "2.0.0";

        EventPayload.DeviceContext deviceContext = new EventPayload.DeviceContext();

        deviceContext.carrierName = deviceInfo.getCarrierName();
        deviceContext.deviceManufacturer = deviceInfo.getManufacturer();
        deviceContext.deviceModel = deviceInfo.getModel();
        // Manufacturer "Acme" and model "X1" give the device name "Acme X1".
        deviceContext.deviceName = deviceInfo.getManufacturer() + " " + deviceInfo.getModel();
        deviceContext.locale = Locale.getDefault().toString();

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkOperator returns MCC followed by MNC as one string, and is empty when not
        // registered on a network.
        deviceContext.mccmnc = telephonyManager.getNetworkOperator();

        // The OS version is sent as the API level number, not as the release name.
        deviceContext.osVersion = Integer.toString(Build.VERSION.SDK_INT);
        userContext.deviceContext = deviceContext;

        TimeZone tz = TimeZone.getDefault();
        userContext.timezone = tz.getID();

        userContext.timezoneUsesDayLightSavings = tz.useDaylightTime();

        payload.deviceState.userContext = userContext;

        return payload;
    }

    public LogEventTask(Context context, String partnerId, String partnerSecret, IxberiaEventLogger.LogEventErrorListener listener, String eventName, Map<String, String> params) {
        this.context = context;
        this.partnerId = partnerId;
        this.partnerSecret = partnerSecret;
        this.eventName = eventName;
        this.params = params;
        this.listener = listener;
        deviceInfo = new DeviceInfo();
        deviceInfo.context = context;
    }

    /**
     * Returns 0 on success, 2 when Play services are unavailable, 7 when JSON building fails, 8 on
     * HTTP 401, 100 for an exception other than IOException, and 9 otherwise, including an
     * IOException, a reply that is not "ok" and an unparsable reply.
     */
    public Pair<Boolean, Integer> sendEvent() {

        try {
            if(!deviceInfo.isGooglePlayAvailable()) {
                return new Pair(false, 2); // play service not available
            }

            String requestJson;
            try {
                EventPayload payload = buildEventPayload();

                JSONObject json = new JSONObject();

                json.put("partnerId", payload.partnerId);
                json.put("partnerSecret", payload.partnerSecret);
                json.put("deviceId", payload.deviceId);
                json.put("appId", payload.appId);
                json.put("platform", payload.platform);

                if(payload.eventInfo != null) {
                    json.put("eventInfo", payload.eventInfo.toJson());
                }

                if(payload.deviceState != null) {
                    json.put("phoneState", payload.deviceState.toJson());
                }

                requestJson = json.toString();

            } catch (JSONException e) {
                return new Pair(false, 7); // json building failed
            }

            HttpClient httpClient = new HttpClient();
            String url = "https://events.example/logEvent?v1";

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Content-Type", "application/json");

            String authString = "ApiKey partnerId=\"" + partnerId + "\",partnerSecret=\"" + partnerSecret + "\"";
            headers.put("Authorization", authString);

            boolean success = httpClient.execute(url, "POST", requestJson.getBytes("UTF-8"), headers);
            // A 401 is singled out only when execute reports failure; every other failing status
            // falls through to code 9.
            if (!success && httpClient.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return new Pair(false, 8); // authentication failed
            } else if (success) {
                // Set on any HTTP success, even when the reply below is not "ok" and the method
                // returns 9, so throttled pings back off after any request the server accepted.
                LogEventTask.lastSuccessTime = System.currentTimeMillis();
                String responseStr = httpClient.getResponseText();
                try {
                    JSONObject response = new JSONObject(responseStr);
                    String status = response.getString("response");
                    if (status.equals("ok")) {
                        return new Pair(true, 0);
                    }
                } catch (JSONException e) {

                }
            }
        } catch(IOException ex) {

        }
        catch(Exception ex) {
            return new Pair(false, 100); // exit = some error happened.
        }

        return new Pair(false, 9); // exit = failed for some reason.
    }

    @Override
    protected void onPostExecute(Pair<Boolean, Integer> status) {
        super.onPostExecute(status);
        // Only failures reach the listener; a successful send is silent.
        if(!status.first) {
            // call failed
            if(listener != null) {
                listener.onFail(status.second);
            }
        }
    }

    @Override
    protected Pair<Boolean, Integer> doInBackground(Void... aVoid) {
        // Runs on the AsyncTask background thread, and the result is delivered to onPostExecute on
        // the main thread.
        return sendEvent();
    }

}
