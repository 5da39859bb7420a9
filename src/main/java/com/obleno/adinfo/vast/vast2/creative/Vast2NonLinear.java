/*
 * Wraps one VAST 2 NonLinear element as a non-linear creative. The constructor keeps the first
 * resource found among StaticResource, IFrameResource and HTMLResource. It also reads AdID,
 * sequence and id from the element two levels above. Media attributes are read into a
 * NonLinearMediaInfo on first request and marked filled. Tracking events come from
 * Vast2Ad.getTrackingEvents plus the base class's custom events, and are cached after first use.
 */
package com.obleno.adinfo.vast.vast2.creative;

import com.obleno.adinfo.NonLinearCreative;
import com.obleno.adinfo.vast.vast2.Vast2Ad;
import com.obleno.adinfo.vo.NonLinearMediaInfo;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class Vast2NonLinear extends NonLinearCreative
{
	private String _resource;
	
	private NonLinearMediaInfo _nonLinearMediaInfo;	
	
	@Override
	public NonLinearMediaInfo getNonLinearMediaInfo()
	{
		if(this._nonLinearMediaInfo == null)
		{
			this._nonLinearMediaInfo = new NonLinearMediaInfo();
		}
		
		// For a StaticResource the constructor has already created this object with only
		// creativeType set and filled false. The remaining attributes are added here, and
		// creativeType is kept.
		if(!this._nonLinearMediaInfo.filled)
		{		
			this._nonLinearMediaInfo.apiFramework = XmlUtil.checkForAttribute(_adXml, "apiFramework");			
			this._nonLinearMediaInfo.width = XmlUtil.getInt(XmlUtil.checkForAttribute(_adXml, "width", true));
			this._nonLinearMediaInfo.height = XmlUtil.getInt(XmlUtil.checkForAttribute(_adXml, "height", true));
			// Only the exact text "false" turns these flags off; a missing attribute or any other
			// value leaves them true.
			this._nonLinearMediaInfo.maintainAspectRatio = !"false".equals(XmlUtil.checkForAttribute(_adXml, "maintainAspectRatio"));			
			this._nonLinearMediaInfo.scalable = !"false".equals(XmlUtil.checkForAttribute(_adXml, "scalable"));
			
			this._nonLinearMediaInfo.expandedHeight = XmlUtil.getInt(XmlUtil.checkForAttribute(_adXml, "expandedHeight"));
			this._nonLinearMediaInfo.expandedWidth = XmlUtil.getInt(XmlUtil.checkForAttribute(_adXml, "expandedWidth"));
			
			this._nonLinearMediaInfo.minSuggestedDuration = Util.toSeconds(XmlUtil.checkForAttribute(_adXml, "minSuggestedDuration"));
			this._nonLinearMediaInfo.id = XmlUtil.checkForAttribute(_adXml, "id");
						
			this._nonLinearMediaInfo.filled = true;
		}
		
		return this._nonLinearMediaInfo;	
	}
	
	@Override
	public String getResource()
	{
		return this._resource;
	}
	@Override
	public HashMap<String, Object> getTrackingEvents(){
		// Built and merged with custom events once, then the cached map is returned on every later
		// call.
		if(this._trackingEvents == null){
			this._trackingEvents = Vast2Ad.getTrackingEvents(_adXml);
			this._trackingEvents = super.addCustomTrackingEvents(this._trackingEvents);					
		}
		
		return this._trackingEvents;
	}
	@Override
	public String getNonLinearClickThrough()
	{
		// Read from the XML on every call rather than cached.
		return XmlUtil.getNodeSimpleValue(this._adXml, "NonLinearClickThrough");
	}
			
	/**
	 * Resource types are tried in the order StaticResource, IFrameResource, HTMLResource; the
	 * first one present sets _resource and _nonLinearType.
	 */
	public Vast2NonLinear(Element xml,String adId , Element exts)
	{
		this._adXml = xml;
		this.AdID = adId;
		extensions = exts;
		// For any node not named NonLinear the lookup is skipped, leaving _resource and
		// _nonLinearType unset.
		if (xml.getNodeName().equalsIgnoreCase("NonLinear"))
        {
			ArrayList<String> list = new ArrayList<String>();
			list.add("StaticResource");
			list.add("IFrameResource");
			list.add("HTMLResource");
			for (int i = 0 ; i < list.size() ; i ++)
	        {
				String typeChoice = list.get(i);
				this._resource = XmlUtil.getNodeSimpleValue(this._adXml, typeChoice);
				if (this._resource != null)
                {
					// The reference comparison holds because typeChoice is the same interned
					// literal that was added to the list above.
					if (typeChoice == "StaticResource")
	                {
						this._nonLinearMediaInfo = new NonLinearMediaInfo();
						// creativeType comes from the first StaticResource descendant of the
						// NonLinear element.
						this._nonLinearMediaInfo.creativeType = XmlUtil.checkForAttribute((Element)this._adXml.getElementsByTagName("StaticResource").item(0), "creativeType", true);
					}				
					this._nonLinearType = typeChoice;
					break;
				}
				
				
			}
		}
		
		// This overwrites the adId argument with the AdID attribute of the grandparent. The node
		// must have an Element grandparent or the cast fails.
		this.AdID = XmlUtil.checkForAttribute((Element)xml.getParentNode().getParentNode(), "AdID");
		this.sequence = XmlUtil.checkForAttribute((Element)xml.getParentNode().getParentNode(), "sequence");
		this.id = XmlUtil.checkForAttribute((Element)xml.getParentNode().getParentNode(), "id");
	}	
}
