/*
 * Parses a VAST 2 ad element into impression trackers and creatives on top of the Ad base class.
 * The constructor walks the Creative elements under Creatives and sends Linear ones to
 * Creative.vast2factory and NonLinearAds ones to nonLinearFactory. Every other kind is only
 * logged. getImpressions builds trackers from the Impression nodes on first use and caches them in
 * _impressions. The static getTrackingEvents turns a TrackingEvents block into a map from
 * lowercased event name to a list of trackers, and Vast2NonLinear reuses it.
 */
package com.obleno.adinfo.vast.vast2;

import com.obleno.adinfo.Ad;
import com.obleno.adinfo.Creative;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.tracker.vast.VastImpressionTracker;
import com.obleno.tracker.vast.VastTrackingEventTracker;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Vast2Ad extends Ad
{
	@Override
	public ArrayList<Tracker> getImpressions()
	{	
	    Awp.info();
		// The list is built once and cached; later calls return the same list, even an empty one,
		// because an empty list is still non-null.
		if(this._impressions == null)
		{
			ArrayList impressionArray = new ArrayList<Tracker>();
			ArrayList impressionUrlArray = XmlUtil.getNodesSimpleContent(this._adXml, "Impression", true);
			
			if(impressionUrlArray != null && impressionUrlArray.size() > 0)
			{	
				String impressionUrl;
				for(int i=0 ; i<impressionUrlArray.size() ; i++)
				{
                    impressionUrl = (String) impressionUrlArray.get(i);
                    VastImpressionTracker vit = new VastImpressionTracker(impressionUrl, "");
                    impressionArray.add(vit);
				}
			}
			else
			{
                // With no Impression nodes an empty list is still cached, so this error is logged
                // only on the first call.
                Awp.error("There is no Impression!");
			}
			
			this._impressions = impressionArray;
		}
		
		return this._impressions;
	}
	
	/**
	 * Treats the ad as not being a wrapper.
	 */
	public Vast2Ad(Element xml)
	{
		this(xml,false);
	}	
	
	public Vast2Ad(Element xml, boolean isWrapper)
	{
		super(xml);
		
		Element creativesRootXML = XmlUtil.getNodeXMLContent(this._adXml, "Creatives", true);
		NodeList creativesList;
		Element creativeXml;
		if(creativesRootXML != null)
		{
			creativesList = XmlUtil.getNodesXMLContent(creativesRootXML, "Creative", true);
			for(int i=0 ; i<creativesList.getLength() ; i++)
			{
				creativeXml = (Element) creativesList.item(i);				
				
				String creativeType = XmlUtil.childNodeIs(creativeXml,true,"Linear", "NonLinearAds", "CompanionAds");	
				
				// Any type other than Linear or NonLinearAds lands in the final else, including
				// CompanionAds.
				if(creativeType.equalsIgnoreCase("Linear"))
				{
					Element linearCreativeXml = XmlUtil.getNodeXMLContent(creativeXml, "Linear");
					if(linearCreativeXml != null)
					{					   
                        // Only the first Extensions element anywhere under the ad is passed, or
                        // null when there is none; isWrapper is forwarded unchanged.
                        this._linearCreatives.add(Creative.vast2factory(linearCreativeXml,"vast1linear",this.AdID,(_adXml.getElementsByTagName("Extensions").getLength() > 0)?(Element) _adXml.getElementsByTagName("Extensions").item(0):null, isWrapper));
					}					
				}
				else if(creativeType.equalsIgnoreCase("NonLinearAds"))
				{		
					Element nonLinearAdsXml = XmlUtil.getNodeXMLContent(creativeXml, "NonLinearAds");
					if(nonLinearAdsXml != null)
					{				
						nonLinearFactory(nonLinearAdsXml);
					}
				}
				else
				{
                    Awp.error("This type of creative is not accepted: [" + creativeType + "]");
				}					
			}
		}
		else
		{
            Awp.error("There is no creative in the inline ad!");
		}
	}
	
	/**
	 * Only logs an error here; being protected, it is the hook a subclass can override to handle a
	 * NonLinearAds element.
	 */
	protected void nonLinearFactory(Element xml)
	{		
        Awp.error("133 Override");
	}
		
	private void companionFactory(Element xml,boolean isWrapper)
		{
		// getElementsByTagName matches Companion elements at any depth under xml, in document
		// order, and each one yields one companion creative.
		NodeList companions = xml.getElementsByTagName("Companion");
		if(companions.getLength() > 0)
		{
			for(int i=0;i < companions.getLength();i++)
			{
				Element companionAdXml = (Element)companions.item(i);
				this._companionCreatives.add(Creative.vast2factory(companionAdXml ,"vast2companion",this.AdID,(_adXml.getElementsByTagName("Extensions").getLength() > 0)?(Element) _adXml.getElementsByTagName("Extensions").item(0):null ));
			}
		}
	}
	/**
	 * Always returns a non-null map, empty when TrackingEvents or its Tracking children are
	 * missing.
	 */
	public static HashMap<String, Object> getTrackingEvents(Element xml)
	{
        Element trackingEventsXML = XmlUtil.getNodeXMLContent(xml, "TrackingEvents");
		HashMap<String, Object> trackingEventsToReturn = new HashMap<String, Object>();
		
		if(trackingEventsXML != null)
		{
            // getElementsByTagName matches Tracking elements at any depth, not just direct
            // children.
            NodeList trackings = trackingEventsXML.getElementsByTagName("Tracking"); 
			
			if(trackings.getLength() > 0)
			{
				Element tracking;
				String attr;
				for(int i=0 ; i<trackings.getLength() ; i++)
				{
                    tracking = (Element)trackings.item(i);					
					// A missing event attribute reads as an empty string under DOM and is rejected
					// below. Lowercasing merges names, so event="Start" and event="start" add to
					// the same "start" list.
					attr = tracking.getAttribute("event").toLowerCase();
					if(attr != null && !attr.isEmpty())
					{
					    // The list is created before the text is checked, so an event whose
					    // Tracking element has blank content still maps to an empty list.
					    if(trackingEventsToReturn.get(attr) == null)
						{
                            trackingEventsToReturn.put(attr, new ArrayList<Tracker>());							
						}
							
						if(Util.isNotEmptyText(XmlUtil.getCharacterDataFromElement(tracking)))
						{
                            VastTrackingEventTracker vx = new VastTrackingEventTracker(XmlUtil.getCharacterDataFromElement(tracking ),null);
                            ((ArrayList<Tracker>) trackingEventsToReturn.get(attr)).add(vx);
						}
					}
					else
					{
                        Awp.error(XmlUtil.ERROR_MUSTHAVE_THEATTR + "NodeName: Tracking -> attribute: event");
					}
				}					
			}
			else
			{
                Awp.info("No Tracking tag in the TrackingEvents! Empty dictionary will be provided.");
			}
		}
		else
		{
            Awp.info("No TrackingEvents tag! Empty dictionary will be provided.");
		}		
		
		return trackingEventsToReturn;
	}	
}
