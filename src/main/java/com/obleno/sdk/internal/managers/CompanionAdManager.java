/*
 * Keeps weak references to companion views and loads ad or filler URLs into them in step with
 * ad-break events. adStarted stops filler refresh and loads an ad URL built from the context and
 * companion zone id. adFinished either tells views they are out of context or, when ads always
 * display, restarts filler refresh after a short delay. Filler refresh is a Handler-posted
 * runnable that starts a Timer, whose ticks post filler loads back onto the Handler's thread.
 * Every public lifecycle call does nothing unless the base URL is non-empty.
 */
package com.obleno.sdk.internal.managers;

import android.net.Uri;
import android.os.Handler;

import com.obleno.sdk.OblenoCompanionView;
import com.obleno.sdk.LoggingBehavior;
import com.obleno.sdk.internal.AdData;
import com.obleno.sdk.internal.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class CompanionAdManager {
    
    /**
     * Weak references let registration avoid keeping views alive. Collected entries are pruned
     * before each pass over the list.
     */
    private ArrayList<WeakReference<OblenoCompanionView>> mCompanionViewsArray;
    private String mCompanionBaseURL;
    private String mZoneId = "";
    private String mFallbackZoneId = "";
    private boolean mAlwaysDisplayAds;
    private int mFallbackRefreshInterval;
    private Handler mAvoidFlashHandler;
    private Runnable mStartFillerRunnable;
    private Timer mRefreshTimer;
    
    public CompanionAdManager(String companionBaseURL, String zoneId, String fallbackZoneId, boolean alwaysDisplayCompanionAds) {
        mCompanionViewsArray = new ArrayList<>();
        mCompanionBaseURL = companionBaseURL;
        mZoneId = zoneId;
        mFallbackZoneId = fallbackZoneId;
        mAlwaysDisplayAds = alwaysDisplayCompanionAds;
        // The default filler refresh period is 30000 ms.
        mFallbackRefreshInterval = 30000;
    
        mAvoidFlashHandler = new Handler();
        mStartFillerRunnable = new Runnable() {
            @Override
            public void run() {
                startFillerAutoRefresh();
            }
        };
    }
    
    /**
     * Views are matched by identity. A second registration of the same view returns false and
     * changes nothing.
     */
    public boolean registerCompanion(OblenoCompanionView companionView) {
        cleanDeallocatedViews();
        
        for (int i = 0; i < mCompanionViewsArray.size(); i++) {
            if (mCompanionViewsArray.get(i).get() == companionView) {
                return false;
            }
        }
        
        // A view is told to notify its delegate only when ads are not always displayed.
        companionView.notifyDelegate = !mAlwaysDisplayAds;
        mCompanionViewsArray.add(new WeakReference<>(companionView));
        return true;
    }
    
    public boolean unregisterCompanion(OblenoCompanionView companionView) {
        cleanDeallocatedViews();
        
        for (int i = 0; i < mCompanionViewsArray.size(); i++) {
            if (mCompanionViewsArray.get(i).get() == companionView) {
                mCompanionViewsArray.remove(i);
                return true;
            }
        }
        return false;
    }
    
    private void cleanDeallocatedViews() {
        Iterator<WeakReference<OblenoCompanionView>> iterator = mCompanionViewsArray.iterator();
        while (iterator.hasNext()) {
            WeakReference<OblenoCompanionView> curr = iterator.next();
            if (curr.get() == null) {
                iterator.remove();
            }
        }
    }
    
    public void setTimeoutCompanionRequest(int timeoutCompanionRequest) {
        // This writes a static field, so it applies to every companion view, not just those
        // registered here.
        OblenoCompanionView.companionBannerTimeout = timeoutCompanionRequest;
    }
    
    public void setFallbackRefreshInterval(int fallbackRefreshInterval) {
        // The interval is fixed when the Timer is scheduled, so a new value applies only from the
        // next startFillerAutoRefresh.
        this.mFallbackRefreshInterval = fallbackRefreshInterval;
    }
    
    public String getZoneId() {
        return mZoneId;
    }
    
    public void onStart() {
        if (!isCompanionEnabled()) {
            return;
        }
        
        // Clearing first removes any pending start or running timer, so the 5000 ms delayed start
        // below cannot run twice.
        stopFillerAutoRefresh();
        mAvoidFlashHandler.postDelayed(mStartFillerRunnable, 5000);
    }
    
    public void onStop() {
        if (!isCompanionEnabled()) {
            return;
        }
        
        stopFillerAutoRefresh();
        
        cleanDeallocatedViews();
        
        for (WeakReference<OblenoCompanionView> compView : mCompanionViewsArray) {
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCompanionView", "outOfContext view = " + compView.get().toString());
            if (compView.get().getCompanionListener() != null) {
                compView.get().getCompanionListener().onCompanionViewOutOfContext(compView.get());
            }
        }
    }
    
    public void adStarted(AdData adData) {
        if (!isCompanionEnabled()) {
            return;
        }
        
        stopFillerAutoRefresh();
        loadCompanionAds(adData);
    }
    
    public void adFinished(boolean isStreamStopped) {
        if (!isCompanionEnabled()) {
            return;
        }
        
        // When ads are not always displayed, views are released to their listeners. Otherwise
        // filler refresh restarts after 500 ms, but only if a fallback zone is set and the stream
        // was not stopped.
        if (!mAlwaysDisplayAds) {
            
            cleanDeallocatedViews();
            
            for (WeakReference<OblenoCompanionView> compView : mCompanionViewsArray) {
            
                Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCompanionView", "outOfContext view = " + compView.get().toString());
                if (compView.get().getCompanionListener() != null) {
                    compView.get().getCompanionListener().onCompanionViewOutOfContext(compView.get());
                }
            }
        } else if (isFillerEnabled() && !isStreamStopped) {
            mAvoidFlashHandler.postDelayed(mStartFillerRunnable, 500);
        }
    }
    
    /**
     * Timer ticks on its own background thread and hands each load to the handler's thread. The
     * first load is immediate (delay 0) and then repeats every mFallbackRefreshInterval ms. A
     * running timer is stopped first, so only one exists.
     */
    private void startFillerAutoRefresh() {
        if (!mAlwaysDisplayAds) {
            return;
        }
        
        stopFillerAutoRefresh();
        mRefreshTimer = new Timer();
        mRefreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mAvoidFlashHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadCompanionBannerWithFiller();
                    }
                });
            }
        }, 0, mFallbackRefreshInterval);
    }
    
    /**
     * Returns early unless ads always display. The cancel and purge calls drop all scheduled
     * ticks, and nulling the timer lets the next start create a fresh one.
     */
    private void stopFillerAutoRefresh() {
        if (!mAlwaysDisplayAds) {
            return;
        }
        
        mAvoidFlashHandler.removeCallbacks(mStartFillerRunnable);
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer.purge();
            mRefreshTimer = null;
        }
    }
    
    private void loadCompanionAds(AdData adData) {
        cleanDeallocatedViews();
        
        for (WeakReference<OblenoCompanionView> compView : mCompanionViewsArray) {
            // The filler URL goes to each view as a second argument. The ad URL can be null when
            // the context is empty.
            compView.get().loadUrl(getCompanionAdURL(adData.oblenoContext, adData.companionZoneId), getCompanionFillerURL());
        }
    }
    
    private void loadCompanionBannerWithFiller() {
        cleanDeallocatedViews();
        
        for (WeakReference<OblenoCompanionView> compView : mCompanionViewsArray) {
            compView.get().loadUrl(getCompanionFillerURL(), null);
        }
    }
    
    /**
     * With base B, zone "z 1" and context "ab", this gives B?zoneId=z%201&context=ab. It returns
     * null when the context is empty, or when a context comes without a companion zone id, which
     * is logged.
     */
    private String getCompanionAdURL(String oblenoContext, String companionZoneId) {
        if (mCompanionBaseURL == null) {
            return null;
        }
        String companionURLStr = null;
        if (oblenoContext != null && oblenoContext.length() > 0) {
            if (companionZoneId != null && companionZoneId.length() > 0) {
                companionURLStr = mCompanionBaseURL + "?zoneId=" + Uri.encode(companionZoneId) + "&context=" + Uri.encode(oblenoContext);
            } else {
                Logger.log(LoggingBehavior.INFORMATIONAL, "CompanionAdManager", "!!!!! Not OK! Invalid configuration!");
            }
        }
        return companionURLStr;
    }
    
    private String getCompanionFillerURL() {
        if (mCompanionBaseURL == null) {
            return null;
        }
        // The fallback zone id is appended without encoding. Fallback "f" gives B?zoneId=f.
        String companionURLStr = mCompanionBaseURL + "?zoneId=" + mFallbackZoneId;
        
        return companionURLStr;
    }
    
    private boolean isCompanionEnabled() {
        return mCompanionBaseURL != null && mCompanionBaseURL.length() > 0;
    }
    
    
    /**
     * Filler needs both a non-empty base URL and a non-empty fallback zone id.
     */
    private boolean isFillerEnabled() {
        return isCompanionEnabled() && mFallbackZoneId != null && mFallbackZoneId.length() > 0;
    }
}
