/*
 * Robolectric tests of the Ixberia tracker, portrait and helper code, run against a local stub
 * server whose request log each test reads through stubCount and stubRequests. setUp forgets three
 * singletons and resets the stub, so each test starts the tracker anew and counts only its own
 * requests. It also posts the battery broadcast that the event body reports. Background work is
 * waited on with await, which runs the main looper between checks, so every count assertion
 * follows an await or an explicit idle and sleep.
 */
package com.ixberia;

import static com.obleno.TestSupport.await;
import static com.obleno.TestSupport.stubCount;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Looper;

import com.ixberia.portraitlib.GetPortraitListener;
import com.ixberia.portraitlib.IxberiaPortrait;
import com.ixberia.portraitlib.Portrait;
import com.obleno.TestSupport;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxberiaTest {

    /**
     * The stub accepts these credentials; the tests pair PARTNER with "wrong-secret" to get a
     * refusal.
     */
    private static final String PARTNER = "obleno-partner";
    private static final String SECRET = "s3cret";

    private Application app;

    @Before
    public void setUp() {
        // Each of these holds a static instance; nulling it makes the next getInstance build one
        // for this test's application.
        TestSupport.clearStatic(IxberiaTracker.class, "instance");
        TestSupport.clearStatic(AppInfoRetriever.class, "instance");
        TestSupport.clearStatic(GcmTokenRetriever.class, "instance");
        TestSupport.resetStub();
        app = RuntimeEnvironment.getApplication();
        // Robolectric has no sticky battery broadcast; a device always has one.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
    }

    @Test
    public void startFetchesAppInfoKeepsTheTokenSendsThePingAndFetchesThePortrait() {
        // Getting the instance is enough to start the work: the test calls nothing else before it
        // waits on the ping.
        IxberiaTracker.getInstance(app, PARTNER, SECRET);

        await("the GCM_PING event", () -> stubCount("\"eventName\":\"GCM_PING\"") == 1);
        SharedPreferences prefs = app.getSharedPreferences("IxberiaEvents", 0);
        // The sender id and the competitor list come from the stub's getAppInfo answer and are
        // stored in preferences by the time the ping is seen.
        assertEquals("987654321", prefs.getString("senderId", null));
        assertEquals(Arrays.asList("com.rival.radio", "com.other.music"), new PartnerPreferences(app).getCompetitorList());
        assertTrue(prefs.getString("GCMToken", "").contains("987654321"));
        assertEquals(1, stubCount("POST https://events.example/getAppInfo?v1"));
        // The portrait fetch may trail the ping, so it gets its own await.
        await("the portrait", () -> stubCount("POST https://events.example/getPortrait?v1") == 1);
    }

    @Test
    public void unsetCredentialsThrottlingAndDisabledRetriesSendNothing() throws Exception {
        AppCredentials.getInstance().partnerId = null;
        // With no partner id, the app-info body is null, so there is nothing to send for it.
        assertNull(AppInfoRetriever.getInstance(app).getBody());

        IxberiaTracker.getInstance(app, PARTNER, SECRET).trackEvent("song_liked", null);
        await("an accepted event", () -> LogEventTask.getLastSuccessTime() > 0);
        // Run right after a logged success, this ping is expected to send nothing, as the zero
        // count below checks.
        new PingEventThread(app, "THROTTLED_PING", true).run();
        // A failure on a fetch built with false must not lead to another getPortrait request; the
        // single one counted below is the tracker's own start-up fetch.
        new PortraitFetchThread(app, false).onFail(9, "portrait request failed");
        // Idling the looper for two seconds lets any delayed work fire, and the sleep gives
        // background threads time to reach the stub before the counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        assertEquals(0, stubCount("THROTTLED_PING"));
        assertEquals(1, stubCount("POST https://events.example/getPortrait?v1"));
    }

    @Test
    public void trackEventPostsTheEventWithItsParamsAndTheDeviceState() {
        IxberiaTracker tracker = IxberiaTracker.getInstance(app, PARTNER, SECRET);
        Map<String, String> params = new HashMap<>();
        params.put("song", "Song A");

        tracker.trackEvent("song_liked", params);

        await("the event", () -> stubCount("\"eventName\":\"song_liked\"") == 1);
        String event = TestSupport.stubRequests();
        assertTrue(event, event.contains("\"eventParams\":[{\"key\":\"song\",\"value\":\"Song A\"}]"));
        // The sticky broadcast from setUp has level 45 of scale 50, reported as 45 / 50 × 100 =
        // 90.
        assertTrue(event, event.contains("\"batteryAvailable\":90"));
        assertTrue(event, event.contains("\"deviceId\":\""));
        assertTrue(event, event.contains("\"platform\":\"android\""));
        assertTrue(event, event.contains("\"osVersion\":\"35\""));
    }

    @Test
    public void errorListenerHearsTheFailureCode() {
        // The stub refuses this secret, and the listener is expected to hear code 8 exactly once.
        IxberiaTracker tracker = IxberiaTracker.getInstance(app, PARTNER, "wrong-secret");
        final List<Integer> codes = new ArrayList<>();
        tracker.setErrorListener(codes::add);

        tracker.trackEvent("song_liked", null);

        await("the failure", () -> !codes.isEmpty());
        assertEquals(Collections.singletonList(8), codes);
    }

    /** The portrait, or the failure as "code: message", that the listener hears. */
    private Object portrait(String partnerId, String secret) {
        // A one-element array lets the anonymous listener hand its answer back to this method.
        final Object[] answer = new Object[1];
        IxberiaPortrait.getPortrait(app, partnerId, secret, new GetPortraitListener() {
            @Override
            public void onSuccess(Portrait portrait) {
                answer[0] = portrait;
            }

            @Override
            public void onFail(int errorCode, String error) {
                answer[0] = errorCode + ": " + error;
            }
        });
        // Nothing may be answered inside getPortrait itself; the listener must be called later,
        // from the looper or a background thread.
        assertNull("the answer comes later", answer[0]);
        await("the portrait's answer", () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void getPortraitAnswersThePartnersPortrait() {
        Portrait portrait = (Portrait) portrait(PARTNER, SECRET);

        assertEquals("female", portrait.basics.gender);
        assertEquals("Madrid", portrait.basics.city);
        assertNull(portrait.basics.googleAdId);
        assertEquals(Arrays.asList("student", "renter"), portrait.basics.lifeStages);
        assertEquals(Arrays.asList("initech"), portrait.interests.brands.strong);
    }

    @Test
    public void getPortraitFailsWithoutCredentialsOrWithWrongOnes() {
        // A missing secret fails at once with code 3 and, as the next line checks, sends no
        // request; a wrong secret reaches the stub and fails with code 8 and the HTTP status in
        // the message.
        assertEquals("3: partner credentials missing", portrait("partner-without-secret", null));
        assertEquals(0, stubCount("partner-without-secret"));
        assertEquals("8: portrait request failed, HTTP 401", portrait(PARTNER, "wrong-secret"));
    }

    /**
     * A bare fix carrying only what getBestLocation compares: provider, time and accuracy.
     */
    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void bestLocationFollowsTimeAccuracyAndProvider() {
        LocationHelper helper = new LocationHelper(app);
        Location cached = fix("gps", 1_000_000, 50);
        helper.cachedLocation = cached;
        // With neither provider enabled, the helper has no best location even though a cached fix
        // exists.
        assertNull(helper.getBestLocation());
        helper.networkEnabled = true;
        helper.newestLocation = fix("gps", 2_000_000, 10);
        // With only network enabled, a gps fix that is newer and more accurate still loses to the
        // cached one.
        assertSame(cached, helper.getBestLocation());

        helper.gpsEnabled = true;
        // Each case is measured against the cached gps fix at time 1,000,000 with accuracy 50. The
        // time gaps sit 1 ms past two minutes (120,000 ms). For a newer, less accurate fix,
        // accuracy 200 worse (250) still wins from the same provider, while 201 worse (251) loses;
        // from the other provider it loses even at 200 worse.
        Object[][] cases = {
            // newest fix, whether it wins
            {fix("gps", 1_000_000 + 120_001, 500), true},     // significantly newer
            {fix("gps", 1_000_000 - 120_001, 1), false},      // significantly older
            {fix("network", 1_000_000 - 1_000, 20), true},    // more accurate
            {fix("network", 1_000_000 + 1_000, 50), true},    // newer and as accurate
            {fix("gps", 1_000_000 + 1_000, 250), true},       // newer, less accurate, same provider
            {fix("network", 1_000_000 + 1_000, 250), false},  // newer, less accurate, other provider
            {fix("gps", 1_000_000 + 1_000, 251), false},      // newer, far less accurate
        };
        for (Object[] c : cases) {
            helper.newestLocation = (Location) c[0];
            // The fix's toString labels a failure; each case expects either the newest fix or the
            // cached one, compared by identity.
            assertSame(c[0].toString(), (Boolean) c[1] ? c[0] : cached, helper.getBestLocation());
        }
        helper.cachedLocation = null;
        // With no cached fix, the newest one comes back as it is.
        assertSame(helper.newestLocation, helper.getBestLocation());
    }

    @Test
    public void compressionRoundTrips() throws Exception {
        String text = "{\"response\":\"ok\"} \u00e9\u00e8";
        // The é and è check that the text survives UTF-8 both ways.
        assertEquals(text, new String(AppCredentials.gunzipBytes(AppCredentials.gzipString(text)), "UTF-8"));
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(text.getBytes("UTF-8"));
        }
        // inflate reads zlib data as DeflaterOutputStream writes it, not gzip.
        assertArrayEquals(text.getBytes("UTF-8"), AppCredentials.inflate(deflated.toByteArray()));
        assertNull(AppCredentials.gzipString(null));
        // Null or malformed input gives null rather than an exception.
        assertNull(AppCredentials.gunzipBytes("not gzip".getBytes("UTF-8")));

        // getAppInfo's answer comes compressed; logEvent's is too short, so it comes plain
        for (String call : new String[] {"gzip getAppInfo", "deflate getAppInfo", "gzip logEvent"}) {
            String encoding = call.split(" ")[0];
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept-Encoding", encoding);
            headers.put("Authorization", "ApiKey partnerId=\"" + PARTNER + "\",partnerSecret=\"" + SECRET + "\"");
            HttpClient client = new HttpClient();
            String body = "{\"partnerId\":\"" + PARTNER + "\",\"partnerSecret\":\"" + SECRET + "\"}";
            assertTrue(client.execute("https://events.example/" + call.split(" ")[1] + "?v1", "POST", body.getBytes("UTF-8"), headers));
            // Whatever encoding the reply came in, getResponseText hands back the decoded text.
            assertTrue(client.getResponseText(), client.getResponseText().startsWith("{\"response\":\"ok\""));
        }
    }
}
