/*
 * Represents an ad result with no ad: for any match it returns a list holding one AdSettings of
 * leaf type "empty", with empty lists, a single empty ad system and null creative infos.
 */
package com.obleno.adinfo;

import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vo.AdSettings;

import java.util.ArrayList;

public class EmptyAdInfoLeaf extends AdInfo {
	
	protected Ad _ad;

	@Override
	public ArrayList<AdSettings> ad_settings(AdMatch adMatch) {
		AdSettings adSettings = new AdSettings();

		adSettings.leafType = "empty"; 
		
		adSettings.impressions = new ArrayList<>();
		adSettings.context = "";
		adSettings.etag_impressions = new ArrayList<String>();
		adSettings.errors = new ArrayList<String>();
		adSettings.adSystems.add("");
		adSettings.linearCreativeInfo = null;
		adSettings.nonLinearCreativeInfos = null;
		ArrayList arrList = new ArrayList();
		arrList.add(adSettings);
		return arrList;
	}
}
