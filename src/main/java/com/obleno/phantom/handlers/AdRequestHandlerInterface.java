package com.obleno.phantom.handlers;

import com.obleno.phantom.AdResponse;
import com.obleno.utils.PhantomError;

/**
 * Receives the ad response of a single request, or the error it ended with.
 */
public interface AdRequestHandlerInterface {
	void onResponseReady(AdResponse adResponse);
	void onResponseError(PhantomError error);
}
