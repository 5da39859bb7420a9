/*
 * Sends HTTP requests to a list of tracking URLs on a background thread and logs each outcome. The
 * response body is never read.
 */
package com.obleno.sdk.internal.managers;

import android.os.AsyncTask;

import com.obleno.sdk.LoggingBehavior;
import com.obleno.sdk.internal.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ImpressionTracker {
    
    /**
     * The whole batch runs in sequence as one task on AsyncTask's shared pool, so a slow URL
     * delays the ones after it. The list is read when the task runs, not when it is queued.
     */
    public static void startABatchOfURLRequests(final java.util.List<String> urls) {
        Logger.log(LoggingBehavior.INFORMATIONAL, "ImpressionTracker","------ startABatchOfURLReq urls = "+urls.toString());
        
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            
            @Override
            public void run() {
                for (String url : urls) {
                    executeRequest(url);
                }
                Logger.log(LoggingBehavior.INFORMATIONAL, "ImpressionTracker","All operations in batch complete!");
            }
            
        });
    }
    
    public static void executeRequest(String urlStr) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the request, which is a GET by default. Only 200 counts as
            // success, so a 204 is logged as a failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Logger.log(LoggingBehavior.INFORMATIONAL, "ImpressionTracker", "request completed (" + urlStr + ")");
            } else {
                Logger.log(LoggingBehavior.ERRORS, "ImpressionTracker", "request failed (" + urlStr + ")");
            }
        } catch (MalformedURLException e) {
            Logger.log(LoggingBehavior.ERRORS, "ImpressionTracker", "request failed - MalformedURLException: " + e);
        } catch (IOException e) {
            Logger.log(LoggingBehavior.ERRORS, "ImpressionTracker", "request failed - IOException: " + e);
        }
    }
}
