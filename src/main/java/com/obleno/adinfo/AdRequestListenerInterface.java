package com.obleno.adinfo;

/**
 * Told when an ad request, or the wrapper requests it leads to, has finished or failed.
 */
public interface AdRequestListenerInterface {
	void adRequestCompleted();
	void adRequestError();
}
