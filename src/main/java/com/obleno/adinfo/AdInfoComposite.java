/*
 * Groups several AdInfo children and, for a VAST wrapper, holds the wrapper's own ad so its data
 * can be merged into every setting its children produce. load either fetches the wrapper URL
 * through an AdRequest that reports back here, or starts the loads of the composite children.
 * adRequestCompleted is the single completion point: it adds the fetched AdInfo as a child, or for
 * a plain group waits until every composite child is complete, and then notifies its own listener.
 * ad_settings walks the children, merges wrapper data into each result, and caches the list.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.adrequest.AdRequest;
import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vo.AdSettings;
import com.obleno.adinfo.vo.LinearCreativeInfo;
import com.obleno.adinfo.vo.NonLinearCreativeInfo;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdInfoComposite extends AdInfo implements AdRequestListenerInterface 
{
    protected ArrayList<AdInfo> children;

	public AdRequest adRequest;
    public String wrapperUrl;
    public String errorUrl;
    private int _vastType = 0;
	protected Ad _ad;
	private ArrayList _adSettings;

	private AdRequestListenerInterface _listener;
    
    public AdInfoComposite()
    {
        this.children = new ArrayList<AdInfo>();
        this.type = AdInfoConstants.COMPOSITE_TYPE;
    }

   
    /**
     * Turns this composite into a wrapper node: load then fetches wrapperUrl instead of loading
     * children, and the non-null _ad switches ad_settings to merging.
     */
    protected void createAdRequest(Ad ad)
    {
    	_ad = ad;
    	wrapperUrl = ad.getWrapperUrl();
    	errorUrl = ad.getErrorUrl();
        adRequest = new AdRequest();
        adRequest.setListener(this);
    }
  
    /**
     * 
     * @param listener 
     */
	public void setListener(AdRequestListenerInterface listener)
	{
		_listener = listener;
	}
    
    /**
     * @return The ad_settings
     */
    public ArrayList<AdSettings> ad_settings(AdMatch adMatch)
    {
        // The list is built on the first call only; later calls return the cached list unchanged,
        // whatever adMatch they pass.
        if (_adSettings == null)
        {
        	_adSettings = new ArrayList<AdSettings>();
        	
            Iterator it = children.iterator();
            while (it.hasNext())
            {
                // Each child must return a non-null list, since iterator() is called on the result
                // directly; the base AdInfo.ad_settings returns null.
                Iterator it1 = ((AdInfo) it.next()).ad_settings(adMatch).iterator();
                while (it1.hasNext())
                {
                	// With a wrapper ad, every child setting is replaced by a merged copy; without
                	// one, the child's settings pass through as they are.
                	if (_ad != null)
                		_adSettings.add(mergeToAdSettings((AdSettings)(it1.next()), adMatch));
                	else
                		_adSettings.add(((AdSettings)(it1.next())));
                }
            }
        }

        return _adSettings;
    }

    /**
     * Initiate the request: the own wrapper request if there is one, otherwise the requests of the composite children
     */
   
    public void load()
    {
        Awp.error("AdInfoComposite load111");
        if (adRequest != null)
        {
            Awp.debug("have adRequest wrapperUrl=" + this.wrapperUrl);
            adRequest.load(this.wrapperUrl);
        }
        else
        {
        	Awp.error("before multiple111");

            Awp.debug("multiple children length=" + this.children.size());
            // Only composite children are loaded here. Each must already have an adRequest, and
            // this composite becomes its listener, so each completion calls back into
            // adRequestCompleted below.
            for(int i=0; i<this.children.size(); i++)
            {
               	if(this.children.get(i) instanceof AdInfoComposite)
            	{
            		Awp.error("AdInfoComposite");

            		AdInfoComposite aic = ((AdInfoComposite)this.children.get(i));
            		aic.setListener(this);
                	aic.adRequest.load(aic.wrapperUrl);
            	}
            }
            adRequestCompleted();
        }
    }
    
    
    public void adRequestError()
    {
    	if (_listener != null)
    		_listener.adRequestError();
    }


	public void adRequestCompleted()
    {
		Awp.error("adRequestCompleted111");
		
		// With no request of its own this is a plain group: it is complete only once every
		// composite child is complete, and each child's completion re-runs this check; leaf
		// children are not waited for.
		if (adRequest == null)
        {
			Awp.error("adrequest null");
			boolean notYetComplete = false;
            for (int i=0;i<this.children.size();i++)
            {
            	if (this.children.get(i) instanceof AdInfoComposite)
            	{
            		AdInfoComposite comp = (AdInfoComposite)this.children.get(i);
            		if (!comp.complete)
            		{
            			notYetComplete = true;
            			break;
            		}
            	}
            }
            if (!notYetComplete)
            {
                complete = true;
        		// Unlike the other branch, this call has no null check, so a listener must be set
        		// before load reaches this point.
        		_listener.adRequestCompleted();
            	
            }
        }	
		else
        {
			Awp.error("adRequest exists");

			add(adRequest.getAdInfo());
            this.complete = true;
       		if (_listener != null)
       			_listener.adRequestCompleted();
        }
        return;
    }

    
    public void add(AdInfo  i)
    {
        if (i != null)
             children.add(i);
    }
    
    private AdSettings mergeToAdSettings(AdSettings childAdSettings, AdMatch adMatch)
    {
    	ArrayList al;
    	AdSettings adSettings = new AdSettings();
    	// Wrapper impressions come first, then the child's; ad systems are in the reverse order,
    	// the child's followed by the wrapper's own AdSystem, which may be null.
    	adSettings.impressions = Util.safeConcat(_ad.getImpressions(), childAdSettings.impressions);
    	adSettings.etag_impressions = Util.safeConcat(_ad.getExternal_tag_impressions(), childAdSettings.etag_impressions);
		al = new ArrayList();
    	al.add(_ad.getAdSystem());
    	adSettings.adSystems = Util.safeConcat(childAdSettings.adSystems, al);
    	if (_ad.getExtensions() != null)
    		adSettings.extensions = childAdSettings.extensions + _ad.getExtensions().toString();
    	else adSettings.extensions = childAdSettings.extensions;
    	// Merge errors
    	if (_ad.getErrors() != null)
    	{
			// Each wrapper error tracker's trackCounter grows by the first child error's counter,
			// or by 1 when the child is an empty leaf or has no errors; for example, a wrapper
			// counter of 1 and a child counter of 2 give 3. The wrapper's own trackers are
			// changed, so each merged child setting adds again.
			for (int i = 0; i < _ad.getErrors().size(); i ++)
			{
    			if (!childAdSettings.leafType.equalsIgnoreCase("empty") && childAdSettings.errors.size() > 0)
    			{
					_ad.getErrors().get(i).trackCounter = _ad.getErrors().get(i).trackCounter + ((Tracker)childAdSettings.errors.get(0)).trackCounter;
    			}
    			else _ad.getErrors().get(i).trackCounter = _ad.getErrors().get(i).trackCounter + 1;
			}
			adSettings.errors = new ArrayList<Tracker>(childAdSettings.errors);
			adSettings.errors.addAll(_ad.getErrors());
    	}
    	else adSettings.errors = childAdSettings.errors;

		LinearCreativeInfo adLinearCreativeInfo = _ad.getLinearCreativeInfo(adMatch);
    	// The child's linear info lists are extended in place with the wrapper's click and
    	// tracking entries, so the child object returned below carries the merged data.
    	if (childAdSettings.linearCreativeInfo != null && adLinearCreativeInfo != null)
    	{
    		// merge linear creative
    		childAdSettings.linearCreativeInfo.clickThrough.addAll(adLinearCreativeInfo.clickThrough);
    		childAdSettings.linearCreativeInfo.clickTrackings.addAll(adLinearCreativeInfo.clickTrackings);
    		childAdSettings.linearCreativeInfo.customClicks.addAll(adLinearCreativeInfo.customClicks);
    		childAdSettings.linearCreativeInfo.trackingEvents = this.mergeTrackingEvents(adLinearCreativeInfo.trackingEvents, childAdSettings.linearCreativeInfo.trackingEvents);

    	}
    	// merge NonLinear creative info here; for NonLinear ads without resource only the tracking events are merged
    	ArrayList<NonLinearCreativeInfo> adNonLinearCreativeInfos = _ad.getNonLinearCreativeInfos(adMatch);
    	if (adNonLinearCreativeInfos != null)
    	{
    		Iterator itSettingsNonLinearInfos = adNonLinearCreativeInfos.iterator();
    			while (itSettingsNonLinearInfos.hasNext())
    			{
    				NonLinearCreativeInfo nonLinearInfo = ((NonLinearCreativeInfo)itSettingsNonLinearInfos.next());
    				// A wrapper non-linear without a resource only adds its tracking events to
    				// every child non-linear; one with a resource is appended as a creative of its
    				// own.
    				if (nonLinearInfo.resource == null)
    				{
    					if (childAdSettings.nonLinearCreativeInfos != null)
	    	    		{
							Iterator iter = childAdSettings.nonLinearCreativeInfos.iterator();
							while (iter.hasNext())
	    		    		{
	    		    			NonLinearCreativeInfo nl = (NonLinearCreativeInfo)iter.next();
	    		    			nl.trackingEvents = this.mergeTrackingEvents(nonLinearInfo.trackingEvents, nl.trackingEvents);
	    		    		}
	    	    		}
    				}
    				else
    				{
    					if (childAdSettings.nonLinearCreativeInfos == null)
    						childAdSettings.nonLinearCreativeInfos = new ArrayList<NonLinearCreativeInfo>();
    					childAdSettings.nonLinearCreativeInfos.add(nonLinearInfo);
    				}
    			}
    	}
    	
    	adSettings.linearCreativeInfo = childAdSettings.linearCreativeInfo;
    	adSettings.nonLinearCreativeInfos = childAdSettings.nonLinearCreativeInfos;

    	adSettings.context = childAdSettings.context;
    	adSettings.protocol = childAdSettings.protocol;
    	// The child's duration wins when it is positive; otherwise the wrapper ad's value is used,
    	// which is -1 unless overridden.
    	if (childAdSettings.maxNonLinearDuration > 0)
        {
        	adSettings.maxNonLinearDuration = childAdSettings.maxNonLinearDuration;
        }
    	else
    		adSettings.maxNonLinearDuration = _ad.getMaxNonLinearDuration();

    	// take the leaf type from child
    	adSettings.leafType = childAdSettings.leafType;
    	adSettings.alentyData = childAdSettings.alentyData;
    	return adSettings;
    }

	/**
	 * Merges two event maps keyed by event name. For a key in both, the child's trackers are
	 * appended to the wrapper's list in place; keys on only one side are copied. For example,
	 * wrapper {start:[A]} and child {start:[B], complete:[C]} give {start:[A,B], complete:[C]}.
	 * Both maps must be non-null.
	 */
	private HashMap<String,Object> mergeTrackingEvents(HashMap<String,Object> adTrackingEvents, HashMap<String,Object> adSettingsTrackingEvents)
	{
		HashMap<String,Object> mergedTrackingEvents = new HashMap<String,Object>();
    	Map.Entry mEntry = null;
	    Iterator iter = adTrackingEvents.entrySet().iterator();
	    while(iter.hasNext()){
	        mEntry = (Map.Entry)iter.next();
	        if (adSettingsTrackingEvents.get(mEntry.getKey())!=null)
	        {
	        	((ArrayList<Tracker>)mEntry.getValue()).addAll((ArrayList<Tracker>)adSettingsTrackingEvents.get(mEntry.getKey()));
	        	mergedTrackingEvents.put(((String)mEntry.getKey()),mEntry.getValue());
	        }
	        else mergedTrackingEvents.put(((String)mEntry.getKey()),adTrackingEvents.get(mEntry.getKey()));
	    }
	    iter = adSettingsTrackingEvents.entrySet().iterator();
	    while(iter.hasNext()){
	        mEntry = (Map.Entry)iter.next();
	        if (mergedTrackingEvents.get(mEntry.getKey())==null)
	        	mergedTrackingEvents.put(((String)mEntry.getKey()),adSettingsTrackingEvents.get(mEntry.getKey()));
	    }
		return mergedTrackingEvents;
	}
}
