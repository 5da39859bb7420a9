/*
 * Holds mutable ad playback state carried as an event's payload. Tracker.decorateReportingURL
 * reads display time, delta time and the x/y click coordinates into URL placeholders, and
 * EventTracker reads volume and expanded.
 */
package com.obleno.tracker;

public class AdStateInfo
{

	private long _deltaTime;
	private int _displayTime;
	
	public void setDisplayTime(int value){ _displayTime = value;}
	public int getDisplayTime(){ return _displayTime;}
	
	private int _duration;
	public int getDuration(){ return _duration;}
	public void setDuration(int value){_duration = value;}
	
	private boolean _isLinear;
	public boolean getIsLinear(){return _isLinear;}
	public void setIsLinear(boolean value){ _isLinear = value;}
	
	
	public long getDeltaTime() { return _deltaTime;}
	public void setDeltaTime(long value) {_deltaTime = value;}
	
	public String changeReasonMessage;
	
	/**
	 * Click coordinates. A negative value leaves the matching clickx/clicky placeholder
	 * unreplaced, while the default 0 is substituted as 0.
	 */
	public int y;
	public int x;
	/**
	 * EventTracker.onVolumeChange treats 0 as mute and any other value as a possible unmute.
	 */
	public int volume;
	public int percentageShown;
	public String adUrl = "";
	public boolean playerHandles;
	public boolean expanded;
	
	/**
	 * Duration 0, linear, display time 0; deltaTime, x and y stay 0, so reporting URLs get 0
	 * unless a caller sets -1.
	 */
	public AdStateInfo()
	{
		this(0,true,0);
	}

    public AdStateInfo(int duration, boolean isLinear, int displayTime)
    {
        percentageShown = 0;
        _displayTime = displayTime;
        _duration = duration;
        _isLinear = isLinear;
    }


    public String toString()
    {
        return "AdStateInfo::[duration="+this.getDuration()+" percentageShown="+percentageShown+" displayTime="+this.getDisplayTime()+" deltaTime="+this.getDeltaTime()+" volume="+volume+" percentageShown="+percentageShown+" ]";
    }

}
