/*
 * Turns AdData into ad-break start and finish events for every registered listener. A break starts
 * when the data has a positive duration or, on the context-based path, when the context string
 * changes. It ends when a Handler timer of that duration fires, when an empty context arrives, or
 * when onStop cuts a running break. isAdBreak reflects whether a break is running. The no-argument
 * Handler binds to the constructing thread's Looper, so the timer callback runs on that thread.
 */
package com.obleno.sdk.internal.managers;

import android.os.Handler;

import com.obleno.sdk.LoggingBehavior;
import com.obleno.sdk.internal.AdData;
import com.obleno.sdk.internal.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class AdBreakManager {
    
    public interface AdBreakManagerListener {
        void onOblenoAdStarted(AdData adData);
        
        void onOblenoAdFinished(boolean isAdBreakCut);
    }
    
    // BROADCAST LISTENER
    private List<AdBreakManagerListener> mBreakManagerListeners = new ArrayList<>();
    
    /**
     * Listeners are added, never replaced, so registering the same listener twice delivers each
     * event twice.
     */
    public void setAdBreakManagerListener(AdBreakManagerListener listener) {
        mBreakManagerListeners.add(listener);
    }
    
    public boolean isAdBreak;
    private Handler mBreakHandler;
    private Runnable mAdFinishedRunnable;
    
    
    public AdBreakManager() {
        isAdBreak = false;
        mBreakHandler = new Handler();
        mAdFinishedRunnable = new Runnable() {
            @Override
            public void run() {
                adFinished(false);
            }
        };
        mLastOblenoContext = "";
    }
    
    /**
     * Cancels the pending timer and reports true, so listeners can tell a cut break from one that
     * timed out.
     */
    public void onStop() {
        if (isAdBreak) {
            mBreakHandler.removeCallbacks(mAdFinishedRunnable);
            adFinished(true);
        }
    }
    
    
    public void processAdData(AdData adData) {
        if (adData != null && adData.duration > 0) {
            adStarted(adData);
        }
    }
    
    private String mLastOblenoContext;
    public void processAdDataForHLSWithAISPrevV707(AdData adData) {
        // For HLS for v7.0.7 and prev run this
        if (adData != null) {
            // The case-insensitive comparison means a context repeated across packets does not
            // restart the break. "A" followed by "a" counts as the same ad.
            if (adData.oblenoContext != null && adData.oblenoContext.length() > 0 && !adData.oblenoContext.equalsIgnoreCase(mLastOblenoContext)) {
                adStarted(adData);
            } else if (adData.oblenoContext == null || adData.oblenoContext.length() == 0) {
                // An empty or null context ends the break and notifies listeners, even when no
                // break is running.
                mBreakHandler.removeCallbacks(mAdFinishedRunnable);
                adFinished(false);
            }
            mLastOblenoContext = (adData.oblenoContext != null) ? adData.oblenoContext:"";
        }
    }
    
    private void adStarted(AdData adData) {
        isAdBreak = true;
        if (mBreakManagerListeners != null) {
            for (AdBreakManagerListener breakManagerListener : mBreakManagerListeners) {
                breakManagerListener.onOblenoAdStarted(adData);
            }
        }
        
        // Rescheduling cancels the earlier timer. A 15000 ms ad arriving mid-break ends the break
        // 15000 ms from now. With no positive duration, no timer is set and the break ends only
        // through an empty context or onStop.
        if (adData.duration > 0) {
            mBreakHandler.removeCallbacks(mAdFinishedRunnable);
            mBreakHandler.postDelayed(mAdFinishedRunnable, adData.duration);
        }
        
        Logger.log(LoggingBehavior.INFORMATIONAL, "AdBreakManager", "AdBreakManager >>>>>> adStarted");
    }
    
    private void adFinished(boolean streamStopped) {
        isAdBreak = false;
        
        if (mBreakManagerListeners != null) {
            for (AdBreakManagerListener breakManagerListener : mBreakManagerListeners) {
                breakManagerListener.onOblenoAdFinished(streamStopped);
            }
        }
        
        Logger.log(LoggingBehavior.INFORMATIONAL, "AdBreakManager", "AdBreakManager >>>>>> adFinished");
    }
}
