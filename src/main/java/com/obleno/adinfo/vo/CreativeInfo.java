/*
 * Shared fields for a parsed creative: linear flag, validity, identifiers, duration, tracking
 * events map, click trackers, click-through URLs and ad parameters.
 */
package com.obleno.adinfo.vo;

import com.obleno.tracker.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class CreativeInfo
{
	public boolean isLinear;
	public boolean valid;
	public String visitorCookie;
	public String sessionId;	
	public String AdID;
	public String zone;
	
	public int duration;
	
	public HashMap<String, Object> trackingEvents;		
	public ArrayList<Tracker> customClicks;
	public ArrayList<Tracker> clickTrackings;
	public ArrayList<String> clickThrough;
	
	public String adParameters;
	
}
