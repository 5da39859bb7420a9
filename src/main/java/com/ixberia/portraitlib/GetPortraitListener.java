package com.ixberia.portraitlib;

/**
 * Hears the answer of IxberiaPortrait.getPortrait, on the main thread. Failure codes: 2 Play
 * services unavailable, 3 partner credentials missing, 8 HTTP 401, 9 any other failure.
 */
public interface GetPortraitListener {
	void onSuccess(Portrait portrait);

	void onFail(int errorCode, String error);
}
