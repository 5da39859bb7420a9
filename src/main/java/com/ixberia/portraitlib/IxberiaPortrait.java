/*
 * Fetches a portrait for this device without blocking the caller. On a pool thread it checks the
 * credentials, then Play services, then posts a JSON credentials body with the same credentials in
 * an Authorization header. It parses the reply into a Portrait, or settles on an error code and
 * message. The outcome is handed to a main-looper Handler, which calls exactly one of the
 * listener's two methods.
 */
package com.ixberia.portraitlib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.ixberia.CredentialsPayload;
import com.ixberia.DeviceInfo;
import com.ixberia.HttpClient;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the Ixberia API for this device's portrait, as AppInfoRetriever asks for the app info.
 */
public final class IxberiaPortrait {

	private static final String PORTRAIT_URL = "https://events.example/getPortrait?v1";

	/**
	 * Works off the main thread and always answers later, on the main thread, never during this
	 * call.
	 */
	public static void getPortrait(final Context context, final String partnerId, final String partnerSecret, final GetPortraitListener listener) {
		// Bound to the main looper, whichever thread calls getPortrait.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int errorCode = 0;
				String error = null;
				Portrait portrait = null;
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.context = context;
				// The checks run in a set order: with a null partnerId the answer is 3 even when
				// Play services are missing as well.
				if (partnerId == null || partnerSecret == null) {
					errorCode = 3;
					error = "partner credentials missing";
				} else if (!deviceInfo.isGooglePlayAvailable()) {
					errorCode = 2;
					error = "Google Play services not available";
				} else {
					try {
						CredentialsPayload body = new CredentialsPayload();
						body.partnerId = partnerId;
						body.partnerSecret = partnerSecret;
						body.appId = context.getPackageName();
						body.deviceId = deviceInfo.getAdvertisingId();
						body.platform = "android";

						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("Accept", "application/json");
						headers.put("Content-Type", "application/json");
						headers.put("Authorization", "ApiKey partnerId=\"" + partnerId + "\",partnerSecret=\"" + partnerSecret + "\"");

						HttpClient httpClient = new HttpClient();
						// If toJson returns null, the toString call throws, and the catch below
						// turns that into code 9.
						if (httpClient.execute(PORTRAIT_URL, "POST", body.toJson().toString().getBytes("UTF-8"), headers)) {
							JSONObject response = new JSONObject(httpClient.getResponseText());
							// Only the reply text "ok" counts as success; any other value,
							// including a missing field, becomes code 9.
							if ("ok".equals(response.optString("response"))) {
								portrait = Portrait.fromJson(response.getJSONObject("portrait"));
							} else {
								errorCode = 9;
								error = "portrait refused: " + response.optString("response");
							}
						} else {
							// A 401 gives 8; any other failed status, such as 500, gives 9.
							errorCode = httpClient.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED ? 8 : 9;
							error = "portrait request failed, HTTP " + httpClient.responseCode;
						}
					} catch (Exception e) {
						errorCode = 9;
						error = "portrait request failed: " + e;
					}
				}

				// Copied into final locals so the posted Runnable can read them.
				final Portrait answer = portrait;
				final int answerCode = errorCode;
				final String answerError = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A non-null portrait alone decides success; otherwise the listener gets
						// the code and message set above.
						if (answer != null) {
							listener.onSuccess(answer);
						} else {
							listener.onFail(answerCode, answerError);
						}
					}
				});
			}
		});
	}
}
