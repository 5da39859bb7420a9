/*
 * Sends one named event, retrying until the send succeeds, a stop is requested or the thread is
 * interrupted. Each attempt builds a new LogEventTask with credentials from preferences and calls
 * sendEvent directly on this thread while holding a class-wide lock. After a failure the thread
 * sleeps, doubling the delay from 1.3 s up to three hours. A throttled thread gives up without
 * sending if any event reached the server within the past hour.
 */
package com.ixberia;

import android.content.Context;
import android.util.Pair;

import com.ixberia.events.IxberiaEventService;

public final class PingEventThread extends Thread {
    private static final String mLOG_TAG = null;

    private Context mContext = null;

    /**
     * Marked volatile so that a stop requested from another thread is seen by the loop.
     */
    private volatile boolean mStopRequested = false;

    private PartnerPreferences preferences;
    private long retryDelayMs = 1300;

    private String eventName = "GCM_PING";
    private boolean throttled = false;

    public PingEventThread(Context context) {
        mContext = context;
        this.preferences = new PartnerPreferences(context);
    }

    public PingEventThread(Context context, String eventName, boolean throttled) {
        this(context);
        this.eventName = eventName;
        this.throttled = throttled;
    }

    /**
     * The stop takes effect only after the current sleep ends; an attempt already in progress
     * still finishes.
     */
    public void requestStop(boolean tryToWait) {
        mStopRequested = true;
    }

    @Override
    public void run() {

        while (true) {

            if(throttled) {
                long now = System.currentTimeMillis();
                // A success 20 minutes ago gives 1,200,000 ms, under 3,600,000, so the loop ends
                // without sending. The check repeats every iteration, so a retrying throttled
                // thread also stops once another thread succeeds.
                if(now - LogEventTask.getLastSuccessTime() < 3600000) { // 1 hr
                    // not enough time since last ping. don't send this event.
                    break;
                }
            }

            Pair<Boolean, Integer> status;

            LogEventTask eventTask = new LogEventTask(this.mContext,
                    this.preferences.getPartnerId(),
                    this.preferences.getPartnerSecret(),
                    null,
                    this.eventName,
                    null);

            // Locking the IxberiaEventService class object makes sendEvent run one at a time
            // across every thread that locks the same object.
            synchronized (IxberiaEventService.class) {

                status = eventTask.sendEvent();
                if (status.first) {
                    return;
                }
            }

            try
            {
                // Waits 1,300, then 2,600, then 5,200 ms and so on; once doubling would pass
                // 10,800,000 the wait stays at three hours.
                Thread.sleep(this.retryDelayMs);

                if (this.retryDelayMs * 2 > 10800000L)
                {
                    this.retryDelayMs = 10800000L;
                }
                else
                {
                    this.retryDelayMs *= 2;
                }

                if (this.mStopRequested) {
                    break;
                }
            }
            catch (InterruptedException e) {
                // An interrupt ends the thread with no further attempts.
                return;
            }
        }
    }
}
