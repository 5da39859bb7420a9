/*
 * One returned ad's media, duration, click-through and context, plus the EventTracker that Phantom
 * sets directly from the same package.
 */
package com.obleno.phantom;

import com.obleno.adinfo.vo.MediaFile;
import com.obleno.tracker.EventTracker;

public class AdResponse
{
    public MediaFile mediaFile;
    public int duration;
    public String clickThru ;
    public String context ;
    protected EventTracker eventTracker;

    public EventTracker getEventTracker()
    {
        return eventTracker;
    }
}
