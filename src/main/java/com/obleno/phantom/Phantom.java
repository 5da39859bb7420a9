/*
 * Requests ads from a server whose host must contain ".obleno.com" and hands the parsed ads to a
 * caller's handler. Each public requestAd builds an AdRequestInterface and runs it on a daemon
 * thread through RequestRunnable. That object builds the request URL and runs an AdRequest whose
 * listener turns each ad setting into an AdResponse with its own EventTracker, then reports at
 * most one success or error, with a timer that posts a final check through a Handler. The URL
 * loader and its listener share the adr, adMatch and responseArray fields. The static appStarted
 * flag decides whether getSessionId starts a fresh session kept in SharedPreferences, and
 * trackEvent later feeds named playback events to an AdResponse's tracker.
 */
package com.obleno.phantom;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.obleno.Constants;
import com.obleno.adinfo.AdRequestListenerInterface;
import com.obleno.adinfo.adrequest.AdRequest;
import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.debug.Awp;
import com.obleno.phantom.handlers.AdMultiRequestHandlerInterface;
import com.obleno.phantom.handlers.AdRequestHandlerInterface;
import com.obleno.phantom.internal.AdRequestInterface;
import com.obleno.phantom.runners.RequestRunnable;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.tracker.AdEvent;
import com.obleno.tracker.AdStateInfo;
import com.obleno.tracker.EventTracker;
import com.obleno.tracker.TrackingInfo;
import com.obleno.utils.PhantomError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Phantom
{
    /**
     * Also sent as the componentVersion query value, after spaces become underscores and
     * everything from the first hyphen is dropped; "1.1.10" passes through unchanged.
     */
    public static final String VERSION = "1.1.10";
    private static final String LOG_TAG = "Obleno Phantom";
    /**
     * adMatch and adr are replaced on every URL load and read back by the listener, and
     * responseArray is the listener's output that the loader returns.
     */
    private AdMatch adMatch;
    private AdRequest adr;
    private ArrayList<AdResponse> responseArray;
    /**
     * Static, so every Phantom in the process shares it; while it is false, the next getSessionId
     * call starts a new session.
     */
    private static boolean appStarted = false;

    /**
     * Each public requestAd call overwrites this, so it refers only to the latest worker thread.
     */
    private Thread requestThread;

    private AdResponse response;

    /**
     * Initialises the SDK with a default config and clears appStarted, so the first request after
     * constructing a Phantom gets a new session id.
     */
    public Phantom(Application application)
    {
        OblenoSDKConfig config=new OblenoSDKConfig();
        OblenoSDK.init(application, config);
        Awp.info(VERSION);
        appStarted = false;
    }

    /**
     * Holds the id returned by the latest getSessionId call.
     */
    private String _sessionId = "";
    private String _listenerId = "";


    /**
     * Maps an event name onto tracker calls by exact, case-sensitive comparison, and names not
     * listed do nothing. Only the request listener sets eventTracker, so an AdResponse built any
     * other way has a null tracker and the first matching event throws.
     */
    public void trackEvent(AdResponse adResponseObject, String eventName)
    {
        Awp.info("TRACK EVENT eventName="+eventName);
        EventTracker _tracker = adResponseObject.eventTracker;
        if (eventName.equals("AdImpression"))
        {
            // An impression fires both creative-view and impression tracking.
            _tracker.onCreativeView(new AdEvent("AdImpression"));
            _tracker.trackImpression(new AdEvent("AdImpression"));
        }
        if (eventName.equals("AdClickTracking"))
        {
            // A click reports click tracking and also a custom click, so both "AdClickTracking"
            // and "AdCustomClick" reach onCustomClick.
            _tracker.onClickTracking(new AdEvent("AdClickTracking",new AdStateInfo(0,true,0)));
            _tracker.onCustomClick(new AdEvent("AdCustomClick",new AdStateInfo(0,true,0)));
        }

        if (eventName.equals("AdVideoStart"))
            _tracker.onVideoStart(new AdEvent("AdVideoStart"));

        if (eventName.equals("AdVideoFirstQuartile"))
            _tracker.onVideoFirstQuartile(new AdEvent("AdVideoFirstQuartile"));

        if (eventName.equals("AdVideoMidpoint"))
            _tracker.onVideoMidPoint(new AdEvent("AdVideoMidpoint"));

        if (eventName.equals("AdVideoThirdQuartile"))
            _tracker.onVideoThirdQuartile(new AdEvent("AdVideoThirdQuartile"));

        if (eventName.equals("AdVideoComplete"))
            _tracker.onVideoComplete(new AdEvent("AdVideoComplete"));

        if (eventName.equals("AdReport"))
            _tracker.onAdReport(new AdEvent("AdReport"));

        if (eventName.equals("AdCustomClick"))
            _tracker.onCustomClick(new AdEvent("AdCustomClick"));
    }

    /**
     * Returns at once. The work runs on a daemon thread named RequestWizz, and the outcome reaches
     * requestHandler as onResponseReady with the first ad, or as onResponseError.
     */
    public synchronized void requestAd(
            final AdRequestObjectInterface myadRequestObject,
            final AdRequestHandlerInterface requestHandler,
            final Context context)
            throws IllegalArgumentException,
            SecurityException, IllegalAccessException,
            NoSuchFieldException
    {
        AdRequestInterface ari = new AdRequestInterface()
        {
            // Makes sure the handler is called at most once, whichever call to sayAdRequestEnded
            // comes first.
            private boolean returned = false;
            private AdResponse response;
            private long timeStartThread;
            private Timer timer = new Timer("retrunRequestWizz", true);
            // Created while requestAd runs, so it posts to the calling thread's Looper, and that
            // thread must have one.
            private Handler handler = new Handler();

            @Override
            public void adRequest()
            {
                timeStartThread = SystemClock.elapsedRealtime();
                // Fires once after timeout milliseconds and moves sayAdRequestEnded onto the
                // handler's thread, so the final check runs after the deadline even if the request
                // has not finished.
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                sayAdRequestEnded();
                            }
                        });
                    }
                }, myadRequestObject.timeout);

                Awp.error("adRequestObject " + myadRequestObject);
                ArrayList<AdResponse> adResponses = null;
                try
                {
                    // A null list, from failed validation or no ads, makes get(0) throw
                    // NullPointerException, which is caught below as no response. An empty list
                    // cannot occur, because the listener creates the list only when at least one
                    // ad exists.
                    adResponses = requestAd(myadRequestObject, context);
                    response = adResponses.get(0);
                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                    response = null;
                } catch (SecurityException e)
                {
                    e.printStackTrace();
                    response = null;
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                    response = null;
                } catch (NoSuchFieldException e)
                {
                    e.printStackTrace();
                    response = null;
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                    response = null;
                }
            }

            @Override
            public void sayAdRequestEnded()
            {
                if (returned) return;
                // Elapsed time is checked before the response. With a timeout of 5000, a call at
                // 4200 ms delivers the response or the no-response error, while the timer's call
                // at, say, 5003 ms reports a timeout even if a response was set.
                long elapsedTime = SystemClock.elapsedRealtime() - timeStartThread;
                Log.d(LOG_TAG, "ad request end elapsed time:" + elapsedTime + "  response:" + responseArray);
                if (elapsedTime > myadRequestObject.timeout)
                {
                    returned = true;
                    timer.cancel();
                    requestHandler.onResponseError(new PhantomError("timeout"));
                } else
                {
                    if (response != null)
                    {
                        returned = true;
                        timer.cancel();
                        requestHandler.onResponseReady(response);
                    } else
                    {
                        if (!returned)
                        {
                            returned = true;
                            timer.cancel();
                            requestHandler.onResponseError(new PhantomError("no response from the ad request"));
                        }
                    }
                }

            }
        };
        requestThread = new Thread(new RequestRunnable(ari));
        requestThread.setDaemon(true);
        requestThread.setName("RequestWizz");
        requestThread.start();
    }

    /**
     * Same flow as the single-handler version, on a thread named MultiRequestWizz. It delivers the
     * whole list through onMultiResponseReady and keeps that list in its own responseArray, which
     * shadows the Phantom field.
     */
    public synchronized void requestAd(
            final AdRequestObjectInterface myadRequestObject,
            final AdMultiRequestHandlerInterface requestHandler,
            final Context context)
            throws IllegalArgumentException,
            SecurityException, IllegalAccessException,
            NoSuchFieldException
    {
        AdRequestInterface ari = new AdRequestInterface()
        {
            private boolean returned = false;
            private ArrayList<AdResponse> responseArray;
            private long timeStartThread;
            private Timer timer = new Timer("returnMultiRequestWizz", true);
            private Handler handler = new Handler();

            @Override
            public void adRequest()
            {
                timeStartThread = SystemClock.elapsedRealtime();
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                sayAdRequestEnded();
                            }
                        });
                    }
                }, myadRequestObject.timeout);

                Awp.error("adRequestObject " + myadRequestObject);
                try
                {
                    // The list is not dereferenced here, so a null result leads to the no-response
                    // error instead of an exception.
                    responseArray = requestAd(myadRequestObject, context);

                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                    responseArray = null;
                } catch (SecurityException e)
                {
                    e.printStackTrace();
                    responseArray = null;
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                    responseArray = null;
                } catch (NoSuchFieldException e)
                {
                    e.printStackTrace();
                    responseArray = null;
                }
            }

            @Override
            public void sayAdRequestEnded()
            {
                if (returned) return;
                long elapsedTime = SystemClock.elapsedRealtime() - timeStartThread;
                Log.d(LOG_TAG, "ad request end elapsed time:" + elapsedTime + "  response:" + responseArray);
                if (elapsedTime > myadRequestObject.timeout)
                {
                    returned = true;
                    timer.cancel();
                    requestHandler.onResponseError(new PhantomError("timeout"));
                } else
                {
                    if (responseArray != null)
                    {
                        returned = true;
                        timer.cancel();
                        requestHandler.onMultiResponseReady(responseArray);
                    } else
                    {
                        if (!returned)
                        {
                            returned = true;
                            timer.cancel();
                            requestHandler.onResponseError(new PhantomError("no response from the ad request"));
                        }
                    }
                }

            }
        };
        requestThread = new Thread(new RequestRunnable(ari));
        requestThread.setDaemon(true);
        requestThread.setName("MultiRequestWizz");
        requestThread.start();
    }

    private ArrayList<AdResponse> requestAd(AdRequestObjectInterface adRequestObject, Context context)
            throws IllegalArgumentException,
            SecurityException, IllegalAccessException,
            NoSuchFieldException {
        Awp.info("requestAd");

        if (adRequestObject.referrer == null || adRequestObject.referrer.indexOf("http://") == -1 ||

                ((adRequestObject.zoneId == null || adRequestObject.zoneId.equals("")) &&
                        (adRequestObject.zone_alias == null || adRequestObject.zone_alias.equals("")))
                ||
                (adRequestObject.server == null || adRequestObject.server.equals("") || adRequestObject.server.indexOf(".obleno.com") == -1)) {
            return null;
        }

        String requestUrl = "http://";

        requestUrl = requestUrl.concat(adRequestObject.server +
                "/www/delivery/swfIndex.php?reqType=AdsSetup&protocolVersion=" +
                adRequestObject.protocolVersion +
                "&componentVersion=Obleno_Android_VAST_" + VERSION.replace(" ", "_").split("-")[0]);
        if (adRequestObject.zoneId != null && !adRequestObject.zoneId.equals("")) {
            requestUrl = requestUrl.concat("&zoneId=" + adRequestObject.zoneId + "&");
        }
        // Each parameter ends with "&" so the next one can follow. For zoneId 12 and alias x the
        // query gains "&zoneId=12&zone_alias=x&". Without a zoneId, the separator after
        // componentVersion is added here, giving "&zone_alias=x&".
        if (adRequestObject.zone_alias != null && !adRequestObject.zone_alias.equals("")) {
            if (adRequestObject.zoneId == null || adRequestObject.zoneId.equals("")) {
                requestUrl = requestUrl.concat("&");
            }
            requestUrl = requestUrl.concat("zone_alias=" + adRequestObject.zone_alias + "&");
        }
        if (!adRequestObject.companionZones.equals("")) {
            requestUrl = requestUrl.concat("companionZones=" + adRequestObject.companionZones + "&");
        }
        // Only referrer and tagsArray are URL-encoded; the other values are inserted as given.
        requestUrl = requestUrl.concat("referer=" + Uri.encode(adRequestObject.referrer) + "&");
        if (!adRequestObject.tagsArray.equals("")) {
            requestUrl = requestUrl.concat("tagsArray=" + Uri.encode(adRequestObject.tagsArray) + "&");
        }

        // Getting the session id also writes SharedPreferences, so building any URL updates the
        // stored session time.
        requestUrl = requestUrl.concat("sessionId=" + getSessionId(context) + "&");

        // Current milliseconds plus a random 0–99 suffix, so successive URLs differ.
        requestUrl = requestUrl.concat("cb=" + System.currentTimeMillis() + "." + new Random().nextInt(100));

        // The SDK-decorated form is the URL that gets logged and loaded.
        requestUrl = OblenoSDK.decorateURL(requestUrl);

        Awp.info(Phantom.VERSION + " ad Request requestUrl=" + requestUrl);
        return requestAd(requestUrl, adRequestObject.timeout);
    }

    /**
     * Each call makes a candidate id from milliseconds and a random 0–999 suffix. The first call
     * after construction stores that candidate as the session, and later calls reuse the stored id
     * and refresh its timestamp. diff is only logged, so elapsed time never forces a new session
     * here.
     */
    private String getSessionId(Context context) {


        SharedPreferences settingsSesId;
        SharedPreferences settingsSesTime;

        _sessionId = System.currentTimeMillis() + "." + new Random().nextInt(1000);
        // Two separate private preference files hold the id and its timestamp, each under a key
        // equal to its file name.
        settingsSesId = context.getSharedPreferences("OblenoSessionId", 0);
        settingsSesTime = context.getSharedPreferences("OblenoTimeId", 0);

        long _sessionTime = settingsSesTime.getLong("OblenoTimeId", System.currentTimeMillis());
        long diff = System.currentTimeMillis() - _sessionTime;
        Awp.debug("_sessionTime=" + _sessionTime);
        Awp.debug("System.currentTimeMillis()=" + System.currentTimeMillis());
        Awp.debug("diff=" + diff);
        if (!appStarted) {
            Awp.debug("_sessionId generate new vaue");
            SharedPreferences.Editor editor = settingsSesId.edit();
            editor.remove("OblenoSessionId");
            editor.commit();
            editor.putString("OblenoSessionId", _sessionId);
            editor.commit();

            SharedPreferences.Editor editorTime = settingsSesTime.edit();
            editorTime.remove("OblenoTimeId");
            editorTime.commit();
            editorTime.putLong("OblenoTimeId", System.currentTimeMillis());
            editorTime.commit();
            appStarted = true;
        } else {
            Awp.debug("_sessionId read last value");
            // The candidate is the default, so equality means nothing was stored, and the else
            // branch then stores the candidate as the session.
            String _newSessionId = settingsSesId.getString("OblenoSessionId", _sessionId);
            if (!_newSessionId.equals(_sessionId)) {
                _sessionId = _newSessionId;
                Awp.debug("we use the last sessionId:" + _sessionId);
                long actualTime = System.currentTimeMillis();
                Awp.debug("we update the currentTimeMillis:" + actualTime);
                SharedPreferences.Editor editorTime = settingsSesTime.edit();
                editorTime.remove("OblenoTimeId");
                editorTime.commit();
                editorTime.putLong("OblenoTimeId", actualTime);
                editorTime.commit();
            } else {

                Awp.debug("_sessionId write new vaue");
                SharedPreferences.Editor editor = settingsSesId.edit();
                editor.remove("OblenoSessionId");
                editor.commit();
                editor.putString("OblenoSessionId", _sessionId);
                editor.commit();

                SharedPreferences.Editor editorTime = settingsSesTime.edit();
                editorTime.remove("OblenoTimeId");
                editorTime.commit();
                editorTime.putLong("OblenoTimeId", System.currentTimeMillis());
                editorTime.commit();

            }
        }

        return _sessionId;
    }

    /**
     * Synchronized, so only one worker at a time runs this method over the shared adr, adMatch and
     * responseArray fields. It returns whatever responseArray holds when load returns: the
     * listener's list if adRequestCompleted has run by then, otherwise null.
     */
    private synchronized ArrayList<AdResponse> requestAd(String adRequestUrl, int timeOut)
    {
        Awp.info("request ad url=" + adRequestUrl);
        // Cleared first, so an earlier request's list is not returned when no callback fills it.
        responseArray = null;

        AdRequestListenerInterface listener = new AdRequestListenerInterface() {
            @Override
            public void adRequestCompleted() {
                // Any path that finds no ad settings leaves responseArray null, which callers
                // treat as no response.
                responseArray = null;
				/*
				 * Is there response for our request?
				 */
                if (adr.getAdInfo() != null) {
                    if (adr.getAdInfo().ad_settings(adMatch) != null) {

                        int adsLength = adr.getAdInfo().ad_settings(adMatch).size();
                        if (adsLength > 0) {
                            responseArray = new ArrayList<AdResponse>();
                            // Each ad setting becomes one AdResponse, in the order ad_settings
                            // returns them.
                            for (int i = 0; i < adsLength; i++) {
                                AdResponse responseItem = new AdResponse();

                                Awp.error("adResponseCompleted() length: " + adsLength);
                                responseItem.mediaFile = adr.getAdInfo().ad_settings(adMatch).get(i).linearCreativeInfo.mediaFile;
                                responseItem.duration = adr.getAdInfo().ad_settings(adMatch).get(i).linearCreativeInfo.duration;
                                responseItem.clickThru = "";
                                // Only the first click-through URL is kept; with none, clickThru
                                // stays the empty string.
                                if (adr.getAdInfo().ad_settings(adMatch).get(i).linearCreativeInfo.clickThrough.size() > 0)
                                    responseItem.clickThru = adr.getAdInfo().ad_settings(adMatch).get(i).linearCreativeInfo.clickThrough.get(0);

                                responseItem.context = adr.getAdInfo().ad_settings(adMatch).get(i).context;

                                TrackingInfo trackingInfo = new TrackingInfo();

                                //init the trackingInfo class
                                trackingInfo.clickThroughDestination = responseItem.clickThru;
                                trackingInfo.clickTracking = adr.getAdInfo().ad_settings(adMatch).get(i).linearCreativeInfo.clickTrackings;
                                trackingInfo.customClicks = adr.getAdInfo().ad_settings(adMatch).get(i).linearCreativeInfo.customClicks;
                                // Error URLs are set to an empty list rather than left unset.
                                trackingInfo.errors = new ArrayList<>(); //Phantom DONT have error url
                                trackingInfo.eTagImpressions = adr.getAdInfo().ad_settings(adMatch).get(i).etag_impressions;
                                trackingInfo.impressions = adr.getAdInfo().ad_settings(adMatch).get(i).impressions;
                                trackingInfo.trackingEvents = adr.getAdInfo().ad_settings(adMatch).get(i).linearCreativeInfo.trackingEvents;
                                //log the impression tracking urls
                                Awp.d("The impression tracking url ="+trackingInfo.impressions);
                                //init the tracker Object
                                EventTracker et = new EventTracker(trackingInfo);
                                //add the tracker object to the azdReponse Object
                                responseItem.eventTracker = et;
                                //add all the responseItem object
                                responseArray.add(responseItem);
                            }
                        }
                        else {
                            //NO CREATIVE FOUND
                        }
                    }
                    else
                    {
                        //NO CREATIVE FOUND
                    }
                }
                else
                {
                    //NO CREATIVE FOUND
                }
            }
            @Override
            public void adRequestError()
            {
                responseArray = null;
            }

        };

        adMatch = new AdMatch();
        adMatch.protocol = new ArrayList<String>();
        adMatch.protocol.add("http://");

        adr = new AdRequest();
        // The timeout is set through a static field, so all AdRequest instances share it.
        AdRequest.timeout = timeOut;
        // The listener is attached before load, so completion callbacks reach it.
        adr.setListener(listener);
        adr.load(adRequestUrl);

        return responseArray;
    }

    /**
     * Returns the best last-known fix as a map with the keys latitude and longitude. It returns
     * null when the location service is missing, when no provider has a fix, or when the lookup
     * throws SecurityException or IllegalArgumentException.
     */
    private HashMap<String, Double> getLocation(Context context)
    {

        LocationManager mgr = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
        Awp.debug("LocationManager=" + mgr);
        if (mgr != null) {
            Location location = null;
            try {
                location = getLastKnownLocation(mgr);
            } catch (SecurityException e) {
                Awp.error("SecurityException");
                return null;
            } catch (IllegalArgumentException e) {
                Awp.error("IllegalArgumentException");
                return null;
            }
            Awp.debug("location=" + location);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                HashMap<String, Double> ret = new HashMap<String, Double>();
                ret.put("latitude", latitude);
                ret.put("longitude", longitude);
                return ret;
            }
        }
        return null;
    }

    /**
     * Among the enabled providers' cached fixes, keeps the one with the smallest accuracy radius,
     * so 12 m beats 40 m. Providers without a cached fix are skipped, null comes back if none has
     * one, and no new fix is requested.
     */
    private Location getLastKnownLocation(LocationManager mgr)
    {
        List<String> providers = mgr.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mgr.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null
                    || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Records the proxy in Constants and also sets the process-wide http.proxyHost and
     * http.proxyPort system properties, so plain HTTP connections beyond ad requests pick it up.
     */
    public void setProxy(String proxy, int port)
    {
        Constants.proxyIp = proxy;
        Constants.proxyPort = port;
        proxySettings(proxy, Integer.toString(port));
    }

    private void proxySettings(String proxy, String port){
        System.setProperty("http.proxyHost", proxy);
        System.setProperty("http.proxyPort", port);
    }

}
