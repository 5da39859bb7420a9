/*
 * A plain holder for a device portrait. fromJson reads the optional "basics" and "interests"
 * objects and, inside interests, "brands". Each string key is read with a null fallback, and each
 * JSON array becomes a list through strings(). The nested holder objects are final and created
 * with the Portrait, so callers can chain down to portrait.interests.brands.weak without null
 * checks. toString prints a chosen subset of the fields for logging.
 */
package com.ixberia.portraitlib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the Ixberia API knows of this device's user. Strings are null when unknown; lists are never
 * null, only empty.
 */
public final class Portrait {
	/**
	 * Final and created eagerly, so fromJson only fills them in and never has to replace them.
	 */
	public final Basics basics = new Basics();
	public final Interests interests = new Interests();

	public static final class Basics {
		public String gender;
		public String mcc;
		public String mnc;
		public String carrier;
		public String age;
		public String locale;
		public String device;
		public String googleAdId;
		public String country;
		public String city;
		/**
		 * Starts as an empty list; fromJson puts a new list here whenever "basics" is present.
		 */
		public List<String> lifeStages = new ArrayList<String>();
	}

	public static final class Interests {
		public List<String> categories = new ArrayList<String>();
		public List<String> interests = new ArrayList<String>();
		public final Brands brands = new Brands();
	}

	public static final class Brands {
		public List<String> weak = new ArrayList<String>();
		public List<String> medium = new ArrayList<String>();
		public List<String> strong = new ArrayList<String>();
	}

	/**
	 * Reads the "basics" and "interests" objects of the API's answer; missing parts stay unknown.
	 */
	static Portrait fromJson(JSONObject json) {
		Portrait portrait = new Portrait();
		JSONObject basics = json.optJSONObject("basics");
		if (basics != null) {
			// The null fallback keeps a missing key null instead of turning it into an empty
			// string.
			portrait.basics.gender = basics.optString("gender", null);
			portrait.basics.mcc = basics.optString("mcc", null);
			portrait.basics.mnc = basics.optString("mnc", null);
			portrait.basics.carrier = basics.optString("carrier", null);
			portrait.basics.age = basics.optString("age", null);
			portrait.basics.locale = basics.optString("locale", null);
			portrait.basics.device = basics.optString("device", null);
			portrait.basics.googleAdId = basics.optString("googleAdId", null);
			portrait.basics.country = basics.optString("country", null);
			portrait.basics.city = basics.optString("city", null);
			// strings() returns an empty list for a missing array, so lifeStages is never null
			// after parsing either.
			portrait.basics.lifeStages = strings(basics.optJSONArray("lifeStages"));
		}
		JSONObject interests = json.optJSONObject("interests");
		if (interests != null) {
			portrait.interests.categories = strings(interests.optJSONArray("categories"));
			portrait.interests.interests = strings(interests.optJSONArray("interests"));
			// Brands are read only when "interests" is present; otherwise all three brand lists
			// stay empty.
			JSONObject brands = interests.optJSONObject("brands");
			if (brands != null) {
				portrait.interests.brands.weak = strings(brands.optJSONArray("weak"));
				portrait.interests.brands.medium = strings(brands.optJSONArray("medium"));
				portrait.interests.brands.strong = strings(brands.optJSONArray("strong"));
			}
		}
		return portrait;
	}

	/**
	 * Reads every element with optString, so non-string values become their text; for example [1,
	 * "a"] gives ["1", "a"].
	 */
	private static List<String> strings(JSONArray array) {
		List<String> values = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				values.add(array.optString(i));
			}
		}
		return values;
	}

	@Override
	public String toString() {
		// The three brand lists are joined with no separator, printing for example [a][b][].
		return "Portrait [gender=" + basics.gender + " age=" + basics.age + " country=" + basics.country + " city=" + basics.city
				+ " lifeStages=" + basics.lifeStages + " categories=" + interests.categories + " interests=" + interests.interests
				+ " brands=" + interests.brands.weak + interests.brands.medium + interests.brands.strong + "]";
	}
}
