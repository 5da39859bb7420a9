/*
 * Runs a single, process-wide ad and metrics helper that the host app drives through static calls.
 * init stores the application context and creates the instance. The instance requests a remote
 * settings document named after the installation id. On either outcome it starts a profile
 * request, looks up a listener id and then posts sonar setup to the main thread. decorateURL
 * appends versioning, a time-based key, the listener id, the last known location, profile fields
 * and a status triple to a stream URL. onPlay keeps that URL and, when metrics are enabled, starts
 * a Timer that pings a metrics URL and learns a listening session id from a redirect. onMetadata
 * strips ad markers from stream metadata and turns them into AdData for the ad-break manager,
 * whose listener forwards ad start and finish to the companion ad manager.
 */
package com.obleno.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.obleno.phantom.AdResponse;
import com.obleno.sdk.internal.AdData;
import com.obleno.sdk.internal.Logger;
import com.obleno.sdk.internal.managers.AdBreakManager;
import com.obleno.sdk.internal.managers.CompanionAdManager;
import com.obleno.sdk.internal.managers.ImpressionTracker;
import com.obleno.sonar.OblenoSonar;
import com.ixberia.portraitlib.GetPortraitListener;
import com.ixberia.portraitlib.Portrait;
import com.ixberia.portraitlib.IxberiaPortrait;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Only the static methods are public entry points, because the constructor is private. Most of
 * them forward to the single instance created by init.
 */
public final class OblenoSDK {
    public static final boolean BUILD_LITE_VERSION = false;
    /**
     * Combined with the Android API level by getInternalVersion to form the value of the version
     * parameter.
     */
    public static final String VERSION_2 = "3.0.17";

    private static final String OBLENO_TAG = "OblenoSDK";
    /**
     * Sent as the User-Agent header on every metrics ping.
     */
    private static final String OBLENO_VERSION_TAG = "AW_SDK/2.0/Android";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    @SuppressWarnings("unused")
    private static final int OBLENO_PING_INTERVAL = 60;
    /**
     * Query parameter names written by decorateURL_impl. Each value is URL-encoded with UTF-8.
     */
    private static final String PARAM_aw0_version = "aw_0_1st.version";
    private static final String PARAM_aw0_extraInfoInTitle = "aw_0_1st.extraInfoInTitle";
    private static final String PARAM_aw0_skey = "aw_0_1st.skey";
    private static final String PARAM_aw0_listenerid = "aw_0_1st.listenerid";
    private static final String PARAM_aw0_gpslat = "aw_0_1st.gpslat";
    private static final String PARAM_aw0_gpslong = "aw_0_1st.gpslong";

    /**
     * Profile parameter names. They are written only after a portrait has arrived and only for
     * non-empty fields.
     */
    private static final String PARAM_aw0_qta_gender = "aw_0_qta.gender";
    private static final String PARAM_aw0_qta_mcc = "aw_0_qta.mcc";
    private static final String PARAM_aw0_qta_mnc = "aw_0_qta.mnc";
    private static final String PARAM_aw0_qta_carrier = "aw_0_qta.carrier";
    private static final String PARAM_aw0_qta_age = "aw_0_qta.age";
    private static final String PARAM_aw0_qta_lifeStages = "aw_0_qta.lifeStages";
    private static final String PARAM_aw0_qta_locale = "aw_0_qta.locale";
    private static final String PARAM_aw0_qta_device = "aw_0_qta.device";
    private static final String PARAM_aw0_qta_idfa = "aw_0_qta.idfa";
    private static final String PARAM_aw0_qta_country = "aw_0_qta.country";
    private static final String PARAM_aw0_qta_city = "aw_0_qta.city";
    private static final String PARAM_aw0_qta_categories = "aw_0_qta.categories";
    private static final String PARAM_aw0_qta_interests = "aw_0_qta.interests";
    private static final String PARAM_aw0_qta_brand_weak = "aw_0_qta.brand_weak";
    private static final String PARAM_aw0_qta_brand_medium = "aw_0_qta.brand_medium";
    private static final String PARAM_aw0_qta_brand_strong = "aw_0_qta.brand_strong";
    /**
     * Carries the combined location, profile and sonar status. It is always the last parameter
     * appended by decorateURL_impl.
     */
    private static final String PARAM_aw0_qta_suppstatus = "aw_0_1st.suppstatus";
    /**
     * Status codes joined with '-' into the suppstatus value, for example
     * "LOC_OK-QUE_NOA-SON_NOU".
     */
    private static final String STATUS_LOC_NOI = "LOC_NOI"; // not initialized
    private static final String STATUS_LOC_NOE = "LOC_NOE"; // no permissions
    private static final String STATUS_LOC_OK = "LOC_OK";
    private static final String STATUS_QUE_NOA = "QUE_NOA"; // requested, not received yet
    private static final String STATUS_QUE_NOS = "QUE_NOS"; // request failed
    private static final String STATUS_QUE_NOI = "QUE_NOI"; // not initialized
    private static final String STATUS_QUE_OK = "QUE_OK";
    private static final String STATUS_SON_NOI = "SON_NOI"; // not initialized
    private static final String STATUS_SON_OK = "SON_OK";
    private static final String STATUS_SON_NOU = "SON_NOU"; // URL not processed yet or process failed

    /**
     * Marker searched with lastIndexOf in a metadata value. Everything after it is ad data and is
     * cut from the value shown to the app.
     */
    private static final String KEY_OBLENO_DATA = "adwData=";
    /**
     * Marker used by the older metadata formats, which are read only for the keys "comm" and
     * "metadata".
     */
    private static final String KEY_OBLENO_CONTEXT = "oblenoContext=";
    /**
     * Metadata keys that are compared case-insensitively in onMetadata_impl.
     */
    private static final String KEY_OBLENO_METADATA_KEY = "metadata";
    private static final String KEY_OBLENO_ADW_AD_KEY = "adw_ad";
    private static final String KEY_OBLENO_DURATION_KEY = "durationMilliseconds";
    private static final String KEY_OBLENO_INSERTION_TYPE_KEY = "insertionType";

