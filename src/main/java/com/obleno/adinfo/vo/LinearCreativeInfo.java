package com.obleno.adinfo.vo;

public class LinearCreativeInfo extends CreativeInfo
{
	public MediaFile mediaFile;

	/**
	 * Sets the inherited isLinear flag so new instances read as linear.
	 */
	public LinearCreativeInfo()
	{
	   this.isLinear = true;
	}
}
