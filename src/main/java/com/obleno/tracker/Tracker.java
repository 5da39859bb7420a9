/*
 * Holds one tracking URL and fires it as an HTTP request for an ad event. execute fills reporting
 * placeholders through decorateReportingURL for report and custom-click events, then general ones
 * through Util.replaceSpecialParameters. It then opens an HttpURLConnection with the configured
 * read timeout, reads only the response code and disconnects. Failures are logged, not thrown.
 */
package com.obleno.tracker;

import com.obleno.Constants;
import com.obleno.debug.Awp;
import com.obleno.utils.Util;
import com.obleno.videocomponent.valueobject.PlayerInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class Tracker
{

	protected String url;
	protected String id;
	/**
	 * Holds the decorated URL from the latest execute call; url itself is never changed.
	 */
	private String _trackUrl;
	public int trackCounter = 0;
	
	public Tracker(String trackUrl, String trackId){
		// Trims the ends and strips every CR and LF, so a URL with embedded line breaks becomes
		// one line. trackUrl must be non-null or trim throws.
		this.url = trackUrl.trim().replaceAll("(\\r|\\n)", "");
        this.id = trackId;
		
		Awp.debug("new tracker "+this+": url=" + this.url+" id="+this.id);
	}

	public String getUrl()
	{
		return this.url;
	}
	public String getId()
	{
		return this.id;
	}
	
	/**
	 * Returns true whenever url is non-empty, even if the URL is malformed or the request fails;
	 * it returns false only for empty text.
	 */
	public boolean execute(AdEvent e, TrackingInfo trackingInfo){

		Awp.info(e.getType()+ " executing track event:base url="+url);

            
		if (Util.isNotEmptyText(url))
		{
            _trackUrl = url;

            // This is an identity comparison, so only events built with these exact constants
            // match.
            if (e.getType() == AdEvent.AD_REPORT || e.getType() == AdEvent.AD_CUSTOM_CLICK)
            {

                _trackUrl = decorateReportingURL(_trackUrl, e.getData());
            }
            _trackUrl = Util.replaceSpecialParameters(_trackUrl);

            Awp.debug("decorated url="+_trackUrl);
            // Create a URL
            URL target = null;
            try {
                target = new URL(_trackUrl);
            } catch (MalformedURLException e1) {
                Awp.error("MalformedURLException::"+e1.getMessage());
            }

            // Make a connection
            HttpURLConnection connection = null;
            if (target != null) {
                try {
                    connection = (HttpURLConnection) target.openConnection();
                    connection.setReadTimeout(Constants.REQUEST_TIMEOUT);
                    connection.setInstanceFollowRedirects(true);
                } catch (IOException e1) {
                    Awp.error("HttpURLConnection IOException::"+e1.getMessage());
                }
            }

            if (connection != null) {
                int response = 0;
                try {
                    // getResponseCode sends the request and waits for the status line; the body is
                    // never read.
                    response = connection.getResponseCode();
                    Awp.info("Response:" + response + " on:" + _trackUrl);

                } catch (IOException e2) {
                    Awp.error("IOException::response code=" + response + " url:" + _trackUrl + " error message:" + e2.getMessage());
                } finally {
                    // Runs whether or not a response arrived, releasing the connection.
                    connection.disconnect();
                }
            }

				return true;
		}

		return false;
			
	}
	
	
	/**
	 * Replaces [name] or {name} placeholders case-insensitively. Volume is PlayerInfo.volume times
	 * 100, truncated, so 0.755 gives 75. paused is always "true". With null state, displayTime
	 * becomes 0 and the deltatime, clickx and clicky placeholders stay in place. A negative
	 * deltaTime, x or y also leaves its placeholder untouched.
	 */
	private static String decorateReportingURL(String urlString, AdStateInfo adStateData)
	{
        String urlToReturn = "";
        Awp.info(urlString+"::"+adStateData);

        int volume = (int)(PlayerInfo.volume*100);
        long currentTime = new Date().getTime();
        int displayTime = 0;
        if(adStateData!=null)
        {
            displayTime = adStateData.getDisplayTime();
        }

        boolean pausedPlayer = true;
        urlToReturn = urlString;
        urlToReturn = urlToReturn.replaceAll("(?i:\\[volume\\]|\\{volume\\})", volume+"");
        urlToReturn = urlToReturn.replaceAll("(?i:\\[displayTime\\]|\\{displayTime\\})", displayTime+"");
        urlToReturn = urlToReturn.replaceAll("(?i:\\[paused\\]|\\{paused\\})", pausedPlayer+"");

        if(adStateData!=null)
        {
            if (adStateData.getDeltaTime() > -1)
                urlToReturn = urlToReturn.replaceAll("(?i:\\[deltatime\\]|\\{deltatime\\})", adStateData.getDeltaTime() + "");
        }
        if(adStateData!=null)
        {
            if (adStateData.x > -1)
                urlToReturn = urlToReturn.replaceAll("(?i:\\[clickx\\]|\\{clickx\\})", adStateData.x+"");
        }
        if(adStateData!=null)
        {
            if (adStateData.y > -1)
                urlToReturn = urlToReturn.replaceAll("(?i:\\[clicky\\]|\\{clicky\\})", adStateData.y+"");
        }

        return urlToReturn;

	}
}
