/*
 * A Tracker for one VAST tracking event, built from its URL and id.
 */
package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

public class VastTrackingEventTracker extends Tracker
{
	public VastTrackingEventTracker(String trackUrl, String trackId)
	{
		super(trackUrl, trackId);
	}
}
