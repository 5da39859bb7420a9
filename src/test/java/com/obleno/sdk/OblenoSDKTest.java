/*
 * Robolectric tests that drive the SDK through its public static calls and check what it produces,
 * talking to the stub server over the network. setUp resets the SDK and the stub's request log
 * before each test. init then waits until the settings and the listener id have arrived. The tests
 * feed the SDK metadata, client ads, play/stop and lifecycle calls. They check the decorated
 * stream URL, the request lines the stub logged, the URL last loaded in a companion view's
 * WebView, and the companionEvents list. Main-looper time is advanced with idle and idleFor, while
 * work off the main thread is awaited or slept for in real time.
 */
package com.obleno.sdk;

import static com.obleno.TestSupport.await;
import static com.obleno.TestSupport.stubCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obleno.TestSupport;
import com.obleno.phantom.AdResponse;
import com.obleno.sdk.internal.managers.CompanionAdManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class OblenoSDKTest {

    /**
     * Base URL handed to decorateURL; assertions check decorated URLs by prefix against it, so any
     * query added here changes whether parameters start with ? or &.
     */
    private static final String STREAM = "http://stream.example/live";
    /**
     * Companion page base given to the config; ad-break loads are expected as
     * COMPANION?zoneId=7&context=<ad context> and fallback loads as COMPANION?zoneId=8.
     */
    private static final String COMPANION = "http://companion.obleno.com/companion";

    private Application app;
    /**
     * Filled in call order by the listener from companionIn, one entry per callback, so tests can
     * compare whole sequences; JUnit makes a new instance for each test method, so the list starts
     * empty in every test.
     */
    private final List<String> companionEvents = new ArrayList<>();

    /**
     * Runs before each test; exact counts asserted later, such as one settings request or two
     * pings, rely on the request log and the SDK starting over here.
     */
    @Before
    public void setUp() {
        TestSupport.resetSdk();
        TestSupport.resetStub();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Requires init to succeed, then blocks until the decorated URL holds a listenerid and
     * isIDFAEnabled is true, both of which arrive only after background work; the final idle runs
     * whatever that work posted to the main looper, so each test starts with the settings applied.
     */
    private void init(OblenoSDKConfig config) {
        assertTrue(OblenoSDK.init(app, config));
        await("the settings and the listener id", () -> OblenoSDK.decorateURL(STREAM).contains("listenerid") && OblenoSDK.isIDFAEnabled());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a private field by reflection; pass null as owner for a static field, as the tests do
     * for mStaticInstance.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The view is made the activity's content before use; companionLoadsOnlyInForeground shows
     * that loads depend on the activity being resumed.
     */
    private OblenoCompanionView companionIn(Activity activity) {
        OblenoCompanionView view = new OblenoCompanionView(activity);
        activity.setContentView(view);
        view.setCompanionListener(new OblenoCompanionListener() {
            @Override
            public void onCompanionViewWillLoadAd(OblenoCompanionView view) {
                companionEvents.add("will-load");
            }

            @Override
            public void onCompanionViewDidDisplayAd(OblenoCompanionView view) {
                companionEvents.add("did-display");
            }

            @Override
            public void onCompanionViewDidFailToDisplay(OblenoCompanionView view, String description, String failingUrl) {
                companionEvents.add("did-fail: " + description);
            }

            @Override
            public void onCompanionViewOutOfContext(OblenoCompanionView view) {
                companionEvents.add("out-of-context");
            }
        });
        return view;
    }

    /** The SDK, with companions on, and a companion view in a resumed activity. */
    private OblenoCompanionView companionSetUp(boolean alwaysDisplayCompanionAds) {
        // Zone 7 is the one loaded for ad breaks and zone 8 the fallback, as the asserted URLs
        // show; the boolean is the config's alwaysDisplayCompanionAds flag.
        init(new OblenoSDKConfig(COMPANION, "7", "8", alwaysDisplayCompanionAds));
        return companionIn(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Idles the main looper first so a load posted there has run, then reads the last URL from the
     * view's first child, which must be its WebView; gives null when nothing was loaded.
     */
    private static String loaded(OblenoCompanionView view) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl();
    }

    /**
     * Sets only context and duration in seconds, the two fields these tests rely on when calling
     * onStartPlayingAd.
     */
    private static AdResponse clientAd(String context, int seconds) {
        AdResponse ad = new AdResponse();
        ad.context = context;
        ad.duration = seconds;
        return ad;
    }

    @Test
    public void initTakesTheSettingsFileAndLooksUpTheListenerId() throws Exception {
        // Before init, decorateURL gives the empty string, not the URL it was passed.
        assertEquals("", OblenoSDK.decorateURL(STREAM));

        init(new OblenoSDKConfig());

        // stubCount counts logged request lines containing the text; the default config fetches
        // the settings file SDK_3.0.17.xml over https exactly once.
        assertEquals(1, stubCount("GET https://settings.obleno.com/zc/SDK_3.0.17.xml"));
        // These values come from that settings file; the next test shows a banner timeout of 1200
        // when the file is missing.
        assertEquals(2500, OblenoCompanionView.companionBannerTimeout);
        Object sdk = field(OblenoSDK.class, null, "mStaticInstance");
        Object companionAdManager = field(OblenoSDK.class, sdk, "mCompanionAdManager");
        assertEquals(15000, field(companionAdManager.getClass(), companionAdManager, "mFallbackRefreshInterval"));
        assertTrue(OblenoSDK.isIDFAEnabled());
        assertEquals("3.0.17:android35", OblenoSDK.getInternalVersion());
        String url = OblenoSDK.decorateURL(STREAM);
        // STREAM has no query, so decoration starts with ?; the colon in the version value is
        // percent-encoded as %3A.
        assertTrue(url, url.startsWith(STREAM + "?aw_0_1st.version=3.0.17%3Aandroid35&aw_0_1st.skey="));
        // The listener id is the advertising id that AdvertisingIdClient reports for the app.
        assertTrue(url, url.contains("&aw_0_1st.listenerid=" + AdvertisingIdClient.getAdvertisingIdInfo(app).getId() + "&"));
        // geolocation is on in this file, but the app has no location permission
        assertFalse(url, url.contains("gpslat"));
        assertTrue(url, url.endsWith("&aw_0_1st.suppstatus=LOC_NOE-QUE_NOI-SON_NOI"));
    }

    @Test
    public void initKeepsTheDefaultsWhenTheSettingsFileIsMissing() {
        OblenoSDKConfig config = new OblenoSDKConfig();
        // The stub keeps no settings file under this id and answers 404, so the SDK has to carry
        // on with its own defaults.
        config.installationId = "SDK_UNKNOWN";

        init(config);

        assertEquals(1, stubCount("settings.obleno.com/zc/SDK_UNKNOWN.xml"));
        assertEquals(1200, OblenoCompanionView.companionBannerTimeout);
        assertTrue(OblenoSDK.decorateURL(STREAM).endsWith("aw_0_1st.suppstatus=LOC_NOI-QUE_NOI-SON_NOI"));
    }

    @Test
    public void decorateURLCarriesTheFixThePortraitAndSonar() {
        // Permission, an enabled GPS provider with a last-known fix, and an accelerometer are all
        // put in place before init, so they exist when the SDK starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        OblenoSDKConfig config = new OblenoSDKConfig();
        // Loads the SDK_PROFILE settings file, the one whose portrait fields are asserted below.
        config.installationId = "SDK_PROFILE";

        init(config);
        // A one-element array so the lambda can store the location it is given.
        final Location[] heard = new Location[1];
        OblenoSDK.registerLocationListener(location -> heard[0] = location);
        await("the portrait", () -> OblenoSDK.decorateURL(STREAM).contains("QUE_OK"));
        // Exactly one registered listener shows the SDK subscribed to the accelerometer.
        assertEquals(1, shadowOf(sensorManager).getListeners().size());
        // Four readings with y near gravity; the motion value is checked below only for its
        // format, a number with four decimals.
        for (float y : new float[] {9.8f, 10.6f, 8.9f, 10.2f}) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0.3f, y, 0.1f}).setTimestamp(1).build());
        }
        // Starting a 30-second client ad opens an ad break, which the training upload reports
        // under adBreaks as start:ctx-sonar.
        OblenoSDK.onStartPlayingAd(clientAd("ctx-sonar", 30));
        // This stream already has a query, so the decorated parameters are appended with &, as the
        // next assertion checks.
        String url = OblenoSDK.decorateURL(STREAM + "?station=7");

        assertTrue(url, url.startsWith(STREAM + "?station=7&aw_0_1st.version="));
        assertTrue(url, url.contains("&aw_0_1st.gpslat=40.4168&aw_0_1st.gpslong=-3.7038&"));
        assertEquals(40.4168, heard[0].getLatitude(), 0);
        // Portrait fields use the aw_0_qta prefix, and a space in a value is form-encoded as +.
        assertTrue(url, url.contains("&aw_0_qta.gender=female&aw_0_qta.mcc=214&aw_0_qta.mnc=07&aw_0_qta.carrier=Stub+Mobile&"));
        assertTrue(url, url.contains("&aw_0_qta.lifeStages=student-renter&"));
        assertTrue(url, url.contains("&aw_0_qta.categories=music-sports&aw_0_qta.interests=rock&aw_0_qta.brand_weak=acme"));
        // Anchored at $, so suppstatus must be the last parameter, following the sonar motion
        // value.
        assertTrue(url, url.matches(".*&aw_0_son\\.motion=\\d+\\.\\d{4}&aw_0_1st\\.suppstatus=LOC_OK-QUE_OK-SON_OK$"));
        // training sends the decorated URL, tracking the ad break; dynamic uploads come every second
        await("the training upload", () -> stubCount("station=7&aw_0_1st.version") == 1 && stubCount("\"adBreaks\":[\"start:ctx-sonar@") == 1);
        // Dynamic uploads are told apart from the training upload by having no "url" field in
        // their body.
        await("a dynamic upload", () -> TestSupport.stubRequests().lines()
                .anyMatch(line -> line.startsWith("POST https://sonar.obleno.com/upload") && !line.contains("\"url\"")));
    }

    @Test
    public void metricsPingsFollowTheSessionRedirectStopAndResume() throws Exception {
        OblenoSDKConfig config = new OblenoSDKConfig();
        // A short ping interval, so repeated pings would show up within the waits below.
        config.metricsPingInterval = 1;
        init(config);

        // Pings carry the stream's own query, test=metrics, which is how pings() picks out this
        // test's requests.
        OblenoSDK.onPlay(OblenoSDK.decorateURL(STREAM + "?test=metrics"));
        // the first ping is redirected to a new session, where the same ping is counted
        await("a ping in a session", () -> pings("") == 2 && pings("&listeningSessionID=") == 1);
        // Stop traced: one ping without a session got a 302 to listeningSessionID=1, and its
        // follow-up was counted there, giving 2 lines; after stop, 3 s of looper time and 1.5 s of
        // real time add none.
        OblenoSDK.onStop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(1500);
        assertEquals(2, pings(""));

        // Resuming keeps the session, so the next ping already carries listeningSessionID and
        // needs no redirect, taking the total from 2 to 3.
        OblenoSDK.onResume();
        await("a ping in the same session", () -> pings("&listeningSessionID=") == 2);
        OblenoSDK.onStop();
        // Checked right after stop with no wait, since the await has already seen the third ping
        // and stop must not add another.
        assertEquals(3, pings(""));
    }

    /** The stub's metrics pings for this test's stream whose line also contains text. */
    private static long pings(String text) {
        return TestSupport.stubRequests().lines()
                .filter(line -> line.startsWith("GET http://metrics.obleno.com/ping?test=metrics&") && line.contains(text)).count();
    }

    /**
     * Each adwData item is one key=value pair in Base64 without line breaks; items are separated
     * by commas.
     */
    private static String adwItem(String keyValue) {
        return Base64.encodeToString(keyValue.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void eachMetadataFormStartsAnAdBreakForTheCompanion() {
        OblenoCompanionView view = companionSetUp(false);

        // The legacy comm form: the context is taken from the oblenoContext field, which ends at
        // the semicolon.
        OblenoSDK.onMetadata(new MetadataItem("comm", "liqawtqr=a%20b&oblenoContext=ctx-legacy;x=1"));
        assertEquals(COMPANION + "?zoneId=7&context=ctx-legacy", loaded(view));

        // The list form, where the context sits in the metadata item and duration and insertion
        // type come as separate items.
        OblenoSDK.onMetadata(Arrays.asList(new MetadataItem("metadata", "a%20b;oblenoContext=ctx-meta;a=b"),
                new MetadataItem("durationMilliseconds", "4000"), new MetadataItem("insertionType", "midroll")));
        assertEquals(COMPANION + "?zoneId=7&context=ctx-meta", loaded(view));

        // The ctx item is cut after its first four characters, so the first packet ends mid-item.
        String context = adwItem("ctx=ctx-adw");
        MetadataItem first = OblenoSDK.onMetadata(new MetadataItem("title", "Song A adwData=" + adwItem("adId=42") + "," + context.substring(0, 4)));
        // onMetadata gives back the item with the adwData part removed, leaving the title and its
        // trailing space.
        assertEquals("Song A ", first.value);
        // An unfinished item starts no break, so the companion still shows ctx-meta.
        assertEquals(COMPANION + "?zoneId=7&context=ctx-meta", loaded(view));
        // The second packet completes the ctx item and adds duration, czid and url1; url1 is
        // requested as the impression once the break starts.
        OblenoSDK.onMetadata(new MetadataItem("title", "Song A adwData=" + context.substring(4) + "," + adwItem("duration=5000")
                + "," + adwItem("czid=7") + "," + adwItem("url1=http://tracking.obleno.com/impression?ad=adw") + ","));
        assertEquals(COMPANION + "?zoneId=7&context=ctx-adw", loaded(view));
        await("the impression", () -> stubCount("GET http://tracking.obleno.com/impression?ad=adw") == 1);
        // a whole item held back, then a packet that starts with its comma
        OblenoSDK.onMetadata(new MetadataItem("title", "Song B adwData=" + adwItem("adId=43") + "," + adwItem("ctx=ctx-whole")));
        OblenoSDK.onMetadata(new MetadataItem("title", "Song B adwData=," + adwItem("duration=5000") + "," + adwItem("czid=7") + ","));
        assertEquals(COMPANION + "?zoneId=7&context=ctx-whole", loaded(view));
    }

    @Test
    public void aClientSideAdBreakLastsTheAdsDuration() {
        // With alwaysDisplayCompanionAds off, only an ad break causes a companion load.
        OblenoCompanionView view = companionSetUp(false);

        OblenoSDK.onStartPlayingAd(clientAd("ctx-client", 30));
        assertEquals(COMPANION + "?zoneId=7&context=ctx-client", loaded(view));

        // Break timing traced: 29 s into a 30 s ad the break is still open, and at 31 s it has
        // ended; no page callbacks run unless a test calls the WebViewClient, so out-of-context is
        // the only event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(companionEvents.contains("out-of-context"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("out-of-context"), companionEvents);

        // an empty context ends the next break early, and only once
        OblenoSDK.onStartPlayingAd(clientAd("ctx-cut", 30));
        OblenoSDK.onMetadata(new MetadataItem("comm", "oblenoContext=;x=1"));
        // 31 s covers the cut ad's whole 30 s, yet only one more out-of-context is recorded, so
        // ending early leaves no second end pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(Arrays.asList("out-of-context", "out-of-context"), companionEvents);
    }

    @Test
    public void companionListenerHearsEachLoadAndWebLinksOpenOutside() {
        OblenoCompanionView view = companionSetUp(false);
        OblenoSDK.onStartPlayingAd(clientAd("ctx-companion", 60));
        String adUrl = loaded(view);
        String fallbackUrl = COMPANION + "?zoneId=8";
        WebView webView = (WebView) view.getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Page callbacks are driven by hand; with the ad page started and 2501 ms passed, past the
        // 2500 ms timeout, will-load and a timeout failure are reported and the zone 8 fallback is
        // loaded.
        client.onPageStarted(webView, adUrl, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OblenoCompanionView.companionBannerTimeout + 1));
        assertEquals(Arrays.asList("will-load", "did-fail: The request timed out! timeout=2500ms. "), companionEvents);
        assertEquals(fallbackUrl, loaded(view));

        client.onPageStarted(webView, adUrl, null);
        // An error before the finish marks the page as failed, so its later onPageFinished reports
        // no display; only the fallback's finish gives did-display.
        client.onReceivedError(webView, -2, "host lookup failed", adUrl);
        client.onPageFinished(webView, adUrl);
        assertEquals(fallbackUrl, loaded(view));
        client.onPageStarted(webView, fallbackUrl, null);
        client.onPageFinished(webView, fallbackUrl);
        assertEquals(Arrays.asList("will-load", "did-fail: The request timed out! timeout=2500ms. ", "will-load",
                "did-fail: host lookup failed", "will-load", "did-display"), companionEvents);
        // the finished page's timer leaves the next page alone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        client.onPageStarted(webView, adUrl, null);
        // Timer trace: the fallback started at T, the new page at T+1000, and idling 1501 ms
        // reaches T+2501; a still-running timer from T would fire here, but only did-display
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OblenoCompanionView.companionBannerTimeout - 1000 + 1));
        client.onPageFinished(webView, adUrl);
        // Index 6 skips the six events recorded before this page.
        assertEquals(Arrays.asList("will-load", "did-display"), companionEvents.subList(6, companionEvents.size()));

        // A link inside the companion is not loaded in the WebView: the method returns true and an
        // ACTION_VIEW intent for the URL is started instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.obleno.com/offer"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.obleno.com/offer", browser.getDataString());

        // 61 s passes the 60 s ad, so the break ends with out-of-context.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("out-of-context", companionEvents.get(companionEvents.size() - 1));
    }

    @Test
    public void alwaysDisplayedCompanionsShowTheFillerDuringPlay() throws Exception {
        OblenoCompanionView view = companionSetUp(true);

        // With alwaysDisplayCompanionAds on, playing outside any break loads the zone 8 page as
        // filler.
        OblenoSDK.onPlay(STREAM);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("the filler", () -> (COMPANION + "?zoneId=8").equals(loaded(view)));
        // two ends of a break in a row restart the filler once, and stop stops it
        ((CompanionAdManager) field(OblenoSDK.class, field(OblenoSDK.class, null, "mStaticInstance"), "mCompanionAdManager"))
                .setFallbackRefreshInterval(200);
        OblenoSDK.onMetadata(new MetadataItem("comm", "oblenoContext=;x=1"));
        OblenoSDK.onMetadata(new MetadataItem("comm", "oblenoContext=;x=1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        OblenoSDK.onStop();
        assertTrue(companionEvents.contains("out-of-context"));
        // loaded drains pending loads; then about:blank is loaded by hand, and it is still the
        // last URL 600 ms later, so no refresh ran after stop.
        Thread.sleep(100);
        loaded(view);
        ((WebView) view.getChildAt(0)).loadUrl("about:blank");
        Thread.sleep(600);
        assertEquals("about:blank", loaded(view));
    }

    @Test
    public void companionLoadsOnlyInForeground() {
        // Same config as companionSetUp, but the ActivityController is kept so the activity can be
        // paused and resumed.
        init(new OblenoSDKConfig(COMPANION, "7", "8", false));
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        OblenoCompanionView view = companionIn(activity.get());

        activity.pause();
        OblenoSDK.onStartPlayingAd(clientAd("ctx-paused", 30));
        // A paused activity gets no load, so the WebView has no URL yet.
        assertNull(loaded(view));
        activity.resume();
        OblenoSDK.onStartPlayingAd(clientAd("ctx-resumed", 30));
        assertEquals(COMPANION + "?zoneId=7&context=ctx-resumed", loaded(view));

        // Sending the app to the background blocks loads even while the activity stays resumed, so
        // the last URL stays ctx-resumed until onBecameForeground.
        OblenoSDK.onBecameBackground();
        OblenoSDK.onStartPlayingAd(clientAd("ctx-background", 30));
        assertEquals(COMPANION + "?zoneId=7&context=ctx-resumed", loaded(view));
        OblenoSDK.onBecameForeground();
        OblenoSDK.onStartPlayingAd(clientAd("ctx-foreground", 30));
        assertEquals(COMPANION + "?zoneId=7&context=ctx-foreground", loaded(view));
    }

    @Test
    public void logLinesFollowTheEnabledBehaviours() {
        ShadowLog.clear();
        OblenoSDK.clearLoggingBehaviors();
        assertTrue(OblenoSDK.getLoggingBehaviors().isEmpty());
        // Called without init here; with no behaviours enabled it writes nothing under the tag
        // OblenoSDK.
        OblenoSDK.decorateURL(STREAM);
        assertTrue(ShadowLog.getLogsForTag("OblenoSDK").isEmpty());

        OblenoSDK.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        assertTrue(OblenoSDK.isLoggingBehaviorEnabled(LoggingBehavior.DEVELOPER_ERRORS));
        assertFalse(OblenoSDK.isLoggingBehaviorEnabled(LoggingBehavior.INFORMATIONAL));
        // With DEVELOPER_ERRORS enabled, the same call writes exactly one line.
        OblenoSDK.decorateURL(STREAM);
        assertEquals(1, ShadowLog.getLogsForTag("OblenoSDK").size());

        OblenoSDK.addLoggingBehavior(LoggingBehavior.INFORMATIONAL);
        OblenoSDK.removeLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        assertEquals(java.util.EnumSet.of(LoggingBehavior.INFORMATIONAL), OblenoSDK.getLoggingBehaviors());
        // With only INFORMATIONAL enabled the call adds no line, so the count stays at 1.
        OblenoSDK.decorateURL(STREAM);
        assertEquals(1, ShadowLog.getLogsForTag("OblenoSDK").size());
        // Ends with DEVELOPER_ERRORS as the only enabled behaviour; the set is reached through
        // static methods, so what is left here is what the next call sees.
        OblenoSDK.clearLoggingBehaviors();
        OblenoSDK.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
    }
}
