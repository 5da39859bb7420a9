package com.obleno.utils;

/**
 * The error an ad request handler receives; getMessage tells what went wrong.
 */
public class PhantomError extends Exception {
	public PhantomError(String message) {
		super(message);
	}
}