    /**
     * Set once by the first successful init. No shown code clears it, so later init calls reuse
     * it.
     */
    private static OblenoSDK mStaticInstance = null;
    /**
     * Application context captured by init and used for settings, location, permissions and the
     * listener id.
     */
    private static Context mStaticContext = null;

    /**
     * Shared between the main thread, the executor thread that stores the listener id, and the
     * callers of decorateURL.
     */
    protected OblenoSDKInformation mData;
    protected Timer mPingTimer;
    /**
     * A negative value turns location decoration off, as checked in isLocationDisabled.
     */
    protected int mGpsUpdateInterval;
    protected int mGpsAccuracy;
    /**
     * Ping period in seconds. The Timer uses mPingInterval * 1000 ms, so a value of 60 gives 60000
     * ms.
     */
    protected int mPingInterval;
    /**
     * When true, both the profile request and sonar are disabled, whatever the remote settings
     * say.
     */
    protected boolean mIsProfileDataDisabled;
    protected String mInstallationId;
    /**
     * Set by onPlay and by _onMetricsPlay, and cleared by onStop. pingUpdate cancels its own Timer
     * once it sees this false.
     */
    protected boolean mIsPlaying;
    /**
     * The decorated stream URL passed to onPlay. Its query string is reused when building the
     * first metrics URL, so it should contain '?'.
     */
    protected String mDecoratedUrl;
    private CompanionAdManager mCompanionAdManager;
    private AdBreakManager mAdBreakManager;
    private long mStartPlayback;
    /**
     * Null until a redirect carries a listeningSessionID. After that, pings go straight to the
     * redirect target.
     */
    protected URL mPingURL;
    /**
     * A non-null value tells onResume that a metrics session exists that can be resumed.
     */
    protected String listeningSessionID;
    /**
     * elapsedRealtime of the last ping sent, where 0 means none yet. onPlay resets it so that the
     * first ping of a session is never throttled.
     */
    protected long lastPingTime;
    protected ZCSettings mZcSettings;
    /**
     * Becomes true once a metadata value carries the adwData= marker. From then on, the older
     * key-based formats are ignored for the life of the instance.
     */
    private boolean mIsAtLeast_AIS707;
    /**
     * Accumulates context and duration from separate metadata items until an insertionType item
     * submits it and resets it.
     */
    private AdData mAdwAdData;

