/*
 * Maps ad lifecycle events to lists of Tracker URLs held in a TrackingInfo and fires each one.
 * Every public handler is synchronized on the instance. Each handler picks a list either from a
 * fixed TrackingInfo field or by a lowercase key in trackingEvents, then passes it to
 * executeOnCollection. Impression, start, quartiles, midpoint, complete and close fire at most
 * once per instance through the tracked map, and the mute flag lets unmute fire only after a mute.
 */
package com.obleno.tracker;

import android.os.AsyncTask;
import android.os.Looper;

import com.obleno.debug.Awp;

import java.util.ArrayList;
import java.util.HashMap;

public class EventTracker
{


	/**
	 * Keys are handler names; true marks a once-only event as sent. Nothing here clears it, so
	 * each such event fires at most once over the instance's life.
	 */
	private HashMap<String, Boolean> tracked = new HashMap<String, Boolean>(); 

	public TrackingInfo _trackingInfo;
	/**
	 * Set by a zero-volume event and cleared by any nonzero one.
	 */
	private boolean _ismuted;//is muted
	
	public EventTracker(TrackingInfo trackingInfo)
	{
		_trackingInfo = trackingInfo;
	}

	
	/**
	 * A null collection gives size 0, so nothing runs. Raw elements are cast to Tracker, and null
	 * entries are skipped.
	 */
	@SuppressWarnings("rawtypes")
	private void executeOnCollection(final AdEvent e, ArrayList collection)
	{
		int size = collection != null ? collection.size() : 0;

		Awp.debug("tracking event:"+e.getType()+ " found "+size+" mathces");
		
		for(int i = 0; i<size;i++)
		{
			final Tracker tracker = (Tracker)collection.get(i);
			if (tracker != null)
			{
				// On the main looper each network request goes to AsyncTask.THREAD_POOL_EXECUTOR
				// because it blocks. On any other thread it runs inline, so the synchronized
				// caller holds the lock until every request finishes.
				Awp.debug("executing tracking event:" + e.getType());

				//Execute on a background thread
				if (Looper.myLooper() == Looper.getMainLooper()) {
					// Running on the UI thread, execute asynchronously
					AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
						@Override
						public void run() {
							tracker.execute(e, _trackingInfo);
						}
					});
				} else {
					// Running on a background thread, execute synchronously
					tracker.execute(e, _trackingInfo);
				}
			}
		}

	}

	/**
	 * Sends impressions, then eTagImpressions, then the trackingEvents "impression" entries, all
	 * in one guarded pass.
	 */
	public synchronized void trackImpression(AdEvent e)
	{

        // get returns null for an unseen key, hence the null check before equals.
        if(this.tracked.get("trackImpression")!=null && this.tracked.get("trackImpression").equals(true))
        {
            Awp.error("already tracked the impression");
            return;
        }

        // Marked before dispatch, so a repeat call returns even when the first found no URLs or
        // its requests failed.
        this.tracked.put("trackImpression",true);

        if(_trackingInfo.impressions.size()>0)
        {
            Awp.debug("track impressions, number of impression urls: " + _trackingInfo.impressions.size());

        }
        else
        {
            Awp.debug("track impressions, number of impression urls urls: " + 0);
        }

        executeOnCollection(e, _trackingInfo.impressions);

        // Only logging; executeOnCollection already treats a null list as empty.
        if(_trackingInfo.eTagImpressions!=null)
        {
            Awp.debug("track e tag impressions, number of e tag impression urls: " + _trackingInfo.eTagImpressions.size());
        }
        else
        {
            Awp.debug("track e tag impressions, number of e tag impression urls: " + 0);
        }
        executeOnCollection(e, _trackingInfo.eTagImpressions);

        ArrayList events = getTrackingEventArray("impression");
        executeOnCollection(e, events);
	}
    /**
     * Fires every clickTracking entry on every call; there is no once-only guard.
     */
    public synchronized void onClickTracking(AdEvent e)
    {
        Awp.info();
        executeOnCollection(e, _trackingInfo.clickTracking);
    }
	public synchronized void onCustomClick(AdEvent e)
    {
        Awp.info();
        executeOnCollection(e, _trackingInfo.customClicks);

        ArrayList events = getTrackingEventArray("customclick");
        executeOnCollection(e, events);
    }

    /**
     * Returns the list stored under eventName, or a new empty list when the map or the key is
     * missing. The stored Object is cast to ArrayList, so a value of another type throws
     * ClassCastException.
     */
    @SuppressWarnings("rawtypes")
    private synchronized ArrayList getTrackingEventArray(String eventName)
    {
        ArrayList<Tracker> trackingEvents = new ArrayList<Tracker>();

        if(_trackingInfo.trackingEvents!=null && _trackingInfo.trackingEvents.get(eventName)!=null){
            trackingEvents = (ArrayList) _trackingInfo.trackingEvents.get(eventName);
        } else {
            Awp.debug("No tracking events found! for: "+eventName);
        }
        return trackingEvents;
    }

    public synchronized void onCreativeView(AdEvent e)
    {
        ArrayList events = getTrackingEventArray("creativeview");
        executeOnCollection(e, events);
    }

	public synchronized void onVideoStart(AdEvent e)
	{
        Awp.info();

        if (this.tracked.get("onVideoStart") != null && this.tracked.get("onVideoStart").equals(true)) {
            Awp.error("already tracked the onVideoStart");
            return;
        }

        // Set before the lookup, so a missing "start" list still counts as tracked.
        this.tracked.put("onVideoStart", true);
        ArrayList events = getTrackingEventArray("start");
        executeOnCollection(e, events);
	}
	public synchronized void onClose(AdEvent e)
	{
        Awp.info();

        if(this.tracked.get("onClose")!=null && this.tracked.get("onClose").equals(true))
        {
            Awp.error("already tracked the onClose");
            return;
        }

        this.tracked.put("onClose", true);
        ArrayList events = getTrackingEventArray("close");
        executeOnCollection(e, events);
	}
	public synchronized void onVolumeChange(AdEvent e)
	{
        Awp.info();

        // getData() must be non-null here. Volume 0 sends "mute" every time, even when already
        // muted.
        if(e.getData().volume==0)
        {
            ArrayList events = getTrackingEventArray("mute");
            executeOnCollection(e, events);
            _ismuted = true;
        }
		else
		{
			// Example: volumes 0 then 70 send mute then unmute, while 70 then 90 sends nothing.
			if(_ismuted)
			{
				ArrayList events = getTrackingEventArray("unmute");
                executeOnCollection(e, events);
			}
			_ismuted = false;
		}
	}
	public synchronized void onAcceptInvitation(AdEvent e)
	{
        Awp.info();
        ArrayList events = getTrackingEventArray("acceptinvitation");
        executeOnCollection(e, events);
	}
	public synchronized void onPause(AdEvent e)
	{
        Awp.info();

        ArrayList events = getTrackingEventArray("pause");
        executeOnCollection(e, events);
	}
	public synchronized void onResume(AdEvent e)
	{
        Awp.info();

        ArrayList events = getTrackingEventArray("resume");
        executeOnCollection(e, events);
	}
    public synchronized void onExpandedChange(AdEvent e)
    {
        Awp.info();

        // true sends "expand", false sends "collapse", on every call with no guard.
        if(e.getData().expanded)
        {

            ArrayList events = getTrackingEventArray("expand");
            executeOnCollection(e, events);
        }
        else
        {
            ArrayList events = getTrackingEventArray("collapse");
            executeOnCollection(e, events);
        }
    }
	public synchronized void onVideoFirstQuartile(AdEvent e)
	{
        Awp.info();

        if(this.tracked.get("onVideoFirstQuartile")!=null && this.tracked.get("onVideoFirstQuartile").equals(true))
        {
            Awp.error("already tracked the onVideoFirstQuartile");
            return;
        }

        this.tracked.put("onVideoFirstQuartile", true);

        ArrayList events = getTrackingEventArray("firstquartile");
        executeOnCollection(e, events);
	}
	public synchronized void onVideoMidPoint(AdEvent e)
	{
        Awp.info();

        if(this.tracked.get("onVideoMidPoint")!=null && this.tracked.get("onVideoMidPoint").equals(true))
        {
            Awp.error("already tracked the onVideoMidPoint");
            return;
        }

        this.tracked.put("onVideoMidPoint", true);

        ArrayList events = getTrackingEventArray("midpoint");
        executeOnCollection(e, events);
	}
	public synchronized void onVideoThirdQuartile(AdEvent e)
	{
        Awp.info();

        if(this.tracked.get("onVideoThirdQuartile")!=null && this.tracked.get("onVideoThirdQuartile").equals(true))
        {
            Awp.error("already tracked the onVideoThirdQuartile");
            return;
        }

        this.tracked.put("onVideoThirdQuartile", true);

        ArrayList events = getTrackingEventArray("thirdquartile");
        executeOnCollection(e, events);
	}

	/**
	 * Reports use the "5seconds" key; Tracker fills reporting placeholders only when the type is
	 * the AD_REPORT constant.
	 */
	public synchronized void onAdReport(AdEvent e)
	{
        Awp.info();

        ArrayList events = getTrackingEventArray("5seconds");
        executeOnCollection(e, events);
	}
	public synchronized void onVideoComplete(AdEvent e)
	{
        Awp.info();

        if(this.tracked.get("onVideoComplete")!=null && this.tracked.get("onVideoComplete").equals(true))
        {
            Awp.error("already tracked the onVideoComplete");
            return;
        }

        this.tracked.put("onVideoComplete", true);

        ArrayList events = getTrackingEventArray("complete");
        executeOnCollection(e, events);
	}

	/**
	 * The errors list fires on every call; there is no once-only guard.
	 */
	public synchronized void onAdError(AdEvent e)
	{
        executeOnCollection(e, _trackingInfo.errors);
	}
}
