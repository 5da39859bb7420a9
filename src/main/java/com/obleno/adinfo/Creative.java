/*
 * Base type for VAST creatives read from ad XML. It holds the click, tracking and ad fields, and
 * vast2factory builds the matching subclass from a creative type string. It also merges custom
 * tracking URLs from CustomTracking extensions into a tracking-event map. In this class the click,
 * tracking, cookie, zone, session and duration getters only log and return null or -1.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.vast.vast2.creative.Vast2Companion;
import com.obleno.adinfo.vast.vast2.creative.Vast2InlineLinear;
import com.obleno.adinfo.vast.vast2.creative.Vast2NonLinear;
import com.obleno.adinfo.vast.vast2.creative.Vast2WrapperLinear;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.tracker.vast.VastCustomTrackingEventTracker;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Creative {

	public String id = null;
	public String sequence = null;
	protected ArrayList<String> _clickThrough;
	protected ArrayList<Tracker> _clickTrackings;
	protected ArrayList<Tracker> _customClicks;
	protected HashMap<String, Object>_trackingEvents;
	protected Element _adXml;
	public String AdID;
	protected Element extensions;
	protected String _companionAdType;

	protected String _nonLinearType;
	protected int _duration;


	public ArrayList<String> getClickThrough()
	{
		Awp.error("82 Override");
		return null;
	}

	public void setClickThrough(ArrayList<String> clicks) {
		_clickThrough = clicks;
	}

	public ArrayList<Tracker> getClickTrackings() {
		Awp.error("88 Override");
		return null;
	}
	
	public void setClickTrackings(ArrayList<Tracker> clicks) {
		_clickTrackings = clicks;
	}

	public ArrayList<Tracker> getCustomClicks() {
		Awp.error("Custom clicks Override");
		return null;
	}
	
	public void setCustomClicks(ArrayList<Tracker> clicks) {
		_customClicks = clicks;
	}
	
	public HashMap<String, Object>  getTrackingEvents() {
		Awp.error("Tracking events Override");
		return null;
	}

	public void setTrackingEvents(HashMap<String, Object> trackings) {
		_trackingEvents = trackings;
	}

	public String getVisitor_cookie()
	{
		Awp.debugWithCaller("Non obleno creative vas asked for visitor cookie!");
		return null;
	}
	
	public String getZone()
	{
		Awp.debugWithCaller("Non obleno creative was asked for zone");
		return null;
	}
	
	public String getSessionId()
	{
		Awp.debugWithCaller("Non obleno creative was asked for sessionId");
		return null;
	}

	
	// in case a non-linear creative is missing this.
	public int getDuration() {
		// Returns -1 to mark that no duration is known.
		Awp.error("Non obleno non linear is checking for this");
		return -1;
	}
	
	public String getAdParameters()
	{
		// _adXml is never assigned in this class, so this reads the AdParameters node from
		// whatever XML a subclass stored there.
		return XmlUtil.getNodeSimpleValue(_adXml, "AdParameters");
	}

	/**
	 * Same as the five-argument form with isWrapper false, so a linear type here always yields an
	 * inline creative.
	 */
	public static Creative vast2factory(Element adXml, String creativeType, String adId, Element extensions)
	{
		return vast2factory(adXml, creativeType, adId, extensions, false);
	}
	
	/**
	 * Picks the subclass by a case-insensitive match on creativeType: "vast1linear" gives a
	 * wrapper or inline linear depending on isWrapper, "vast2nonLinear" a non-linear and
	 * "vast2companion" a companion. Any other string returns null, so callers must check the
	 * result, and creativeType must not be null since equalsIgnoreCase is called on it.
	 */
	public static Creative vast2factory(Element adXml, String creativeType, String adId, Element extensions, boolean isWrapper) {

		Creative creative = null;
		if (creativeType.equalsIgnoreCase("vast1linear")) {
			if (isWrapper)
				creative = new Vast2WrapperLinear(adXml, adId, extensions);
			else
				creative = new Vast2InlineLinear(adXml, adId, extensions);
			
		} else if (creativeType
				.equalsIgnoreCase("vast2nonLinear")) {
			creative = new Vast2NonLinear(adXml, adId, extensions);
		} else if (creativeType
				.equalsIgnoreCase("vast2companion")) {
			creative = new Vast2Companion(adXml, adId, extensions);
		}

		return creative;
	}


	/**
	 * Collects URLs from every CustomTracking extension into a map from the event attribute to a
	 * list of URL strings. getElementsByTagName searches all descendants, so TrackingEvents and
	 * Tracking elements are found at any depth. Returns null when there is no such extension, and
	 * an empty map when extensions exist but hold no Tracking elements.
	 */
	protected HashMap<String, Object> getCustomTrackingEvents()
	{
		Awp.info();
		HashMap<String, Object> events = null;
		ArrayList ext = XmlUtil.getExtensions(extensions, "CustomTracking");
		// The map is created only when an extension exists; otherwise the loop below has nothing
		// to visit, so events is never read while null.
		if (ext.size() > 0)
		{
			events = new HashMap<String, Object>();
		}
		
		Element customTrackingExtension;
		Iterator<Element> i = ext.iterator();
		while (i.hasNext())
		{
			customTrackingExtension =  i.next();
			NodeList nodeList_trackingEvents = customTrackingExtension.getElementsByTagName("TrackingEvents");
			
			if (nodeList_trackingEvents.getLength() > 0)
			{
				for (int k = 0; k < nodeList_trackingEvents.getLength(); k++)
				{
					Element trackingEvent = (Element)nodeList_trackingEvents.item(k);
					NodeList list = trackingEvent.getElementsByTagName("Tracking");
					for (int k2 = 0; k2 < list.getLength(); k2++)
					{
						// Groups by event name: two Tracking elements with event="start" end up as
						// one "start" key holding both URLs in document order.
						if (events.get(((Element)list.item(k2)).getAttribute("event")) == null)
						{
							events.put(((Element)list.item(k2)).getAttribute("event"), new ArrayList());
						}
						ArrayList<String> arr = (ArrayList<String>)events.get(((Element)list.item(k2)).getAttribute("event"));
						arr.add(XmlUtil.getCharacterDataFromElement((Element)list.item(k2)));
						Awp.debug("~custom event: "+((Element)list.item(k2)).getAttribute("event")+"->"+XmlUtil.getCharacterDataFromElement((Element)list.item(k2)));
					}						
				}
			}
		}
		if (events != null)
		{
			return events;
		}
		Awp.error("No Custom events for Custom Trackings");
		return null;
	}

	/**
	 * Merges the custom URLs into the given map in place and returns that same map, so
	 * trackingEvents must not be null. Each URL becomes a VastCustomTrackingEventTracker appended
	 * after any trackers already listed for that event, and events not yet present get a new list.
	 */
	protected HashMap<String, Object> addCustomTrackingEvents(HashMap<String, Object>trackingEvents)
	{
		HashMap<String, Object>customTrckEvents = getCustomTrackingEvents();
		Awp.debug("trackingEvents="+trackingEvents);
		Awp.debug("customTrckEvents="+customTrckEvents);
		if (customTrckEvents != null)
		{
			Iterator iter = customTrckEvents.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry mEntry = (Map.Entry) iter.next();
				String ce = (String)mEntry.getKey();

				if (trackingEvents.get(ce) == null)
				{
					trackingEvents.put(ce, new ArrayList());
				}
				ArrayList<Tracker> arr = (ArrayList<Tracker>)trackingEvents.get(ce);
				ArrayList customArr = (ArrayList)mEntry.getValue();

				for (int ci = 0; ci < customArr.size(); ci++)
				{
					String trackUrl = (String)customArr.get(ci);
					arr.add(new VastCustomTrackingEventTracker(trackUrl, null));
				}
				
			}
		}
		Awp.debug("trackingEvents size="+trackingEvents.size()+
				" trackingEvents="+trackingEvents);
		
		return trackingEvents;
	}

	public Element getAdXml()
	{
		return _adXml;
	}

}
