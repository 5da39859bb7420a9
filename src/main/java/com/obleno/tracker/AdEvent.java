/*
 * Carries one ad event as a type string plus an optional AdStateInfo payload. The type is normally
 * one of the string constants below. EventTracker's handlers read getData() for volume and
 * expanded state. Tracker compares the type by reference against AD_REPORT and AD_CUSTOM_CLICK to
 * decide whether to fill reporting placeholders, so those two events must be built with the
 * constants themselves.
 */
package com.obleno.tracker;

public class AdEvent
{
	private String _type;
	public String getType(){
		return _type;
	}
	
	private AdStateInfo _data;
	public AdStateInfo getData(){
		return _data;
	}

	

    public static final String AD_LOADED = "AdLoaded";
    public static final String AD_STARTED = "AdStarted";
    public static final String AD_STOPPED = "AdStopped";
    public static final String AD_LINEAR_CHANGE = "AdLinearChange";
    public static final String AD_REMAINING_TIME_CHANGE = "AdRemainingTimeChange";
    public static final String AD_VOLUME_CHANGE = "AdVolumeChange";


    public static final String AD_IMPRESSION = "AdImpression";
    public static final String AD_VIDEO_START = "AdVideoStart";
    public static final String AD_VIDEO_FIRST_QUARTILE = "AdVideoFirstQuartile";
    public static final String AD_VIDEO_MID_POINT = "AdVideoMidpoint";
    public static final String AD_VIDEO_THIRD_QUARTILE = "AdVideoThirdQuartile";
    public static final String AD_VIDEO_COMPLETE = "AdVideoComplete";
    public static final String AD_CLICKTHRU = "AdClickThru";

    public static final String AD_USER_CLOSE = "AdUserClose";
    public static final String AD_USER_ACCEPT_INVITATION = "AdUserAcceptInvitation";
    public static final String AD_USER_MINIMIZE = "AdUserMinimize";
    public static final String AD_EXPANDED_CHANGE = "AdExpandedChange";

    public static final String AD_PAUSED = "AdPaused";
    public static final String AD_PLAYING = "AdPlaying";
    public static final String AD_LOG = "AdLog";
    public static final String AD_ERROR = "AdError";

    /**
     * Events of this type and of AD_CUSTOM_CLICK get volume, display-time, delta-time and click
     * placeholders filled in Tracker.execute before the request is sent.
     */
    public static final String AD_REPORT = "AdReport";
    public static final String AD_CUSTOM_CLICK = "AdCustomClick";
    public static final String MOVE_AD = "MoveAd";
    public static final String AD_CLICKTRACKING = "AdClickTracking";
	

	
	/**
	 * Use this form for volume and expanded changes, because those handlers dereference getData()
	 * without a null check.
	 */
	public AdEvent(String type, AdStateInfo data)
	{
		_type = type;
        _data = data;
	}
    /**
     * Leaves data null, which suits events whose handlers never read the payload, such as pause or
     * resume.
     */
    public AdEvent(String type)
    {
        _type = type;
        _data = null;
    }

}
