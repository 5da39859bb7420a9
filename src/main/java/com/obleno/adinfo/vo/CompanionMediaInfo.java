/*
 * Plain holder for a companion's resource type, sizes, API framework, id and creativeType; its
 * ints default to zero.
 */
package com.obleno.adinfo.vo;

public class CompanionMediaInfo
{
	public String resourceType;
	public int width;
	public int height;
	public int expandedWidth;
	public int expandedHeight;
	public String apiFramework;
	public String id;
	public String creativeType;
}
