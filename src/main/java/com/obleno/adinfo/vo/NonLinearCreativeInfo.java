/*
 * Creative info for non-linear creatives, adding resource, type, click-through and media info; the
 * constructor sets isLinear to false.
 */
package com.obleno.adinfo.vo;

public class NonLinearCreativeInfo extends CreativeInfo
{
	public String nonLinearClickThrough;
	public String resource;
	public NonLinearMediaInfo nonLinearMediaInfo;
	
	public String nonLinearType;
	
	public NonLinearCreativeInfo()
	{
	   this.isLinear = false;
	}
}
