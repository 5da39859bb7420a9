/*
 * Parses a VAST 2 Linear element. The constructor reads every MediaFile into a MediaFile object
 * and reads the Duration through Util.toSeconds. It also builds the click-through, click-tracking
 * and custom-click lists, using texts() so that none of them is null. Tracking events are built
 * lazily on the first getTrackingEvents call, then cached. The getters return the stored lists
 * themselves, so callers share them.
 */
package com.obleno.adinfo.vast.vast2.creative;

import com.obleno.adinfo.LinearCreative;
import com.obleno.adinfo.vast.vast2.Vast2Ad;
import com.obleno.adinfo.vo.MediaFile;
import com.obleno.tracker.Tracker;
import com.obleno.tracker.vast.VastCustomTrackingEventTracker;
import com.obleno.tracker.vast.VastTrackingEventTracker;
import com.obleno.utils.Util;
import com.obleno.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A VAST 2 Linear: media files, duration in seconds, video clicks and tracking events. The lists
 * are never null, because EventTracker and mergeToAdSettings use them without checks.
 */
public class Vast2InlineLinear extends LinearCreative
{
	public Vast2InlineLinear(Element xml, String adId, Element exts)
	{
		this._adXml = xml;
		this.AdID = adId;
		extensions = exts;

		// Searches all descendants in document order, so the first MediaFile in the XML becomes
		// entry 0, the one getMediaFile returns.
		NodeList mediaFiles = xml.getElementsByTagName("MediaFile");
		for (int i = 0; i < mediaFiles.getLength(); i++)
		{
			Element mediaFileXml = (Element) mediaFiles.item(i);
			MediaFile mediaFile = new MediaFile();
			// Trimmed because the URL usually sits between whitespace or line breaks inside the
			// element.
			mediaFile.source = XmlUtil.getCharacterDataFromElement(mediaFileXml).trim();
			mediaFile.id = XmlUtil.checkForAttribute(mediaFileXml, "id");
			mediaFile.delivery = XmlUtil.checkForAttribute(mediaFileXml, "delivery");
			mediaFile.type = XmlUtil.checkForAttribute(mediaFileXml, "type");
			// Width, height and bitrate come from their attribute strings through XmlUtil.getInt.
			mediaFile.width = XmlUtil.getInt(XmlUtil.checkForAttribute(mediaFileXml, "width"));
			mediaFile.height = XmlUtil.getInt(XmlUtil.checkForAttribute(mediaFileXml, "height"));
			mediaFile.bitrate = XmlUtil.getInt(XmlUtil.checkForAttribute(mediaFileXml, "bitrate"));
			// As in Vast2NonLinear, only the exact value "false" turns these off.
			mediaFile.scalable = !"false".equals(XmlUtil.checkForAttribute(mediaFileXml, "scalable"));
			mediaFile.maintainAspectRatio = !"false".equals(XmlUtil.checkForAttribute(mediaFileXml, "maintainAspectRatio"));
			mediaFile.apiFramework = XmlUtil.checkForAttribute(mediaFileXml, "apiFramework");
			_mediaFiles.add(mediaFile);
		}

		// The Duration text is converted by Util.toSeconds, so _duration holds whole seconds.
		this._duration = Util.toSeconds(XmlUtil.getNodeSimpleValue(xml, "Duration"));

		this._clickThrough = new ArrayList<String>();
		// Click-through URLs are trimmed here; click-tracking and custom-click texts go to their
		// trackers as they are.
		for (String clickThrough : texts(xml, "ClickThrough"))
			this._clickThrough.add(clickThrough.trim());
		this._clickTrackings = new ArrayList<Tracker>();
		for (String clickTracking : texts(xml, "ClickTracking"))
			this._clickTrackings.add(new VastTrackingEventTracker(clickTracking, null));
		this._customClicks = new ArrayList<Tracker>();
		for (String customClick : texts(xml, "CustomClick"))
			this._customClicks.add(new VastCustomTrackingEventTracker(customClick, null));
	}

	/**
	 * The non-blank texts of the named elements, empty when there are none.
	 */
	private static ArrayList<String> texts(Element xml, String nodeName)
	{
		ArrayList<String> values = XmlUtil.getNodesSimpleContent(xml, nodeName, false);
		// getNodesSimpleContent can return null; mapping that to an empty list lets callers loop
		// without checks.
		return values != null ? values : new ArrayList<String>();
	}

	@Override
	public ArrayList<String> getClickThrough()
	{
		return this._clickThrough;
	}

	@Override
	public ArrayList<Tracker> getClickTrackings()
	{
		return this._clickTrackings;
	}

	@Override
	public ArrayList<Tracker> getCustomClicks()
	{
		return this._customClicks;
	}

	@Override
	public int getDuration()
	{
		return this._duration;
	}

	/**
	 * Parsed events plus custom ones from the base class, built once and then cached.
	 */
	@Override
	public HashMap<String, Object> getTrackingEvents()
	{
		// Parsed only once; later calls return the same map, custom events included.
		if (this._trackingEvents == null)
			this._trackingEvents = super.addCustomTrackingEvents(Vast2Ad.getTrackingEvents(_adXml));
		return this._trackingEvents;
	}
}
