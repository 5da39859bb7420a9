/*
 * Boots the example app and activity under Robolectric, then drives the SDK calls in the order a
 * player would make them: wait for setup, decorate and play a stream, hand over metadata, request
 * and track a VAST ad, send a tracker event, then stop. Waits go through await, which polls a
 * condition until it holds. The VAST callback and the test thread share a one-element array, and
 * the test waits on it. At the end it prints each request the stub server logged.
 */
package com.obleno.example;

import static com.obleno.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.ixberia.IxberiaTracker;
import com.obleno.TestSupport;
import com.obleno.phantom.AdRequestObjectInterface;
import com.obleno.phantom.AdResponse;
import com.obleno.phantom.Phantom;
import com.obleno.phantom.handlers.AdRequestHandlerInterface;
import com.obleno.sdk.MetadataItem;
import com.obleno.sdk.OblenoSDK;
import com.obleno.utils.PhantomError;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs the example app with Robolectric as its Android host, against the stub server, and prints
 * what comes back. It shows the calls; it tests nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    /**
     * Encodes one key=value pair as Base64 with NO_WRAP, so no line break ends up inside the
     * comma-separated list; the bytes come from the platform's default charset.
     */
    private static String adwItem(String keyValue) {
        return Base64.encodeToString(keyValue.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Decorating the stream URL is how the run tells that setup has finished: the wait ends
        // once the result carries a listenerid parameter.
        await("the SDK's settings", () -> OblenoSDK.decorateURL("http://stream.example/live").contains("listenerid"));

        String stream = OblenoSDK.decorateURL("http://stream.example/live");
        System.out.println("decorated stream URL: " + stream);
        OblenoSDK.onPlay(stream);

        // The value is the song title, then "adwData=" and a list of Base64 pairs, each followed
        // by a comma: context, zone id, a duration of 15000 and an impression URL.
        MetadataItem item = OblenoSDK.onMetadata(new MetadataItem("StreamTitle", "Artist - Song adwData=" + adwItem("ctx=example-ctx")
                + "," + adwItem("czid=7") + "," + adwItem("duration=15000") + "," + adwItem("url1=http://tracking.obleno.com/impression?ad=example") + ","));
        System.out.println("metadata shown to the listener: " + item.value);
        // Runs the tasks posted to the main looper, so the companion web view has been given its
        // URL before the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("companion URL loaded: " + shadowOf((WebView) activity.companionView.getChildAt(0)).getLastLoadedUrl());

        // A one-element array, because the anonymous handler can only write to an effectively
        // final variable; the wait further down polls slot 0.
        final AdResponse[] ad = new AdResponse[1];
        AdRequestObjectInterface request = new AdRequestObjectInterface();
        request.server = "ads.obleno.com";
        request.zoneId = "1";
        request.referrer = "http://example.obleno.com/player";
        request.protocolVersion = "2.0";
        final Phantom phantom = new Phantom(app);
        phantom.requestAd(request, new AdRequestHandlerInterface() {
            @Override
            public void onResponseReady(AdResponse adResponse) {
                System.out.println("VAST ad: " + adResponse.mediaFile.source + ", " + adResponse.duration + " s, context " + adResponse.context);
                // Tracks the impression at once, on the response just received.
                phantom.trackEvent(adResponse, "AdImpression");
                ad[0] = adResponse;
            }

            @Override
            public void onResponseError(PhantomError error) {
                System.out.println("VAST ad request failed: " + error.getMessage());
                // An empty response still fills the slot, so the wait also ends when the request
                // fails.
                ad[0] = new AdResponse();
            }
        }, app);
        await("the VAST ad", () -> ad[0] != null);

        // A device always has a sticky battery broadcast; Robolectric's host has none until one is sent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        IxberiaTracker.getInstance(app, "obleno-partner", "s3cret")
                .trackEvent("example_played", Collections.singletonMap("station", "example"));
        // Both checks must pass: the tracker's event and the inline ad's impression must each have
        // reached the stub at least once.
        await("the Ixberia event", () -> TestSupport.stubCount("example_played") > 0
                && TestSupport.stubCount("impression?ad=inline-1") > 0);
        OblenoSDK.onStop();

        System.out.println("what the stub server answered:");
        for (String line : TestSupport.stubRequests().split("\n")) {
            // Long lines are cut: a 200-character line prints its first 160 characters followed by
            // "...".
            System.out.println("  " + (line.length() > 160 ? line.substring(0, 160) + "..." : line));
        }
    }
}
