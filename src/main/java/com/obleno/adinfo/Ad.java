/*
 * Wraps one ad element of a VAST response and turns its parsed creatives into the value objects
 * the player uses. The constructor stores the element and derives AdID from its id attribute.
 * Later methods read _adXml directly, so it must be non-null for them. getLinearCreativeInfo and
 * getNonLinearCreativeInfos copy fields from the creative lists into info objects, while
 * getExtensions and getAdSystem read the element itself. The remaining getters are defaults that
 * log through Awp and return null, -1, an empty string or an empty list, so a subclass that
 * carries that data has to override them.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.filter.AdFilter;
import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vast.vast2.Vast2InLineAd;
import com.obleno.adinfo.vo.AdSystem;
import com.obleno.adinfo.vo.LinearCreativeInfo;
import com.obleno.adinfo.vo.NonLinearCreativeInfo;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;
import com.obleno.videocomponent.valueobject.PlayerInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is a superclass for any type of advertisement. 
 *
 */
public class Ad
{
	public String media;
	protected String AdID;

	/**
	 * The getters below cast without checking, so each entry of the linear list must be a
	 * LinearCreative and each entry of the non-linear list a NonLinearCreative.
	 */
	protected ArrayList<Creative> _linearCreatives = new ArrayList<Creative>();
	protected ArrayList<Creative> _nonLinearCreatives = new ArrayList<Creative>();
	protected ArrayList<Creative> _companionCreatives = new ArrayList<Creative>();
	/**
	 * This class never assigns _impressions, so getImpressions returns null unless a subclass sets
	 * it.
	 */
	protected ArrayList<Tracker> _impressions;
	
	protected String _context;
	protected String _viewKey;
	protected int _maxNonLinearDuration;
	protected HashMap<String, Object> _customTrackingEvents;
	protected ArrayList<Tracker> _errorTrackers;
	protected String _errorUrl;



    /**
     *XML item which holds the advertisement
     */
    protected Element _adXml;

    /**
     * Returns the Extension children of the first Extensions element found anywhere below the ad,
     * or null when there is none; mergeToAdSettings in AdInfoComposite tests for that null.
     */
    public NodeList getExtensions()
    {
        if (_adXml.getElementsByTagName("Extensions") != null  && _adXml.getElementsByTagName("Extensions").getLength() > 0)
        {
            return XmlUtil.getNodesXMLContent((Element) _adXml.getElementsByTagName("Extensions").item(0), "Extension", true);
        }
       
        return null;
    }

    /**
     * Used to return the linear creative info (if any), built from the first linear creative
     * @return The linear creative info
     */
    public LinearCreativeInfo getLinearCreativeInfo(AdMatch adMatch)
    {
        // Only the first linear creative is read and any further ones are ignored; an ad with no
        // linear creative gives null instead of an info object.
        if (_linearCreatives.size() > 0)
        {
            LinearCreativeInfo linearCreativeInfo = new LinearCreativeInfo();
            new AdFilter(adMatch);
            LinearCreative linearCreative = (LinearCreative) _linearCreatives.get(0);

                // A non-empty media file list wins and its first entry is taken; the single media
                // file is the fallback, and with neither, mediaFile stays unset.
                if (linearCreative.getMediaFiles() != null && linearCreative.getMediaFiles().size() > 0) //todo: select the media file based on hardware capabilities
                {
                	linearCreativeInfo.mediaFile = linearCreative.getMediaFiles().get(0);
                }
                else if (linearCreative.getMediaFile() != null) //todo: select the media file based on hardware capabilities
                {
                	linearCreativeInfo.mediaFile = linearCreative.getMediaFile();
                }
                linearCreativeInfo.adParameters = linearCreative.getAdParameters();
                linearCreativeInfo.clickThrough = linearCreative.getClickThrough();
                linearCreativeInfo.clickTrackings = linearCreative.getClickTrackings();
                linearCreativeInfo.customClicks = linearCreative.getCustomClicks();
                linearCreativeInfo.duration = linearCreative.getDuration();
                linearCreativeInfo.sessionId = linearCreative.getSessionId(); 
                linearCreativeInfo.trackingEvents = linearCreative.getTrackingEvents();
                linearCreativeInfo.visitorCookie = linearCreative.getVisitor_cookie();
                linearCreativeInfo.zone = linearCreative.getZone();
                // valid is true only when a media file was chosen and it has a source, so an ad
                // with a creative but no playable file is still returned, flagged invalid.
                linearCreativeInfo.valid = linearCreativeInfo.mediaFile!= null && linearCreativeInfo.mediaFile.source != null;
                linearCreativeInfo.AdID = linearCreative.AdID;
            return linearCreativeInfo;
        }
        return null;
    }

