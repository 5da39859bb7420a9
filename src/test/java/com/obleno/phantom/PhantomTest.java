/*
 * Robolectric tests of Phantom's ad requests, VAST parsing and tracking, run against a local stub
 * server that serves the ads and records every request. setUp forgets the SDK singletons, resets
 * the stub's log and builds a fresh Phantom. tearDown clears the proxy settings so they do not
 * reach the next test. Handlers write into a one-element array that await polls while running the
 * main looper, and tracking hits are then read back from the stub's log with stubCount.
 */
package com.obleno.phantom;

import static com.obleno.TestSupport.await;
import static com.obleno.TestSupport.stubCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obleno.Constants;
import com.obleno.TestSupport;
import com.obleno.adinfo.adrequest.AdRequest;
import com.obleno.adinfo.filter.AdFilter;
import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vast.vast2.creative.Vast2NonLinear;
import com.obleno.adinfo.vo.AdSettings;
import com.obleno.adinfo.vo.NonLinearCreativeInfo;
import com.obleno.phantom.handlers.AdMultiRequestHandlerInterface;
import com.obleno.phantom.handlers.AdRequestHandlerInterface;
import com.obleno.tracker.AdEvent;
import com.obleno.tracker.EventTracker;
import com.obleno.tracker.TrackingInfo;
import com.obleno.tracker.vast.VastTrackingEventTracker;
import com.obleno.utils.PhantomError;
import com.obleno.utils.Util;
import com.obleno.videocomponent.valueobject.PlayerInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class PhantomTest {

    private Application app;
    private Phantom phantom;

    @Before
    public void setUp() {
        TestSupport.resetSdk();
        TestSupport.resetStub();
        app = RuntimeEnvironment.getApplication();
        phantom = new Phantom(app);
    }

    @After
    public void tearDown() {
        Constants.proxyIp = null;
        Constants.proxyPort = -1;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Builds a protocol 2.0 request. The stub's zones used here are 1 (inline ad), 2 (wrapper
     * around it), 3 (two-ad pod), 4 (wrapper with banner) and 9 (no ad).
     */
    private static AdRequestObjectInterface request(String server, String zoneId) {
        AdRequestObjectInterface request = new AdRequestObjectInterface();
        request.server = server;
        request.zoneId = zoneId;
        request.referrer = "http://player.example/radio";
        request.protocolVersion = "2.0";
        return request;
    }

    /** Starts the request; the AdResponse, or the PhantomError, that the handler hears comes into answer[0]. */
    private Object[] start(AdRequestObjectInterface request) throws Exception {
        final Object[] answer = new Object[1];
        phantom.requestAd(request, new AdRequestHandlerInterface() {
            @Override
            public void onResponseReady(AdResponse adResponse) {
                answer[0] = adResponse;
            }

            @Override
            public void onResponseError(PhantomError error) {
                answer[0] = error;
            }
        }, app);
        // The array comes back before the answer does; callers await answer[0].
        return answer;
    }

    private Object requestOne(AdRequestObjectInterface request) throws Exception {
        Object[] answer = start(request);
        await("the ad request's answer", () -> answer[0] != null);
        return answer[0];
    }

    private AdResponse requestAd(String zoneId) throws Exception {
        Object answer = requestOne(request("ads.obleno.com", zoneId));
        // An error here fails with its message in the assertion text rather than with a
        // ClassCastException.
        assertTrue("an ad, not " + answer, answer instanceof AdResponse);
        return (AdResponse) answer;
    }

    @Test
    public void inlineAdArrivesWithItsMediaFileDurationClickThroughAndContext() throws Exception {
        AdResponse ad = requestAd("1");

        assertEquals("http://media.obleno.com/ads/inline-1.mp3", ad.mediaFile.source);
        assertEquals("audio/mpeg", ad.mediaFile.type);
        assertEquals(128, ad.mediaFile.bitrate);
        assertEquals(30, ad.duration);
        assertEquals("http://www.obleno.com/landing?ad=inline-1", ad.clickThru);
        assertEquals("ctx-inline-1", ad.context);
        String adRequest = TestSupport.stubRequests();
        assertTrue(adRequest, adRequest.contains("zoneId=1&referer=http%3A%2F%2Fplayer.example%2Fradio&sessionId="));
        assertTrue(adRequest, adRequest.contains("aw_0_1st.version=3.0.17"));
    }

    @Test
    public void wrapperAdArrivesWithTheWrappersImpressionAndTrackingMergedIn() throws Exception {
        AdResponse ad = requestAd("2");

        // The wrapper resolves to the inline ad, so the media file and context are the inline
        // ad's.
        assertEquals("http://media.obleno.com/ads/inline-1.mp3", ad.mediaFile.source);
        assertEquals("ctx-inline-1", ad.context);
        phantom.trackEvent(ad, "AdImpression");
        phantom.trackEvent(ad, "AdVideoStart");
        phantom.trackEvent(ad, "AdClickTracking");
        // Impression and start must each reach both the wrapper's URL and the inline ad's once;
        // for the click, only the wrapper's is checked.
        await("the wrapper's and the ad's tracking", () -> stubCount("click?ad=wrapper-2") == 1
                && stubCount("impression?ad=wrapper-2") == 1 && stubCount("impression?ad=inline-1") == 1
                && stubCount("event?ad=wrapper-2&e=start") == 1 && stubCount("event?ad=inline-1&e=start") == 1);
    }

    @Test
    public void overlappingRequestsEachGetTheirOwnAd() throws Exception {
        // Both requests start before either is awaited, so they overlap; each handler must hear
        // the ad of its own zone.
        Object[] inline = start(request("ads.obleno.com", "1"));
        Object[] pod = start(request("ads.obleno.com", "3"));
        await("both answers", () -> inline[0] != null && pod[0] != null);

        assertEquals("ctx-inline-1", ((AdResponse) inline[0]).context);
        assertEquals("ctx-pod-a", ((AdResponse) pod[0]).context);
    }

    @Test
    public void wrapperSettingsKeepBothErrorListsAndTheWrappersBanner() {
        AdRequest adRequest = new AdRequest();
        // Parsed synchronously through AdRequest, with no Phantom or handler involved.
        adRequest.load("http://ads.obleno.com/www/delivery/swfIndex.php?reqType=AdsSetup&zoneId=4");
        AdSettings settings = adRequest.getAdInfo().ad_settings(new AdMatch()).get(0);

        // Two error URLs, one from the wrapper and one from the ad it wraps.
        assertEquals(2, settings.errors.size());
        NonLinearCreativeInfo banner = settings.getNonLinearCreativeInfo();
        // The banner is the wrapper's, given as a static resource.
        assertEquals("http://media.obleno.com/banners/wrapper-4.png", banner.resource);
        assertEquals("StaticResource", banner.nonLinearType);
    }

    @Test
    public void vastDurationsAndTheVpaidFilter() throws Exception {
        // Hours, minutes and seconds with the whitespace trimmed: 0×3600 + 1×60 + 5 = 65; a
        // non-digit gives -1.
        assertEquals(65, Util.toSeconds(" 00:01:05\n"));
        assertEquals(-1, Util.toSeconds("00:0a:05"));
        Element nonLinear = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<Creative><NonLinearAds><NonLinear apiFramework=\"VPAID\"/></NonLinearAds></Creative>")))
                .getElementsByTagName("NonLinear").item(0);
        // A non-linear creative marked apiFramework="VPAID" makes the filter answer true.
        assertTrue(new AdFilter(new AdMatch()).filterForVPaidNonLinearCreatives(new Vast2NonLinear(nonLinear, null, null), 0, null));
    }

    @Test
    public void multiRequestReturnsBothAds() throws Exception {
        final ArrayList<AdResponse> ads = new ArrayList<>();
        // The multi-request handler receives one list holding every ad of the pod, in order.
        phantom.requestAd(request("ads.obleno.com", "3"), new AdMultiRequestHandlerInterface() {
            @Override
            public void onMultiResponseReady(ArrayList<AdResponse> adResponses) {
                ads.addAll(adResponses);
            }

            @Override
            public void onResponseError(PhantomError error) {
                throw new AssertionError(error.getMessage());
            }
        }, app);
        await("both ads", () -> !ads.isEmpty());

        // Zone 3 gives two ads: the first has context ctx-pod-a and 15 seconds, and the second has
        // its own media file.
        assertEquals(2, ads.size());
        assertEquals("ctx-pod-a", ads.get(0).context);
        assertEquals(15, ads.get(0).duration);
        assertEquals("http://media.obleno.com/ads/pod-b.mp3", ads.get(1).mediaFile.source);
    }

    @Test
    public void trackEventRequestsEachUrlOnceWithItsMacrosFilled() throws Exception {
        AdResponse ad = requestAd("1");
        // Read when the volume macro is filled: 0.75 gives volume=75 in the custom click URL.
        PlayerInfo.volume = 0.75;

        // Impression and first quartile are each sent twice; the counts below expect one request
        // per URL.
        phantom.trackEvent(ad, "AdImpression");
        phantom.trackEvent(ad, "AdImpression");
        phantom.trackEvent(ad, "AdVideoFirstQuartile");
        phantom.trackEvent(ad, "AdVideoFirstQuartile");
        phantom.trackEvent(ad, "AdClickTracking");
        ad.eventTracker.onPause(new AdEvent("AdPause"));
        ad.eventTracker.onResume(new AdEvent("AdResume"));
        TrackingInfo noETags = new TrackingInfo();
        noETags.impressions = new ArrayList<>();
        noETags.trackingEvents = new HashMap<>();
        // A hand-built TrackingInfo with a single impression tracking event whose tracker id is
        // null, fired through EventTracker directly.
        noETags.trackingEvents.put("impression", new ArrayList<>(Arrays.asList(new VastTrackingEventTracker("http://tracking.obleno.com/event?e=impression", null))));
        new EventTracker(noETags).trackImpression(new AdEvent("AdImpression"));
        await("the tracking URLs", () -> stubCount("impression?ad=inline-1") >= 1
                && stubCount("e=firstQuartile") >= 1 && stubCount("customclick?ad=inline-1") >= 1
                && stubCount("e=pause") == 1 && stubCount("e=resume") == 1 && stubCount("event?e=impression") == 1);
        // Waiting past the first hits lets any duplicate arrive before the exact counts are
        // checked.
        Thread.sleep(300);

        assertEquals(1, stubCount("impression?ad=inline-1"));
        // No URL reaches the stub with the timestamp macro left unfilled.
        assertEquals(0, stubCount("[TIMESTAMP]"));
        assertEquals(1, stubCount("e=firstQuartile"));
        // The leading slash keeps customclick from matching.
        assertEquals(1, stubCount("/click?ad=inline-1"));
        assertEquals(1, stubCount("customclick?ad=inline-1&volume=75"));
        // Midpoint was never fired, so none of its URLs were requested.
        assertEquals(0, stubCount("e=midpoint"));
    }

    @Test
    public void setProxySendsTheAdRequestThroughTheProxy() throws Exception {
        phantom.setProxy("127.0.0.1", 8888);

        AdResponse ad = requestAd("1");

        assertEquals("ctx-inline-1", ad.context);
        assertEquals(1, stubCount("zoneId=1&"));
        assertEquals(1, stubCount("[proxy]"));
    }

    @Test
    public void badRequestsAndMissingAdsEndInOnResponseError() throws Exception {
        // A null zone id and a server other than ads.obleno.com both fail before any ad request,
        // as the zero swfIndex.php count shows.
        assertTrue(requestOne(request("ads.obleno.com", null)) instanceof PhantomError);
        assertTrue(requestOne(request("ads.example.com", "1")) instanceof PhantomError);
        assertEquals(0, stubCount("swfIndex.php"));

        Object noAd = requestOne(request("ads.obleno.com", "9"));
        // Zone 9 is requested once but yields no ad, and the handler hears this message.
        assertEquals("no response from the ad request", ((PhantomError) noAd).getMessage());
        assertEquals(1, stubCount("zoneId=9&"));
    }
}
