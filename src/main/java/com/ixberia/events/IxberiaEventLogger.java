package com.ixberia.events;

public final class IxberiaEventLogger {

	/**
	 * Hears the failure code of an event that could not be logged (see LogEventTask.sendEvent).
	 */
	public interface LogEventErrorListener {
		void onFail(int errorCode);
	}
}
