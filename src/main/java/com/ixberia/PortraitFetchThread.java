package com.ixberia;

import android.content.Context;
import android.os.Handler;

import com.ixberia.portraitlib.GetPortraitListener;
import com.ixberia.portraitlib.Portrait;
import com.ixberia.portraitlib.IxberiaPortrait;

/**
 * Requests a portrait when run. With retry on, any failure except codes 2 and 3 schedules another
 * attempt, with a delay doubling from 1.3 s to at most three hours.
 */
public final class PortraitFetchThread extends Thread implements GetPortraitListener {
    private Context mContext = null;

    private boolean retryEnabled = false;

    private PartnerPreferences preferences;
    private long retryDelayMs = 1300;

    public PortraitFetchThread(Context context, boolean shouldRetryAfterFailure) {
        mContext = context;
        this.preferences = new PartnerPreferences(context);
        retryEnabled = shouldRetryAfterFailure;
    }

    @Override
    public void run() {
        try {
            IxberiaPortrait.getPortrait(this.mContext,
                    this.preferences.getPartnerId(),
                    this.preferences.getPartnerSecret(),
                    this);
        } catch (Exception e) {

        }
    }

    public void onSuccess(Portrait portrait) {

    }

    public void onFail(int errorCode, String errorMsg) {
        if(retryEnabled) {
            if(errorCode != 2 &&
               errorCode != 3) {
                // some other error, attempt to retry
                Handler handler = new Handler();
                // The current delay is used before doubling, so attempts follow 1.3 s, 2.6 s, 5.2
                // s, and so on.
                handler.postDelayed(this, retryDelayMs);

                if(retryDelayMs * 2 > 3 * 60 * 60 *1000) { // max 3 hours
                    retryDelayMs = 3 * 60 * 60 *1000;
                }
                else {
                    retryDelayMs = retryDelayMs * 2;
                }
            }
        }
    }
}
