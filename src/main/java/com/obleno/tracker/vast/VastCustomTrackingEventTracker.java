/*
 * A Tracker for one VAST custom tracking event, built from its URL and id.
 */
package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

public class VastCustomTrackingEventTracker extends Tracker
{
	public VastCustomTrackingEventTracker(String trackUrl, String trackId)
	{
		super(trackUrl, trackId);
	}
}
