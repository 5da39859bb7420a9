package com.ixberia;

/**
 * Process-wide flags in static fields, shared by every tracker instance.
 */
public final class SdkState {
	private static boolean loggingEnabled = false;
	private static boolean debugEnabled = false;
	
	// both flags are always switched off, whatever is passed
	public static void reset(boolean isDebugging, boolean loggingEnabled) {
		SdkState.loggingEnabled = false;
		SdkState.debugEnabled = false;
	}
}
