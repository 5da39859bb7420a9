/*
 * Runs the ad request on whatever thread calls run, then reports the request's end on the thread
 * that created this runnable.
 */
package com.obleno.phantom.runners;

import android.os.Handler;

import com.obleno.phantom.internal.AdRequestInterface;

public class RequestRunnable implements Runnable {
	public RequestRunnable(AdRequestInterface ari) {
		this.ariInterface = ari;
	}

	/**
	 * Needs a Looper on the constructing thread, because a plain Handler binds to it.
	 */
	private Handler handler = new Handler();
	private AdRequestInterface ariInterface;

	@Override
	public void run() {
		ariInterface.adRequest();
		handler.post(new Runnable() {
			@Override
			public void run() {
				ariInterface.sayAdRequestEnded();
			}
		});
	}
}
