/*
 * Holds predicates of the form (item, index, list) that select which creatives and media files are
 * used for an AdMatch.
 */
package com.obleno.adinfo.filter;

import com.obleno.adinfo.AdInfoConstants;
import com.obleno.adinfo.Creative;
import com.obleno.adinfo.NonLinearCreative;
import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vo.MediaFile;

import java.util.ArrayList;

public class AdFilter {

	private AdMatch _adMatch;
	
	public AdFilter(AdMatch adMatch)
	{
		_adMatch = adMatch;
	}
	
	/**
	 * Keeps only the first creative.
	 */
	public boolean filterOnCreative (Creative item, int index, ArrayList arr)
	{
		return index == 0;
	}

	public boolean filterOnLinearMediaFiles (MediaFile item, int index, ArrayList arr)
	{
		if (_adMatch.protocol != null)
		{
			for (Object protocol: _adMatch.protocol)
			{
				if (item.source.indexOf((String) protocol) > -1)
					return true;
			}
			return false;
		}
		else
		{
			return index == 0;
		}
	}
	
	/**
	 * Keeps non-linear creatives whose media info names the VPAID api framework, ignoring case.
	 */
	public boolean filterForVPaidNonLinearCreatives (NonLinearCreative item, int index, ArrayList arr)
	{
		if (item.getNonLinearMediaInfo() != null && item.getNonLinearMediaInfo().apiFramework != null &&  item.getNonLinearMediaInfo().apiFramework != "" &&
				item.getNonLinearMediaInfo().apiFramework.equalsIgnoreCase(AdInfoConstants.VPAID))
		{
			return true;
		}
		
		return false;
	}
}
