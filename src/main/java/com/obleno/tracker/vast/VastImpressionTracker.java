/*
 * A Tracker for one VAST impression, built from its URL and id.
 */
package com.obleno.tracker.vast;

import com.obleno.tracker.Tracker;

public class VastImpressionTracker extends Tracker
{
	public VastImpressionTracker(String trackUrl, String trackId)
	{
		super(trackUrl, trackId);
	}
}
