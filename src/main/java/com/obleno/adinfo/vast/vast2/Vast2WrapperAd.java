package com.obleno.adinfo.vast.vast2;

import com.obleno.utils.XmlUtil;

import org.w3c.dom.Element;

/**
 * A VAST 2 Wrapper ad: parsed as an InLine one, plus the URL of the ad it wraps.
 */
public class Vast2WrapperAd extends Vast2InLineAd
{
	public Vast2WrapperAd(Element xml)
	{
		super(xml, true);
	}

	/**
	 * The VASTAdTagURI, trimmed; null when there is none.
	 */
	@Override
	public String getWrapperUrl()
	{
		String url = XmlUtil.getNodeSimpleValue(this._adXml, "VASTAdTagURI");
		return url != null ? url.trim() : null;
	}

	/**
	 * The first Error URL, or null when there is none.
	 */
	@Override
	public String getErrorUrl()
	{
		return getErrors().size() > 0 ? getErrors().get(0).getUrl() : null;
	}
}
