/*
 * Wraps a single VAST 2 InLine element. The constructor parses it once into a Vast2InLineAd, and
 * ad_settings turns that ad into a one-entry list of settings for the given match.
 */
package com.obleno.adinfo.vast.vast2;

import com.obleno.adinfo.AdInfo;
import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vo.AdSettings;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * One VAST 2 InLine ad.
 */
public class Vast2AdInfoLeaf extends AdInfo
{
	/**
	 * Created in the constructor and never changed afterwards; ad_settings reads from it on every
	 * call.
	 */
	protected Vast2InLineAd _ad;

	public Vast2AdInfoLeaf(Element inLineXml)
	{
		_ad = new Vast2InLineAd(inLineXml);
	}

	/**
	 * One AdSettings for the ad, built anew on each call from the ad's cached parts.
	 */
	@Override
	public ArrayList<AdSettings> ad_settings(AdMatch adMatch)
	{
		AdSettings adSettings = new AdSettings();
		adSettings.impressions = _ad.getImpressions();
		adSettings.etag_impressions = _ad.getExternal_tag_impressions();
		adSettings.errors = _ad.getErrors();
		// adSettings holds a list of ad systems; this ad adds its single one.
		adSettings.adSystems.add(_ad.getAdSystem());
		adSettings.context = _ad.getContext();
		// The match decides which linear and which non-linear creatives are chosen.
		adSettings.linearCreativeInfo = _ad.getLinearCreativeInfo(adMatch);
		adSettings.nonLinearCreativeInfos = _ad.getNonLinearCreativeInfos(adMatch);
		adSettings.maxNonLinearDuration = _ad.getMaxNonLinearDuration();
		ArrayList<AdSettings> settings = new ArrayList<AdSettings>();
		settings.add(adSettings);
		return settings;
	}
}