    /**
     * Used to return the non-linear creative infos (if any)
     * @return The non-linear creative infos      
     */
    public ArrayList<NonLinearCreativeInfo> getNonLinearCreativeInfos(AdMatch adMatch)
    {
        // Returns null rather than an empty list when there are no non-linear creatives, so
        // callers must check for null.
        if (_nonLinearCreatives.size() > 0)
        {
        	new AdFilter(adMatch);
        	ArrayList<Creative> nonLinearCreatives;
        		nonLinearCreatives = _nonLinearCreatives;

        		if (nonLinearCreatives.size() == 0)
        		{
        			int bestFitIndex = 0; 
        			int heightMatch = 100000; // smallest positive difference to a fifth of the player height
        			
                    if (this instanceof Vast2InLineAd)
                    {
                    	for (int i=0; i<_nonLinearCreatives.size(); i++)
                    	{
                    		//pick the smallest height, but still bigger than 1/5 of the player height
                            if ((((NonLinearCreative)_nonLinearCreatives.get(i)).getNonLinearMediaInfo().height - Math.round(PlayerInfo.height/5)) < heightMatch &&
                            		(((NonLinearCreative)_nonLinearCreatives.get(i)).getNonLinearMediaInfo().height - Math.round(PlayerInfo.height/5)) > 0)
                            {
                            	heightMatch = ((NonLinearCreative)_nonLinearCreatives.get(i)).getNonLinearMediaInfo().height - Math.round(PlayerInfo.height/5);
                            	bestFitIndex = i;
                            }       	          	
                    	}
                    }
                    
                    nonLinearCreatives = new ArrayList<Creative>();
                    nonLinearCreatives.add(_nonLinearCreatives.get(bestFitIndex));
        		}
        	ArrayList<NonLinearCreativeInfo> ninfos = new ArrayList<NonLinearCreativeInfo>();
        	// Builds one info per non-linear creative, in list order; trackingEvents comes from
        	// getCustomTrackingEvents, not from getTrackingEvents as in the linear case.
        	for(int i=0;i<nonLinearCreatives.size();i++){
        		NonLinearCreativeInfo nonLinearCreativeInfo = new NonLinearCreativeInfo();
        		nonLinearCreativeInfo.AdID =((NonLinearCreative) nonLinearCreatives.get(i)).AdID;
        		nonLinearCreativeInfo.adParameters = ((NonLinearCreative) nonLinearCreatives.get(i)).getAdParameters();
        		nonLinearCreativeInfo.clickThrough = ((NonLinearCreative) nonLinearCreatives.get(i)).getClickThrough();
        		nonLinearCreativeInfo.clickTrackings =((NonLinearCreative) nonLinearCreatives.get(i)).getClickTrackings();
        		nonLinearCreativeInfo.customClicks =((NonLinearCreative) nonLinearCreatives.get(i)).getCustomClicks();
        		nonLinearCreativeInfo.duration= ((NonLinearCreative) nonLinearCreatives.get(i)).getDuration();
        		nonLinearCreativeInfo.sessionId =((NonLinearCreative) nonLinearCreatives.get(i)).getSessionId();
        		nonLinearCreativeInfo.trackingEvents = ((NonLinearCreative) nonLinearCreatives.get(i)).getCustomTrackingEvents();
        		nonLinearCreativeInfo.visitorCookie = ((NonLinearCreative) nonLinearCreatives.get(i)).getVisitor_cookie();
        		nonLinearCreativeInfo.zone =  ((NonLinearCreative) nonLinearCreatives.get(i)).getZone();
        		nonLinearCreativeInfo.nonLinearMediaInfo =  ((NonLinearCreative) nonLinearCreatives.get(i)).getNonLinearMediaInfo();
        		nonLinearCreativeInfo.resource =((NonLinearCreative) nonLinearCreatives.get(i)).getResource();
        		nonLinearCreativeInfo.nonLinearType =((NonLinearCreative) nonLinearCreatives.get(i))._nonLinearType;
        		nonLinearCreativeInfo.nonLinearClickThrough =((NonLinearCreative) nonLinearCreatives.get(i)).getNonLinearClickThrough();
        		// valid needs both a resource and media info; AdInfoComposite treats entries
        		// without a resource as tracking-only and merges just their events into the
        		// child's creatives.
        		nonLinearCreativeInfo.valid = (((NonLinearCreative) nonLinearCreatives.get(i)).getResource() != null && ((NonLinearCreative) nonLinearCreatives.get(i)).getNonLinearMediaInfo() != null);
        		ninfos.add(nonLinearCreativeInfo);
        	}
        	return ninfos;
        }
        return null;
    }

