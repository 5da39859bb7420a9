/*
 * Holds the tracking configuration for one ad. It has fixed Tracker lists for impressions, clicks
 * and errors, plus trackingEvents, which EventTracker looks up by lowercase event name.
 */
package com.obleno.tracker;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class TrackingInfo
{
	public ArrayList<Tracker> impressions;
    public ArrayList<Tracker> eTagImpressions;
	/**
	 * Raw list whose elements executeOnCollection casts to Tracker.
	 */
	public ArrayList customClicks;
    public ArrayList<Tracker> clickTracking;
    public ArrayList<Tracker> errors;
	public String clickThroughDestination;
	public HashMap<String, Object> trackingEvents;
    public String viewKey;
	public String adId;
    public String zone;
}
