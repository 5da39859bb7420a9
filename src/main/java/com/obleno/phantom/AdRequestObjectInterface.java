/*
 * A mutable request that the caller fills in before handing it over. companionZones and tagsArray
 * start as empty strings rather than null, and timeout starts at the shared request timeout.
 * toString lists every field for logging.
 */
package com.obleno.phantom;

import com.obleno.Constants;

/**
 * The ad request the app fills in and hands to Phantom.requestAd.
 */
public class AdRequestObjectInterface
{
    public String server;
    public String zoneId;
    public String zone_alias;
    public String referrer;
    public String protocolVersion;
    public String companionZones = "";
    public String tagsArray = "";
    /**
     * timeout in milliseconds
     */
    public int timeout = Constants.REQUEST_TIMEOUT;

    @Override
    public String toString()
    {
        return "AdRequestObject [ server=" + server + " zoneId=" + zoneId + " zone_alias=" + zone_alias +
                " referrer=" + referrer + " protocolVersion=" + protocolVersion + " companionZones=" + companionZones +
                " tagsArray=" + tagsArray + " timeout=" + timeout + "]";
    }
}
