package com.obleno.adinfo.vast.vast2.creative;

import com.obleno.adinfo.Creative;

import org.w3c.dom.Element;

/**
 * A VAST 2 Companion; it keeps its XML, ad id and extensions.
 */
public class Vast2Companion extends Creative
{
	public Vast2Companion(Element xml, String adId, Element exts)
	{
		this._adXml = xml;
		this.AdID = adId;
		extensions = exts;
	}
}
