/*
 * Mutable holder for per-ad settings, split into ad-level data and creative-level info. The
 * constructor starts impressions, etag_impressions, adSystems and alentyData as empty lists and
 * context and protocol as blank strings. errors, extensions and the creative fields stay null
 * until set.
 */
package com.obleno.adinfo.vo;

import com.obleno.tracker.Tracker;

import java.util.ArrayList;

public class AdSettings
{
	public String leafType = "normal";
	//Ad level
	public ArrayList<Tracker> impressions;
	public ArrayList errors;
	public ArrayList etag_impressions;
	public ArrayList adSystems;
	public String context;
	public String protocol;
	
	public ArrayList alentyData;
	
	public String extensions;
	
	//Creative level	
	public ArrayList<NonLinearCreativeInfo> nonLinearCreativeInfos;
	public LinearCreativeInfo linearCreativeInfo;	
	/**
	 * Returns the first non-linear info, or null when the list is null or empty.
	 */
	public NonLinearCreativeInfo getNonLinearCreativeInfo()
	{
		return (this.nonLinearCreativeInfos != null && nonLinearCreativeInfos.size() > 0)?this.nonLinearCreativeInfos.get(0):null;
	}
	
	public int maxNonLinearDuration;
	
	
	public AdSettings()
	{
		this.impressions = new ArrayList<Tracker>();
		this.etag_impressions = new ArrayList();
		this.adSystems = new ArrayList();
		
		this.context = "";
		this.protocol = "";
		
		this.alentyData = new ArrayList();
		
	}
}