    /**
     *
     * @param params 
     * @return The companion creatives array
     */
    public ArrayList<Creative> getCompanionCreatives(Object params)
    {
        // params is ignored and the field itself is returned, so changes the caller makes to the
        // list show up in this ad.
        return this._companionCreatives;
    }

    public ArrayList<Tracker> getExternal_tag_impressions()
    {
    	// This default for ads without external tag impressions logs and returns a fresh empty
    	// list, never null.
    	Awp.debugWithCaller("External tag impression requested from an ad (VAST) which is not implementing it");
    	return new ArrayList<Tracker>();
    }

    public ArrayList<Tracker> getImpressions()
    {
    	Awp.error("229 Override! impressions has to be present");
    	return _impressions;
    }

    public AdSystem getAdSystem()
    {
        // Reads the AdSystem text and the version attribute of the first AdSystem element; when
        // the text is null or fails Util.isNotEmptyText, it logs an error and returns null, which
        // mergeToAdSettings still adds to adSystems.
        String adSystem = XmlUtil.getNodeSimpleValue(_adXml, "AdSystem", true);
        if (adSystem != null && Util.isNotEmptyText(adSystem))
            return (new AdSystem(adSystem,(((Element) _adXml.getElementsByTagName("AdSystem").item(0)).getAttribute("version"))));
        else
        {
        	Awp.error("There is no AdSystem!");
        	return null;
        }

    }

    
    public int getMaxNonLinearDuration()
    {
    	// -1 serves as the sentinel: mergeToAdSettings falls back to this value only when the
    	// child's own maxNonLinearDuration is not positive.
    	Awp.error("252 Override! maxNonLinearDuration was requested from an ad which is not implementing it");
        return -1;
    }

    
    public ArrayList<Tracker> getErrors()
    {
    	// Unlike getExternal_tag_impressions, these defaults return null; mergeToAdSettings checks
    	// getErrors for null before looping over it.
    	Awp.error("259 Override!");
    	return null;
    }

    public String getErrorUrl(){ 
    	Awp.error("265 Override!");
    	return null;
    }

    public String getTitle()
    {
    	Awp.error("272 Override!");
    	return null;
    }


   public String getWrapperUrl()
   {
	   Awp.error("279 Override!");
       return null;
   }
   
   
   public String getContext()
   {
	   Awp.error("286 Override!");
       return "";
   }


   public String getSurvey()
   {
       Awp.error("293 Override!");
       return null;
   }

   public String getDescription()
   {
       Awp.error("300 Override!");
       return null;
   }

   public HashMap<String, Object> getCustomTrackingEvents()
   {
	   Awp.error("332 Override!");
       return null;
   }

    public Ad(Element adXml)
    {
    	String id = null;
       _adXml = adXml;
       if (_adXml != null)
       {
    	   // DOM getAttribute returns an empty string, not null, for a missing attribute, so an
    	   // absent id and an empty id both lead to the "-" placeholder; when adXml is null, AdID
    	   // stays null.
    	   id = _adXml.getAttribute("id");
       		if (id !=null && !(id.equals("")))
       		{
       			AdID = id;
       		}
       		else AdID = "-";
       }
       else
    	   Awp.error("adXml is null");
    }
}
