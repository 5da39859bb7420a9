package com.obleno.phantom.internal;

/**
 * adRequest runs on the request thread; sayAdRequestEnded runs on the thread that started it.
 */
public interface AdRequestInterface {
	void adRequest();
	void sayAdRequestEnded();
}
