/*
 * Single entry point for the SDK. The first getInstance call stores the partner credentials in
 * AppCredentials and in the IxberiaEvents preferences, then queues app-info and portrait fetch
 * work on the calling thread's Handler. trackEvent sends each event through its own LogEventTask
 * on the shared thread pool, using the error listener set at that moment.
 */
package com.ixberia;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.ixberia.events.IxberiaEventLogger;

import java.util.Map;

public final class IxberiaTracker {
	private static IxberiaTracker instance = null;
	
	private IxberiaEventLogger.LogEventErrorListener errorListener = null;
	private AppInfoRetriever initTask = null;
	
	private Context context = null;
	private String partnerId;
	private String partnerSecret;
	
	public static IxberiaTracker getInstance(Context context, String partnerId, String partnerSecret) {
		SdkState.reset(false, false);// disable logging and debugging
		
		// Only the first call's context and credentials are kept, and later arguments are ignored.
		// SdkState.reset still runs on every call.
		if (instance == null) {
			instance = new IxberiaTracker(context, partnerId, partnerSecret);
		}
		return instance;
	}
	
	private IxberiaTracker(Context context, String partnerId, String partnerSecret) {
		this.context = context;
		this.partnerId = partnerId;
		this.partnerSecret = partnerSecret;
		
		AppCredentials.getInstance().partnerId = partnerId;
		AppCredentials.getInstance().partnerSecret = partnerSecret;
		
		PartnerPreferences prefs = new PartnerPreferences(context);
		// Written under the keys that PartnerPreferences.getPartnerId and getPartnerSecret read;
		// mode 0 is MODE_PRIVATE.
		prefs.context.getSharedPreferences("IxberiaEvents", 0).edit().putString("partnerId", partnerId).commit();
		prefs.context.getSharedPreferences("IxberiaEvents", 0).edit().putString("partnerSecret", partnerSecret).commit();
		
		// A Handler built without a Looper binds to the calling thread, which must have one. The
		// posted tasks run later on that thread, in the order they were posted.
		Handler handler = new Handler();
		this.initTask = AppInfoRetriever.getInstance(context);
		handler.post(this.initTask);
		
	    PortraitFetchThread thread = new PortraitFetchThread(context, true);
	    handler.post(thread);
	}
	
	public final void setErrorListener(IxberiaEventLogger.LogEventErrorListener listener) {
		this.errorListener = listener;
	}
	
	public final void trackEvent(String eventname, Map<String, String> params) {
		// background logEvent task
		new LogEventTask(context.getApplicationContext(), 
						partnerId, 
						partnerSecret, this.errorListener, eventname, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	
}