    /**
     * Synchronized so that concurrent calls create at most one instance. A second call returns
     * true without applying its new config. The instance is assigned before init_impl because the
     * sonar setup reached from there reads mStaticInstance.
     */
    public static synchronized boolean init(Application application, OblenoSDKConfig params) {
        Context c = application.getApplicationContext();
        if (c == null) {
            Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "null context, init failed");
            return false;
        }
        if (mStaticInstance != null) {
            Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "Already initialized.");
            return true;
        }

        mStaticContext = c;
        mStaticInstance = new OblenoSDK(params);
        mStaticInstance.init_impl();

        // Starts the tracker that isAppOnForeground consults, unless the app reports its state
        // through onBecameForeground or onBecameBackground.
        Foreground.init(application);

        return true;
    }

    /**
     * Returns an empty string instead of the input when init has not run. Callers that play the
     * result would therefore get no URL at all.
     */
    public static String decorateURL(String url)
    {
        if (mStaticInstance != null) {
            return mStaticInstance.decorateURL_impl(url);
        } else {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, OBLENO_TAG, "OblenoSDK not initialized, call OblenoSDK.init() first.");
            return "";
        }
    }

    /**
     * The URL should be the output of decorateURL, because the metrics ping copies its query
     * string.
     */
    public static void onPlay(String url)
    {
        if (mStaticInstance != null) {
            mStaticInstance.onPlay_impl(url);
        } else {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, OBLENO_TAG, "OblenoSDK not initialized, call OblenoSDK.init() first.");
        }
    }

    public static void onStop() {
        if (mStaticInstance != null) {
            mStaticInstance.onStop_impl();
        } else {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, OBLENO_TAG, "OblenoSDK not initialized, call OblenoSDK.init() first.");
        }
    }

    public static void onResume() {
        if (mStaticInstance != null) {
            mStaticInstance.onResume_impl();
        } else {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, OBLENO_TAG, "OblenoSDK not initialized, call OblenoSDK.init() first.");
        }
    }

    /**
     * Returns the same item, possibly with its value shortened by an ad marker. Returns null
     * before init.
     */
    public static MetadataItem onMetadata(MetadataItem item)
    {
        if (mStaticInstance != null) {
            return mStaticInstance.onMetadata_impl(item);
        } else {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, OBLENO_TAG, "OblenoSDK not initialized, call OblenoSDK.init() first.");
            return null;
        }
    }

    /**
     * Builds a new list in the same order. The items themselves are changed in place by the
     * single-item overload.
     */
    public static List<MetadataItem> onMetadata(List<MetadataItem> list)
    {
        if (mStaticInstance != null) {
            return mStaticInstance.onMetadata_impl(list);
        } else {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, OBLENO_TAG, "OblenoSDK not initialized, call OblenoSDK.init() first.");
            return null;
        }
    }

    /**
     * Feeds an ad response delivered by the player into the same ad-break path used for metadata
     * ads.
     */
    public static void onStartPlayingAd(AdResponse adResponse) {
        if (mStaticInstance != null) {
            mStaticInstance.onStartPlayingAd_impl(adResponse);
        } else {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, OBLENO_TAG, "OblenoSDK not initialized, call OblenoSDK.init() first.");
        }
    }

    /**
     * Lets a companion view join or leave the companion ad manager. Both calls return false before
     * init.
     */
    protected static boolean registerCompanion(OblenoCompanionView companionView) {
        if (mStaticInstance != null) {
            return mStaticInstance.mCompanionAdManager.registerCompanion(companionView);
        } else {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, OBLENO_TAG, "OblenoSDK not initialized, call OblenoSDK.init() first.");
            return false;
        }
    }

    protected static boolean unregisterCompanion(OblenoCompanionView companionView) {
        if (mStaticInstance != null) {
            return mStaticInstance.mCompanionAdManager.unregisterCompanion(companionView);
        } else {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, OBLENO_TAG, "OblenoSDK not initialized, call OblenoSDK.init() first.");
            return false;
        }
    }

    /**
     * Tests if the specified {@link LoggingBehavior} is enabled for logging.
     *
     * @param behavior The {@link LoggingBehavior} to test for.
     * @return <code>true</code> if the specified LoggingBehavior is enabled.
     * @see LoggingBehavior
     * @see #addLoggingBehavior(LoggingBehavior)
     * @see #removeLoggingBehavior(LoggingBehavior)
     */
    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return Logger.isLoggingBehaviorEnabled(behavior);
    }

    /**
     * Returns a {@link Set} of the enabled {@link LoggingBehavior}s.
     *
     * @return a <code>Set</code> of enabled {@link LoggingBehavior}s.
     */
    public static Set<LoggingBehavior> getLoggingBehaviors() {
        return Logger.getLoggingBehaviors();
    }

    /**
     * Enables a {@link LoggingBehavior}.
     *
     * @param behavior The {@link LoggingBehavior} to enable.
     * @see LoggingBehavior
     * @see #removeLoggingBehavior(LoggingBehavior)
     */
    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Logger.addLoggingBehavior(behavior);
    }

    /**
     * Disables a {@link LoggingBehavior}.
     *
     * @param behavior The {@link LoggingBehavior} to disable.
     * @see LoggingBehavior
     * @see #addLoggingBehavior(LoggingBehavior)
     */
    public static void removeLoggingBehavior(LoggingBehavior behavior) {
        Logger.removeLoggingBehavior(behavior);
    }

    /**
     * Disables all {@link LoggingBehavior}s.
     *
     * @see LoggingBehavior
     */
    public static void clearLoggingBehaviors() {
        Logger.clearLoggingBehaviors();
    }

    /**
     * A listener interface for
     * {@link com.obleno.sdk.OblenoSDK  OblenoSDK} to notify its clients about
     * location change.
     */
    public interface AWLocationListener {
        /**
         * Notifies client that the location has changed.
         *
         * @param gpsLocation the new location.
         */
        void onLocationChanged(Location gpsLocation);
    }

    /*
    struct to save information that can be accessed for decoration in background thread
     */
    protected static class OblenoSDKInformation {
        /**
         * Written by an executor thread in init_after_ZC_response and read by decorateURL_impl. It
         * stays null until that lookup finishes.
         */
        public String listenerId;
        /**
         * 0.0 in either coordinate is treated as an unknown location, and the GPS parameters are
         * then skipped.
         */
        public double longitude = 0.0D;
        public double latitude = 0.0D;
        /**
         * Stores the inverse of ListenerId.isLimitAdTrackingEnabled, so it is false while tracking
         * is limited and also before the lookup runs.
         */
        public boolean idfaEnabled;
        /**
         * Set by the portrait success callback. It stays null on failure or while the request is
         * still pending.
         */
        public Portrait ixberiaPortrait;
        /**
         * One of the STATUS_LOC_* codes. updateLocation moves it from NOI to OK or NOE.
         */
        public String mLocationStatus;
        /**
         * One of the STATUS_QUE_* codes. It moves from NOI to NOA when the request starts, and
         * then to OK or NOS from the callbacks.
         */
        public String mIxberiaStatus;
    }

    /**
     * Called synchronously from updateLocation, on whichever thread called decorateURL.
     */
    private AWLocationListener mLocationListener;


    /**
     * Silently does nothing before init. Later registrations are ignored while a listener is held.
     */
    public static final void registerLocationListener(AWLocationListener listener) {
        // only the first registered listener is kept
        if (mStaticInstance != null && mStaticInstance.mLocationListener == null)
            mStaticInstance.mLocationListener = listener;
    }

    /**
     * Copies the config values and starts both statuses at not-initialized. It then wires the
     * ad-break manager to the companion ad manager, so every ad start or finish reported there
     * updates companion ads.
     */
    private OblenoSDK(OblenoSDKConfig params) {
        mData = new OblenoSDKInformation();
        mData.mLocationStatus = STATUS_LOC_NOI;
        mData.mIxberiaStatus = STATUS_QUE_NOI;
        mIsPlaying = false;
        mDecoratedUrl = null;
        mPingURL = null;
        listeningSessionID = null;
        mPingTimer = null;
        lastPingTime = 0;
        mIsAtLeast_AIS707 = false;

        mInstallationId = params.installationId;
        mGpsUpdateInterval = params.locationUpdateInterval;
        mGpsAccuracy = params.locationAccuracy;
        mPingInterval = params.metricsPingInterval;
        mIsProfileDataDisabled = params.profileDataDisable;
        mAdwAdData = new AdData();

        mCompanionAdManager = new CompanionAdManager(params.companionBaseURL, params.zoneId, params.fallbackZoneId, params.alwaysDisplayCompanionAds);
        mAdBreakManager = new AdBreakManager();
        mAdBreakManager.setAdBreakManagerListener(new AdBreakManager.AdBreakManagerListener() {
            @Override
            public void onOblenoAdStarted(AdData adData) {
                mCompanionAdManager.adStarted(adData);
            }

            @Override
            public void onOblenoAdFinished(boolean isStreamStopped) {
                mCompanionAdManager.adFinished(isStreamStopped);
            }
        });
    }

    /**
     * The rest of startup is chained to the settings request. Both onSuccess and onFailure
     * continue into init_after_ZC_response, so startup goes on even if the settings fetch fails.
     */
    protected final void init_impl() {
        // start ZC thing
        ZCSettings.getInstance().init(mStaticContext);
        mZcSettings = ZCSettings.getInstance();
        mZcSettings.doRequest(mStaticContext, mInstallationId+".xml", new ZCSettings.Listener() {

            @Override
            public void onSuccess() {
                // The companion timeouts from the settings are applied only when the request
                // succeeds.
                mCompanionAdManager.setTimeoutCompanionRequest(mZcSettings.getTimeoutCompanionRequest());
                mCompanionAdManager.setFallbackRefreshInterval(mZcSettings.getFallbackRefreshInterval());
                init_after_ZC_response();
            }

            @Override
            public void onFailure(Exception ex) {
                init_after_ZC_response();
            }
        });
    }

    // should be called on MAIN thread when aynchronous config stuff is ALL essentially done
    // after we have dynamic/static failure/success...
    private final void initSonar() {
        // Returns early when profile data is disabled in the config or sonar is off in the
        // settings.
        if (isSonarDisabled()) {
            Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "son is disabled");
            return;
        }


        OblenoSonar.Config sonarConfig = OblenoSonar.sharedManager().new Config();
        // Reads through mStaticInstance, so it depends on init having assigned the instance before
        // starting startup.
        sonarConfig.idfa = mStaticInstance.mData.listenerId;
        sonarConfig.predictionEnabled = mZcSettings.getSonarPredictionEnabled();
        // Dynamic upload is enabled only for a positive interval. For example, an interval of 0
        // turns it off.
        sonarConfig.dynamicEnabled =  mZcSettings.getDynamicDataUploadInterval() > 0;
        sonarConfig.trackingEnabled = mZcSettings.getSonarTrackingEnabled();
        Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "son is enabled, pred is " + sonarConfig.predictionEnabled +
            ", dyn is " + sonarConfig.dynamicEnabled + ", track is " + sonarConfig.trackingEnabled);

        // The ad-break manager is handed to sonar, which can then report ad breaks into the same
        // companion flow.
        OblenoSonar.sharedManager().initialiseSonar(mStaticContext, mAdBreakManager  , sonarConfig);
    }

    /**
     * Runs once per init, after the settings request has finished either way.
     */
    private final void init_after_ZC_response() {
        Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "Init called: gpsAccuracy=" + mGpsAccuracy + ", gpsUpdateInterval="
                +  mGpsUpdateInterval + ", pingInterval=" + mPingInterval + ", metricsURL=" + mZcSettings.getMetricsUrl());

        // The portrait request is started only when profile data is allowed, and its callbacks
        // fill mData for later decorateURL calls.
        if (!isIxberiaDisabled()) {
            GetPortraitListener portraitListener = new GetPortraitListener() {

                @Override
                public void onSuccess(Portrait response) {
                    mData.mIxberiaStatus = STATUS_QUE_OK;
                    mData.ixberiaPortrait = response;
                    Logger.log(LoggingBehavior.INFORMATIONAL, "ProfileData", "success, response:  " + response.toString());
                }

                @Override
                public void onFail(int errorCode, String error) {
                    mData.mIxberiaStatus = STATUS_QUE_NOS;
                    Logger.log(LoggingBehavior.INFORMATIONAL, "ProfileData", "failed  " + error + " code " + errorCode);
                }
            };
            IxberiaPortrait.getPortrait(mStaticContext, mZcSettings.getIxberiaPartnerId(), mZcSettings.getIxberiaPartnerSecret(), portraitListener);
            // Marks the request as sent and not yet answered, so the status reported in decorated
            // URLs becomes QUE_NOA.
            mData.mIxberiaStatus = STATUS_QUE_NOA;
        }

        // On the main thread, the listener id lookup runs on the AsyncTask pool. In both branches
        // initSonar is posted to the main looper only after listenerId has been stored, so sonar
        // receives the id.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    mData.listenerId = ListenerId.get(mStaticContext);
                    mData.idfaEnabled = !ListenerId.isLimitAdTrackingEnabled(mStaticContext);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            initSonar();
                        }
                    });
                }
            });
        } else {
            // Off the main thread, the lookup runs directly on the calling thread before sonar
            // setup is posted.
            mData.listenerId = ListenerId.get(mStaticContext);
            mData.idfaEnabled = !ListenerId.isLimitAdTrackingEnabled(mStaticContext);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initSonar();
                }
            });
        }

    }

    protected final String decorateURL_impl(String url)
    {
        if (!url.contains("?")) {
            url += "?";
        }
        if (!url.endsWith("?")) {
            url += "&";
        }

        try {
            /* required */
            url += PARAM_aw0_version + "=" + URLEncoder.encode(getInternalVersion(), "UTF-8") + "&";
            // The key is rebuilt on every call from the current second, so two decorations made in
            // different seconds differ.
            url += PARAM_aw0_skey + "=" + URLEncoder.encode(getBase64XORTimestamp(), "UTF-8") + "&";

            // Omitted while the background lookup has not yet stored an id.
            if (mData.listenerId != null && !TextUtils.isEmpty(mData.listenerId)) {
                url += PARAM_aw0_listenerid + "=" + URLEncoder.encode(mData.listenerId, "UTF-8") + "&";
            }

            if (!isLocationDisabled()) {
                // Each decoration re-reads the last known fixes, so the coordinates follow the
                // device without a live location subscription.
                updateLocation();
                // Either coordinate being exactly 0 counts as unknown, and then neither GPS
                // parameter is added.
                if (mData.latitude == 0 || mData.longitude == 0) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "GPS location unknown, skipping parameters");
                } else {

                    url += PARAM_aw0_gpslat + "=" + URLEncoder.encode(String.valueOf(mData.latitude), "UTF-8") + "&";

                    url += PARAM_aw0_gpslong + "=" + URLEncoder.encode(String.valueOf(mData.longitude), "UTF-8") + "&";
                }
            }

            // When profile data is off, nothing is added and the status is forced back to QUE_NOI.
            // When it is on but the portrait is still missing, only the status shows that.
            if (!isIxberiaDisabled()) {
                if (mData.ixberiaPortrait != null) {
                    if (mData.ixberiaPortrait.basics.gender != null && !TextUtils.isEmpty(mData.ixberiaPortrait.basics.gender)) {
                        url += PARAM_aw0_qta_gender + "=" + URLEncoder.encode(mData.ixberiaPortrait.basics.gender, "UTF-8") + "&";
                    }
                    if (!TextUtils.isEmpty(mData.ixberiaPortrait.basics.mcc)) {
                        url += PARAM_aw0_qta_mcc + "=" + URLEncoder.encode(mData.ixberiaPortrait.basics.mcc, "UTF-8") + "&";
                    }
                    if (!TextUtils.isEmpty(mData.ixberiaPortrait.basics.mnc)) {
                        url += PARAM_aw0_qta_mnc + "=" + URLEncoder.encode(mData.ixberiaPortrait.basics.mnc, "UTF-8") + "&";
                    }
                    if (!TextUtils.isEmpty(mData.ixberiaPortrait.basics.carrier)) {
                        url += PARAM_aw0_qta_carrier + "=" + URLEncoder.encode(mData.ixberiaPortrait.basics.carrier, "UTF-8") + "&";
                    }
                    if (!TextUtils.isEmpty(mData.ixberiaPortrait.basics.age)) {
                        url += PARAM_aw0_qta_age + "=" + URLEncoder.encode(mData.ixberiaPortrait.basics.age, "UTF-8") + "&";
                    }
                    // List fields are joined with '-' after encoding each entry, and the trailing
                    // '-' is swapped for '&'. For example, ["a","b c"] gives
                    // "aw_0_qta.lifeStages=a-b+c&".
                    if (!mData.ixberiaPortrait.basics.lifeStages.isEmpty()) {
                        url += PARAM_aw0_qta_lifeStages + "=";
                        for (String lifestage : mData.ixberiaPortrait.basics.lifeStages) {
                            url += URLEncoder.encode(lifestage, "UTF-8") + "-";
                        }
                        url = url.substring(0, url.length() - 1) + "&";
                    }
                    if (!TextUtils.isEmpty(mData.ixberiaPortrait.basics.locale)) {
                        url += PARAM_aw0_qta_locale + "=" + URLEncoder.encode(mData.ixberiaPortrait.basics.locale, "UTF-8") + "&";
                    }
                    if (!TextUtils.isEmpty(mData.ixberiaPortrait.basics.device)) {
                        url += PARAM_aw0_qta_device + "=" + URLEncoder.encode(mData.ixberiaPortrait.basics.device, "UTF-8") + "&";
                    }
                    if (!TextUtils.isEmpty(mData.ixberiaPortrait.basics.googleAdId)) {
                        url += PARAM_aw0_qta_idfa + "=" + URLEncoder.encode(mData.ixberiaPortrait.basics.googleAdId, "UTF-8") + "&";
                    }
                    if (!TextUtils.isEmpty(mData.ixberiaPortrait.basics.country)) {
                        url += PARAM_aw0_qta_country + "=" + URLEncoder.encode(mData.ixberiaPortrait.basics.country, "UTF-8") + "&";
                    }
                    if (!TextUtils.isEmpty(mData.ixberiaPortrait.basics.city)) {
                        url += PARAM_aw0_qta_city + "=" + URLEncoder.encode(mData.ixberiaPortrait.basics.city, "UTF-8") + "&";
                    }
                    if (!mData.ixberiaPortrait.interests.categories.isEmpty()) {
                        url += PARAM_aw0_qta_categories + "=";
                        for (String category : mData.ixberiaPortrait.interests.categories) {
                            url += URLEncoder.encode(category, "UTF-8") + "-";
                        }
                        url = url.substring(0, url.length() - 1) + "&";
                    }
                    if (!mData.ixberiaPortrait.interests.interests.isEmpty()) {
                        url += PARAM_aw0_qta_interests + "=";
                        for (String interest : mData.ixberiaPortrait.interests.interests) {
                            url += URLEncoder.encode(interest, "UTF-8") + "-";
                        }
                        url = url.substring(0, url.length() - 1) + "&";
                    }
                    if (!mData.ixberiaPortrait.interests.brands.weak.isEmpty()) {
                        url += PARAM_aw0_qta_brand_weak + "=";
                        for (String categoryWeak : mData.ixberiaPortrait.interests.brands.weak) {
                            url += URLEncoder.encode(categoryWeak, "UTF-8") + "-";
                        }
                        url = url.substring(0, url.length() - 1) + "&";
                    }
                    if (!mData.ixberiaPortrait.interests.brands.medium.isEmpty()) {
                        url += PARAM_aw0_qta_brand_medium + "=";
                        for (String categoryMedium : mData.ixberiaPortrait.interests.brands.medium) {
                            url += URLEncoder.encode(categoryMedium, "UTF-8") + "-";
                        }
                        url = url.substring(0, url.length() - 1) + "&";
                    }
                    if (!mData.ixberiaPortrait.interests.brands.strong.isEmpty()) {
                        url += PARAM_aw0_qta_brand_strong + "=";
                        for (String categoryStrong : mData.ixberiaPortrait.interests.brands.strong) {
                            url += URLEncoder.encode(categoryStrong, "UTF-8") + "-";
                        }
                        url = url.substring(0, url.length() - 1) + "&";
                    }
                }
            } else
                mData.mIxberiaStatus = STATUS_QUE_NOI;

            // The sonar status is NOI when sonar is disabled and NOU when it is enabled. It
            // becomes OK only if sonar returns a non-null decorated URL, which then replaces url.
            String sonarStatus = STATUS_SON_NOI;
            if (!isSonarDisabled()) {
                sonarStatus = STATUS_SON_NOU;
                String sonarDecoratedURL = OblenoSonar.sharedManager().decorateURL(url);
                if (sonarDecoratedURL != null) { // only if success on decoration we add...
                    url = sonarDecoratedURL;
                    sonarStatus = STATUS_SON_OK;
                }
            }

             /*
            * suppstatus=<LOCATION>-<IXBERIA>-<SONAR>
            *
            * <LOCATION> can be: OK, NOE (no permissions) or NOI (not initialized).
            * <IXBERIA> can be: OK, NOA (requested, not received yet), NOS (request failed) or NOI (not initialized).
            * <SONAR> can be: OK, NOI (not initialized) or NOU (URL not processed yet or the processing failed).
            */
            url += PARAM_aw0_qta_suppstatus + "=" + URLEncoder.encode(mData.mLocationStatus, "UTF-8") + "-" + URLEncoder.encode(mData.mIxberiaStatus, "UTF-8")
                + "-" + URLEncoder.encode(sonarStatus, "UTF-8") + "&";

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is treated as
            // impossible.
            throw new AssertionError("UTF-8 not supported");
        }

        // remove last &
        if (url.charAt(url.length()-1) == '&') {
            // suppstatus always ends with '&', so this strip always fires and the returned URL
            // never ends with '&'.
            url = url.substring(0, url.length()-1);
        }

        // sonar train
        if (!isSonarDisabled() && mZcSettings.getSonarTrainEnabled()) {
            // Training upload sees the final URL, including the sonar parameters and suppstatus.
            OblenoSonar.sharedManager().uploadTrainingDataAndSelfDeclaredURL(url);
        }

        Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "decorateURL: " + url);
        return url;
    }

    /**
     * Each play starts a fresh metrics session. The ping URL, session id and throttle time are
     * reset, and a new CookieManager drops cookies from the previous session.
     */
    protected final void onPlay_impl(String url) {
        mStartPlayback = System.currentTimeMillis();
        mIsPlaying = true;
        mDecoratedUrl = url;
        if (mZcSettings.getMetricsEnable()) {
            mPingURL = null;
            listeningSessionID = null;
            lastPingTime = 0;
            cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            _onMetricsPlay();
        } else
            Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "Metrics disabled, pings are not sent.");

        // Companion ads start whether or not metrics are enabled.
        mCompanionAdManager.onStart();
    }

    /**
     * Stops pings immediately rather than waiting for pingUpdate to notice that mIsPlaying is
     * false, then stops the companion and ad-break managers.
     */
    protected final void onStop_impl() {
        mIsPlaying = false;
        if (mPingTimer != null) {
            mPingTimer.cancel();
            mPingTimer = null;
        }
        mCompanionAdManager.onStop();
        mAdBreakManager.onStop();
    }

    /**
     * Restarts pings only for a session that already got an id and is not currently playing. With
     * metrics disabled, listeningSessionID stays null and nothing happens.
     */
    protected final void onResume_impl() {
        if ( listeningSessionID != null && !mIsPlaying) {
            _onMetricsPlay();
        }
    }

    /**
     * item.value must not be null. Exactly one path runs per item: the adwData marker, then the
     * old "comm" format, then the key-based "metadata", "durationMilliseconds" and "insertionType"
     * format.
     */
    protected final MetadataItem onMetadata_impl(MetadataItem item) {
        int length = 0;

        {
            /*0. New ad structure - obleno metadata info is in metadata */
            String value = item.value;
            // lastIndexOf is used, so when the marker appears twice, only the text after the last
            // one is parsed and everything before it is kept.
            int index = item.value.lastIndexOf(KEY_OBLENO_DATA);
            if (index >= 0) {
                mIsAtLeast_AIS707 = true;
                length = KEY_OBLENO_DATA.length();
                // For a value "Song title adwData=XYZ", the ad data is "XYZ" and the item value
                // becomes "Song title ".
                String adwStringData = item.value.substring(index + length, item.value.length());
                Logger.log(LoggingBehavior.INFORMATIONAL, "adwStringData", adwStringData);
                AdData adData = AdData.processOblenoData(adwStringData);
                // The ad-break manager receives the parsed result even when it is null. Impression
                // URLs are requested only for non-null data.
                mAdBreakManager.processAdData(adData);
                if (adData != null) {
                    ImpressionTracker.startABatchOfURLRequests(adData.urls);
                }
                item.value = item.value.substring(0, index);

                /**
                 * 1. Check if this is from old obleno data structure ( comm="liqawtqr=..." )
                 * We are adding this check for the case when we play an AD asset that is received in a playlist
                 * for an AD AIS version lower than 707 ( eg. video ad received with HLS flow)
                 */
            }else if(!mIsAtLeast_AIS707 && item.key != null) {
                index = item.value.lastIndexOf(KEY_OBLENO_CONTEXT);
                if(item.key.equalsIgnoreCase("comm") && index >= 0) {
                    length = KEY_OBLENO_CONTEXT.length();
                    String str = null;
                    try {
                        // The value is URL-decoded before taking the text after the last marker.
                        // If decoding fails, str stays null and no ad is processed.
                        str = URLDecoder.decode(item.value, "UTF-8");
                        str = str.substring(str.lastIndexOf(KEY_OBLENO_CONTEXT) + length, str.length());
                    } catch (Exception e) {
                        // do nothing //
                    }

                    if (str != null) {
                        AdData adData = AdData.processOblenoContextOldFormat(str);
                        // The companion zone id from the manager is attached before the data is
                        // handed on.
                        adData.companionZoneId = mCompanionAdManager.getZoneId();
                        mAdBreakManager.processAdDataForHLSWithAISPrevV707(adData);
                    }
                    /**
                     * 2. Checking for obleno new metadata structure for ads
                     */
                }else if(item.key.equalsIgnoreCase(KEY_OBLENO_METADATA_KEY)) {
                    // Takes the text after the marker and cuts it at the first ';' and then the
                    // first '&'. For example, "x oblenoContext=abc;d=1" yields "abc", which is
                    // stored as "ctx=abc".
                    index = item.value.lastIndexOf(KEY_OBLENO_CONTEXT);
                    if(index >= 0) {
                        String str = null;
                        try {
                            str = URLDecoder.decode(item.value, "UTF-8");
                            length = KEY_OBLENO_CONTEXT.length();
                            str = str.substring(str.lastIndexOf(KEY_OBLENO_CONTEXT) + length, str.length());
                            str = str.split(";")[0].split("&")[0];
                        } catch (Exception e) {
                            // do nothing //
                            Logger.log(LoggingBehavior.ERRORS, "KEY_OBLENO_METADATA_KEY exception = ", ""+e);
                        }

                        if (str != null) {
                            mAdwAdData.processKeyValueString("ctx=" + str);
                        }
                    }

                    /**
                     * 3. Checking for obleno new metadata structure for tracking
                     */
                }else if(item.key.equalsIgnoreCase(KEY_OBLENO_ADW_AD_KEY)) {
                    // do nothing //

                }else if(item.key.equalsIgnoreCase(KEY_OBLENO_DURATION_KEY)) {
                    // Only the duration is stored here. The ad is submitted later, when an
                    // insertionType item arrives.
                    mAdwAdData.processKeyValueString("duration=" + item.value);

                }else if(item.key.equalsIgnoreCase(KEY_OBLENO_INSERTION_TYPE_KEY)) {
                    // Completes the accumulated ad: it attaches the zone id, submits it and clears
                    // it. Context and duration must therefore arrive before insertionType within
                    // each ad.
                    mAdwAdData.companionZoneId = mCompanionAdManager.getZoneId();
                    mAdBreakManager.processAdData(mAdwAdData);
                    mAdwAdData.resetObject();

                }
            }
        }
        // The same object is returned, so the caller sees any stripped value without copying.
        return item;
    }

    protected final List<MetadataItem> onMetadata_impl(List<MetadataItem> list) {
        // list must not be null. The result is sized to match and keeps the order of the input.
        List<MetadataItem> cleanedList = new ArrayList<MetadataItem>(list.size());
        for (MetadataItem item : list) {
            cleanedList.add(onMetadata_impl(item));
        }
        return cleanedList;
    }

    protected void onStartPlayingAd_impl(AdResponse adResponse) {
        // Turns the player's ad response into the same AdData shape used by the metadata paths.
        AdData adData = AdData.processAdResponse(adResponse);
        adData.companionZoneId = mCompanionAdManager.getZoneId();
        mAdBreakManager.processAdData(adData);
    }

    /**
     * Reads the remote settings on every call, so a later settings change takes effect on the next
     * decoration.
     */
    private boolean isIxberiaDisabled() {
        return (mIsProfileDataDisabled ||
                !mZcSettings.getIxberiaEnable());
    }

    private boolean isSonarDisabled() {
        return (mIsProfileDataDisabled ||
                !mZcSettings.getSonarEnabled());
    }

    /**
     * Location is off for a negative update interval or when the remote geolocation flag is off.
     * An interval of -1, for example, disables it.
     */
    private boolean isLocationDisabled() {
        return (mGpsUpdateInterval < 0 ||
                !mZcSettings.getGeolocationEnable());
    }

    /**
     * On any exception the status and previous coordinates are left unchanged. When no provider
     * has a fix, the old coordinates are also kept.
     */
    private void updateLocation() {
        if (!mZcSettings.getGeolocationEnable()) {
            return ;
        }
        // Either fine or coarse permission is enough. Without both, the status becomes LOC_NOE and
        // no fix is read.
        if (mStaticContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                mStaticContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "Permissions missing location" );
            mData.mLocationStatus = STATUS_LOC_NOE;
        } else {
            try {
                Location lastLocation = null;
                LocationManager lm = (LocationManager) mStaticContext.getSystemService(Context.LOCATION_SERVICE);
                // Among enabled providers, the most recent last known fix is kept. The first
                // non-null fix is the starting point.
                for (String provider_name : lm.getProviders(true)) {
                    Location l = lm.getLastKnownLocation(provider_name);
                    if (l == null) {
                        continue;
                    }
                    else if (lastLocation == null) {
                        lastLocation = l;
                        continue;
                    }
                    else if (l.getTime() > 0 && lastLocation.getTime() > 0 && l.getTime() > lastLocation.getTime()) {
                        lastLocation = l;
                    }
                }
                if (lastLocation != null) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "Location updatedTo to: " + lastLocation.toString());
                    mData.mLocationStatus = STATUS_LOC_OK;
                    mData.longitude = lastLocation.getLongitude();
                    mData.latitude = lastLocation.getLatitude();
                    // The listener is notified only when a fix was found, which happens on every
                    // decoration that has location.
                    if (mLocationListener != null)
                        mLocationListener.onLocationChanged(lastLocation);
                }
            } catch (SecurityException exc) {
                Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "Exception getting location: " + exc.toString() );
            } catch (IllegalArgumentException exc) {
                Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "Exception getting location: " + exc.toString() );
            } catch (Exception exc) {
                Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "Exception getting location: " + exc.toString() );
            }
        }
    }

    /**
     * Any existing Timer is cancelled first, so at most one ping Timer runs. The first ping fires
     * after 100 ms and then repeats every mPingInterval seconds. scheduleAtFixedRate rejects a
     * period of zero or less, so mPingInterval must be positive.
     */
    protected void _onMetricsPlay() {
        if (mPingTimer != null) {
            mPingTimer.cancel();
            mPingTimer = null;
        }
        this.mIsPlaying = true;

        this.mPingTimer = new Timer();
        mPingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                pingUpdate();
            }
        }, 100, mPingInterval * 1000);
    }

    /**
     * Runs on the Timer thread. With mPingInterval 60, a ping is sent only if more than 59000 ms
     * have passed since the last one, which leaves a one-second allowance for early ticks.
     */
    protected void pingUpdate() {
        if (this.mIsPlaying) {
            // ping only if no ping was sent during the last interval
            if (lastPingTime == 0 || (SystemClock.elapsedRealtime() - lastPingTime) > (mPingInterval -1)*1000) {
                // makeRequest may make several HTTP attempts, and lastPingTime is set only after
                // they finish.
                makeRequest();
                Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "PING REQUEST: " + mPingURL);
                lastPingTime = SystemClock.elapsedRealtime();
            }
        } else {
            // The timer stops itself from its own thread once playback has ended; onStop may have
            // cleared the field already.
            Timer pingTimer = mPingTimer;
            if (pingTimer != null) {
                pingTimer.cancel();
            }
            mPingTimer = null;
        }
    }

    /**
     * Shared by every request in a playback session, so cookies set by the metrics server are
     * returned on later pings. onPlay replaces it.
     */
    CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    HttpURLConnection conn;

    /**
     * Up to 5 attempts are made. makeRequestImpl returns false after a redirect, so the next
     * attempt goes to the redirect target. For example, a 302 with listeningSessionID sets
     * mPingURL, and attempt two reaches it and returns true. An exception returns true, so it does
     * not trigger a retry.
     */
    protected void makeRequest() {
        for (int i=0; i<5; i++)
            if (makeRequestImpl()) // returns true on finished, false on temporary fail.
                break;
    }
    InputStream is = null;

    protected boolean makeRequestImpl() {
        boolean redirected = false;
        try {
            URL cURL = mPingURL;
            if (mPingURL == null) {
                String urlstr = mZcSettings.getMetricsUrl();
                if (urlstr.contains("?")) {
                    urlstr = urlstr + "&" + mDecoratedUrl.substring(mDecoratedUrl.indexOf("?") + 1);
                } else {
                    urlstr = urlstr + mDecoratedUrl.substring(mDecoratedUrl.indexOf("?"));
                }
                cURL = new URL(urlstr);
                Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "urlstr: " + urlstr);
            }

            // A URL containing spaces is not sent. Because this returns false, makeRequest repeats
            // the check for all 5 attempts.
            if (cURL.toString().contains(" ")) {
                Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "Ping URL contains whitespaces, cancelling request");
                return false;
            }

            conn = (HttpURLConnection) cURL.openConnection();

            // Put the cookies from the cookie store into the headers.
            Map<String, List<String>> map = cookieManager.get(cURL.toURI(), new TreeMap<String,List<String>>());
            for (Map.Entry<String,List<String>> c : map.entrySet()) {
                StringBuilder value = new StringBuilder();
                for (String v : c.getValue()) {
                    if (value.length() > 0) { value.append(';'); }
                    value.append(v);
                }
                conn.addRequestProperty(c.getKey(), value.toString());
            }
            conn.setRequestProperty("connection", "close");
            conn.addRequestProperty("User-Agent", OBLENO_VERSION_TAG);
            conn.setReadTimeout(10000);
            // Redirects are not followed automatically, so the Location header and its
            // listeningSessionID can be read here.
            conn.setInstanceFollowRedirects(false);
            conn.connect();

            // Extract cookies and put them into the store.
            cookieManager.put(cURL.toURI(), conn.getHeaderFields());

            int status = conn.getResponseCode();
            String newUrl = conn.getHeaderField("Location");
            if (newUrl == null) {
                Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "Null Location header");
            } else {
                Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "Location header is "+newUrl);
            }
            // Only 301, 302 and 303 with a Location header count as a redirect. Other statuses end
            // the retry loop.
            if ((status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER) && newUrl != null) {
                Uri u = Uri.parse(newUrl);
                listeningSessionID = u.getQueryParameter("listeningSessionID");
                // Without a session id in the redirect, mPingURL stays null, and the next attempt
                // rebuilds the same original URL.
                if (listeningSessionID != null) {
                    mPingURL = new URL(newUrl);
                    Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "New listeningSessionID is "+listeningSessionID);
                } else {
                    Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "Null received listeningSessionID");
                }
                redirected = true;
            }

            is = conn.getInputStream();

            Logger.log(LoggingBehavior.INFORMATIONAL, OBLENO_TAG, "HTTP connection response: " + status);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream and connection are released on every path, including after an exception.
            if (is != null) try {
                is.close();
            } catch (IOException e) {}
            if (conn != null) {
                conn.disconnect();
            }
        }

        // true means the ping is finished and makeRequest stops retrying.
        return !redirected;
    }

    /**
     * Once either callback has run, the app-reported state replaces the Foreground tracker for the
     * rest of the process. Both callbacks require init to have run.
     */
    public static synchronized void onBecameForeground() {
        mStaticInstance.mUseClientForegroundLogic = true;
        mStaticInstance.mClientIsForeground = true;
    }
    public static synchronized void onBecameBackground() {
        mStaticInstance.mUseClientForegroundLogic = true;
        mStaticInstance.mClientIsForeground = false;
    }

    /**
     * Uses the app-reported state when the app has reported one; otherwise it asks the tracker
     * started in init.
     */
    protected static boolean isAppOnForeground() {
            if (mStaticInstance.mUseClientForegroundLogic)
                return mStaticInstance.mClientIsForeground;
            else
                return Foreground.get().isForeground();
    }

    /**
     * The tracker is used until the app calls one of the foreground or background callbacks.
     */
    private boolean mUseClientForegroundLogic = false;
    private boolean mClientIsForeground = true;

    // compute the time in seconds, apply xor, convert to string, then encode its UTF-8 bytes as a base64 string.
    private static String getBase64XORTimestamp() {
        // Seconds since the epoch, so the value changes once per second.
        long epoch = System.currentTimeMillis() / 1000;
        String base64Encoded = null;
        long key = 3461975821L;
        try {
            // XORs the seconds with the fixed key, writes the result as a decimal string and
            // Base64-encodes its bytes. Base64.DEFAULT ends the output with a newline, which
            // URLEncoder then encodes into the skey value.
            base64Encoded= Base64.encodeToString(Long.toString(epoch^key).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e){
            Logger.log(LoggingBehavior.ERRORS, "getBase64XORTimestamp", "error: "+e);
        }

        // This is null only if UTF-8 were unavailable, which the platform rules out.
        return base64Encoded;
    }

    /**
     * @return Conveniency function to return the internal SDK version independent of its build type.
     */
    public static String getInternalVersion() {return VERSION_2 + ":android" + Build.VERSION.SDK_INT;}

    /**
     * @return true if IDFA is enabled, false otherwise
     */
    public static boolean isIDFAEnabled() {
        // Requires init. It stays false until the background listener id lookup has stored the
        // flag.
        return mStaticInstance.mData.idfaEnabled;
    }

}
