package com.obleno.adinfo.vast.vast2;

import com.obleno.adinfo.AdInfoComposite;

import org.w3c.dom.Element;

/**
 * A VAST 2 Wrapper: load() requests the wrapped ad, whose settings are then merged with the
 * wrapper's.
 */
public class Vast2AdInfoComposite extends AdInfoComposite
{
	public Vast2AdInfoComposite(Element wrapperXml)
	{
		super();
		createAdRequest(new Vast2WrapperAd(wrapperXml));
	}
}
