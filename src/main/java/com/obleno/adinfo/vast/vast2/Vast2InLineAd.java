package com.obleno.adinfo.vast.vast2;

import com.obleno.adinfo.AdInfoConstants;
import com.obleno.adinfo.Creative;
import com.obleno.debug.Awp;
import com.obleno.tracker.Tracker;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A VAST 2 InLine ad: its non-linear creatives, error trackers and context.
 */
public class Vast2InLineAd extends Vast2Ad
{
	public Vast2InLineAd(Element xml)
	{
		this(xml, false);
	}

	protected Vast2InLineAd(Element xml, boolean isWrapper)
	{
		super(xml, isWrapper);
	}

	/**
	 * Runs from the Vast2Ad constructor, so it may use only the fields Ad sets up.
	 */
	@Override
	protected void nonLinearFactory(Element xml)
	{
		NodeList nonLinears = xml.getElementsByTagName("NonLinear");
		for (int i = 0; i < nonLinears.getLength(); i++)
		{
			this._nonLinearCreatives.add(Creative.vast2factory((Element) nonLinears.item(i), AdInfoConstants.VAST2_NONLINEAR, this.AdID,
					(_adXml.getElementsByTagName("Extensions").getLength() > 0) ? (Element) _adXml.getElementsByTagName("Extensions").item(0) : null));
		}
	}

	/**
	 * One tracker per Error URL, built on first call and then cached; an empty list when there is
	 * none.
	 */
	@Override
	public ArrayList<Tracker> getErrors()
	{
		if (this._errorTrackers == null)
		{
			this._errorTrackers = new ArrayList<Tracker>();
			ArrayList errorUrls = XmlUtil.getNodesSimpleContent(this._adXml, "Error", false);
			if (errorUrls != null)
			{
				for (int i = 0; i < errorUrls.size(); i++)
					this._errorTrackers.add(new Tracker((String) errorUrls.get(i), null));
			}
		}
		return this._errorTrackers;
	}

	/**
	 * The text of the ad's "Context" extension, or "" when it has none.
	 */
	@Override
	public String getContext()
	{
		if (this._context == null)
		{
			ArrayList<Node> contexts = XmlUtil.getExtensions(this._adXml, "Context");
			this._context = contexts.size() > 0 ? XmlUtil.getCharacterDataFromElement((Element) contexts.get(0)).trim() : "";
			Awp.debug("context=" + this._context);
		}
		return this._context;
	}
}
