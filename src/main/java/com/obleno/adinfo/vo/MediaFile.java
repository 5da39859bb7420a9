/*
 * Holds one media file's id, source, type, delivery, size, bitrate and API framework. The
 * constructor sets scalable and maintainAspectRatio to true, so they are false only when set
 * explicitly. toString puts every field on one line.
 */
package com.obleno.adinfo.vo;

public class MediaFile 
{
	public String id;
	public String source;		
	public String type;
	public String delivery;
	public int width;
	public int height;
	public boolean scalable;
	public boolean maintainAspectRatio;
	public String apiFramework;
	public int bitrate;	
	
	public MediaFile()
	{		
		scalable = true;
		maintainAspectRatio = true;
	}
	@Override
	public String toString()
	{
		return "MediaFile [ source="+source+" "+
						   "id="+id+" "+
						   "type="+type+" "+
						   "delivery="+delivery+" "+
						   "width="+width+" "+
						   "height="+height+" "+
						   "scalable="+scalable+" "+
						   "maintainAspectRatio="+maintainAspectRatio+" "+
						   "apiFramework="+apiFramework+" "+
						   "bitrate="+bitrate+"]";
	}
}
