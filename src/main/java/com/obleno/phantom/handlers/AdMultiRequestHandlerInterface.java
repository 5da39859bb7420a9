/*
 * Callback contract for a multi-ad request: it reports either its list of responses or one
 * PhantomError.
 */
package com.obleno.phantom.handlers;

import com.obleno.phantom.AdResponse;
import com.obleno.utils.PhantomError;

import java.util.ArrayList;

public interface AdMultiRequestHandlerInterface {
	void onMultiResponseReady(ArrayList<AdResponse> adResponses);
	void onResponseError(PhantomError error);
}
