package com.obleno.adinfo.vast.vast2.creative;

import org.w3c.dom.Element;

/**
 * A wrapper's Linear, parsed as an inline one. It carries no media files, only the clicks and
 * tracking events that are merged into the wrapped ad.
 */
public class Vast2WrapperLinear extends Vast2InlineLinear
{
	public Vast2WrapperLinear(Element xml, String adId, Element exts)
	{
		super(xml, adId, exts);
	}
}
