package com.obleno.adinfo;

import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vast.vast2.Vast2AdInfoComposite;
import com.obleno.adinfo.vast.vast2.Vast2AdInfoLeaf;
import com.obleno.adinfo.vo.AdSettings;
import com.obleno.adinfo.vo.Protocol;
import com.obleno.debug.Awp;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is a base class which is used as an interface by the player. It allows leaf classes
 * (item contains one ad), such as {@link com.obleno.adinfo.vast.vast2.Vast2AdInfoLeaf},
 * and composite items that have multiple ads, such as {@link com.obleno.adinfo.vast.vast2.Vast2AdInfoComposite},
 * {@link com.obleno.adinfo.AdInfoComposite}.
 */
public class AdInfo implements AdRequestListenerInterface
{
	/**
	 * The AdInfo can be composite and AdInfoLeaf, this variable gives information to the user of the object
	 */
	public String type = "";
    /**
     * Set by AdInfoComposite once its requests finish; a parent composite reads it to decide
     * whether all its children are done.
     */
    protected boolean complete = false;
    
    
    /**
     * This function is used by the player to find out how many streams it should play
     * @return The ad_settings
     */
    public ArrayList<AdSettings> ad_settings(AdMatch adMatch)
    {
    	// AdInfoComposite.ad_settings iterates a child's result without a null check, so every
    	// child type must override this.
    	Awp.error("46 Override");
    	return null;
    }

    /**
     * The tag name is matched case-insensitively. "template" is checked first, so a tag containing
     * both words maps to VAST 1.1.
     */
    public static Protocol responseProtocol(Element xml)
    {
		if (xml.getTagName().toLowerCase().contains("template"))
		{
			return (new Protocol("VAST", "1.1"));
		}
		if (xml.getTagName().toLowerCase().contains("vast"))
		{
			return (new Protocol("VAST", "2.0"));
		}
		else
			return (new Protocol("OBLENO", AdInfoConstants.OBLENO_PROTOCOL));
    }

    /**
     * Returns null for non-VAST responses, for responses without an Ad tag, and for a single ad
     * whose version is not 2.0.
     */
    public static AdInfo factory(Element xml)
    {
    	AdInfo ad = null;
    	
    	Protocol protocol = responseProtocol(xml);
    	
    	if (protocol.getName().equalsIgnoreCase("VAST"))
    	{
            // implement also for vast1 and vast templates
        	// if more than one Ad tag is found, instantiate the composite
            int numberOfAds = xml.getElementsByTagName("Ad").getLength();
            Awp.debug("numberOfAds=" + numberOfAds);
            Element adXML;
            if (numberOfAds > 1)
            {
            	// With several ads the composite is always returned; it stays empty unless the
            	// version is 2.0.
            	AdInfoComposite ad_info_composite = new AdInfoComposite();
                if (protocol.getVersion().equals("2.0"))
                {
                	NodeList adsXML = xml.getElementsByTagName("Ad");
    				for (int i = 0; i < adsXML.getLength(); i ++)
    				{
    					adXML = (Element)adsXML.item(i);
    					// Anything other than "Wrapper" is treated as InLine.
    					if (XmlUtil.childNodeIs(adXML, true, "Wrapper", "InLine").equalsIgnoreCase("Wrapper"))
                        {
                			ad_info_composite.add(new Vast2AdInfoComposite(XmlUtil.getNodeXMLContent(adXML, "Wrapper", true)));
                        }
                        else
                        {   
                			ad_info_composite.add(new Vast2AdInfoLeaf(XmlUtil.getNodeXMLContent(adXML, "InLine", true)));
                        }
    				}
                }
            	return ad_info_composite;  
            }
            else
            {
            	if (numberOfAds > 0)
            	{
		            //if an ad tag exists, implement the rest
	                adXML = XmlUtil.getNodeXMLContent(xml, "Ad", true);
	                Awp.debug("adXML=" + adXML);
					if (protocol.getVersion().equals("2.0"))
			        {
						if (XmlUtil.childNodeIs(adXML, true, "Wrapper", "InLine").equalsIgnoreCase("Wrapper"))
			            {
			                Awp.debug("Wrapper ad");
			            	return(new Vast2AdInfoComposite(XmlUtil.getNodeXMLContent(adXML, "Wrapper", true)));
			            }
			            else
			            {
			            	Awp.debug("InLine ad");
		                	try
		                	{
		                		// A NullPointerException while building the leaf is caught here,
		                		// and null is then returned.
		                		ad = new Vast2AdInfoLeaf(XmlUtil.getNodeXMLContent(adXML, "InLine", true));
		                	}
		                	
		                	catch (NullPointerException npe)
		        		    {
		                		npe.printStackTrace();
		        		    }
		                	return(ad);
			            }
			        }
            	}
            	else Awp.error ("No Ad tag found in the vast xml response!");
            }
        }
		return null;

    }

   
    /**
     * Override
     */
    public void adRequestCompleted()
    {
    	// The base listener methods only log; AdInfoComposite overrides them.
    	Awp.error("Override 213");
    }
  
    /**
     * Override
     */
	public void adRequestError()
	{
    	Awp.error("Override 219");
	}
	
	/**
     * Override
     * @param listener 
     */
    public void setListener(AdRequestListenerInterface listener)
    {
    	Awp.error("Override 224");
    }
}
