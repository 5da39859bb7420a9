package com.obleno.adinfo;

import com.obleno.adinfo.vo.NonLinearMediaInfo;
import com.obleno.debug.Awp;

/**
 * Base for non-linear creatives. The getters only log and return null, so the subclasses built by
 * vast2factory are expected to override them.
 */
public class NonLinearCreative extends Creative {

	public NonLinearMediaInfo getNonLinearMediaInfo() {
		Awp.error("NonLinearMediaInfo Override");
		return null;
	}

	public String getResource() {
		Awp.error("Resource Override");
		return null;
	}

	public String getNonLinearClickThrough() {
		Awp.error("NonLinearClickThrough Override");
		return null;
	}
}
