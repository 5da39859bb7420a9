package com.ixberia;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @brief Wrapper class for building a JSON payload with the partner
 *        credentials, app id, device id and platform.
 * 
 */
public final class CredentialsPayload {
	
	public String platform;
	public String appId;
	public String deviceId;
	public String partnerId;
	public String partnerSecret;

	public CredentialsPayload() {
	}
	
	/**
	 * 
	 * @return event api paylaod json object representation, or null on failure
	 */
	public final JSONObject toJson() {
		// returns the JSON Object Representation of this class
		try {
			// A field that is still null leaves its key out, because JSONObject.put with a null
			// value removes the mapping.
			JSONObject json = new JSONObject();
			json.put("partnerId", this.partnerId);
			json.put("partnerSecret", this.partnerSecret);
			json.put("appId", this.appId);
			json.put("deviceId", this.deviceId);
			json.put("platform", platform);
			return json;
		} catch (JSONException e) {
			// Callers must handle null rather than a partial object.
			return null;
		}
	}
}
