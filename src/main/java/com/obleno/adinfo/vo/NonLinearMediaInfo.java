/*
 * Attribute holder for a non-linear creative. scalable and maintainAspectRatio start true, and
 * filled records that Vast2NonLinear has already read the attributes in.
 */
package com.obleno.adinfo.vo;

public class NonLinearMediaInfo
{
	public String resourceType;
	public int width;
	public int height;
	public int expandedWidth;
	public int expandedHeight;
	public String apiFramework;
	public boolean scalable = true;
	public boolean maintainAspectRatio = true;
	public int minSuggestedDuration;
	public String id;
	
	public String creativeType;
	
	public boolean filled = false;
}
