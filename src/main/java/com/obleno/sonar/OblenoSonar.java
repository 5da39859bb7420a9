/*
 * Listens to the accelerometer, smooths each reading through a low-pass filter and keeps the
 * latest results in a list. The sensor callback writes that list, and decorateURL and upload read
 * it, each under the list's own lock. decorateURL turns the list into one mean-magnitude parameter
 * on an ad URL. upload snapshots the list and the ad-break notes into a JSON body and posts it on
 * a background thread. initialiseSonar must run first: it supplies the Config that decorateURL
 * checks and upload reads, and it starts the sensor, the ad-break listener and the timed uploads.
 */
package com.obleno.sonar;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;

import com.ixberia.HttpClient;
import com.obleno.sdk.LoggingBehavior;
import com.obleno.sdk.ZCSettings;
import com.obleno.sdk.internal.AdData;
import com.obleno.sdk.internal.Logger;
import com.obleno.sdk.internal.managers.AdBreakManager;
import com.obleno.utils.AccelerometerFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Senses the listener's motion through the accelerometer. Prediction adds the sensed motion to the
 * stream URL; tracking notes the ad breaks; training, and dynamic uploads every
 * ZCSettings.getDynamicDataUploadInterval() seconds, send the sensed samples to the sonar endpoint.
 */
public class OblenoSonar implements SensorEventListener {

    private static final String SONAR_TAG = "OblenoSonar";
    private static final String SONAR_UPLOAD_URL = "https://sonar.obleno.com/upload";
    private static final String PARAM_son_motion = "aw_0_son.motion";
    // SENSOR_DELAY_GAME delivers about 50 samples a second; motion below 5 Hz is kept.
    private static final double SAMPLES_PER_SECOND = 50.0;
    private static final double CUT_OFF_FREQUENCY = 5.0;
    /**
     * At about 50 samples a second, 500 samples hold roughly the last ten seconds of motion.
     */
    private static final int MAX_SAMPLES = 500;

    private static OblenoSonar mInstance = null;

    public class Config {
        public String idfa;
        public boolean predictionEnabled;
        public boolean dynamicEnabled;
        public boolean trackingEnabled;
    }

    /**
     * Null until initialiseSonar runs; decorateURL answers null while it is.
     */
    private Config mConfig;
    private final AccelerometerFilter mFilter = new AccelerometerFilter(SAMPLES_PER_SECOND, CUT_OFF_FREQUENCY);
    /**
     * The latest filtered x, y, z samples, oldest first, at most MAX_SAMPLES.
     */
    private final List<double[]> mSamples = new ArrayList<>();
    /**
     * Ad break starts and ends noted since the last upload.
     */
    private final List<String> mAdBreaks = new ArrayList<>();
    /**
     * Set once; the null check in initialiseSonar stops a repeated call from starting a second
     * upload timer.
     */
    private Timer mDynamicTimer;

    public static synchronized OblenoSonar sharedManager() {
        if (mInstance == null) {
            mInstance = new OblenoSonar();
        }
        return mInstance;
    }

    public void initialiseSonar(Context context, AdBreakManager adBreakManager, Config config) {
        mConfig = config;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A device without an accelerometer still gets ad-break tracking and timed uploads, with
        // an empty sample list.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        } else {
            // Written only if INFORMATIONAL has been added to Logger's enabled set, which starts
            // with developer errors alone.
            Logger.log(LoggingBehavior.INFORMATIONAL, SONAR_TAG, "no accelerometer, nothing to sense");
        }

        if (config.trackingEnabled) {
            adBreakManager.setAdBreakManagerListener(new AdBreakManager.AdBreakManagerListener() {
                @Override
                public void onOblenoAdStarted(AdData adData) {
                    noteAdBreak("start:" + adData.oblenoContext);
                }

                @Override
                public void onOblenoAdFinished(boolean isAdBreakCut) {
                    noteAdBreak(isAdBreakCut ? "cut" : "end");
                }
            });
        }

        if (config.dynamicEnabled && mDynamicTimer == null) {
            // Seconds become milliseconds in long arithmetic; an interval of 60 gives a first
            // upload after 60000 ms and then one every 60000 ms.
            long interval = ZCSettings.getInstance().getDynamicDataUploadInterval() * 1000L;
            mDynamicTimer = new Timer("OblenoSonar", true);
            mDynamicTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // With a null URL, JSONObject.put drops the "url" key, so timed uploads carry
                    // only samples and ad breaks.
                    upload(null);
                }
            }, interval, interval);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The filter is fed first so that its x, y and z fields hold this event's smoothed values.
        mFilter.addAcceleration(event);
        synchronized (mSamples) {
            // A fresh array per event, because the next event overwrites the filter's fields.
            mSamples.add(new double[]{mFilter.x, mFilter.y, mFilter.z});
            // Drops the oldest sample once the list passes the cap: the 501st sample pushes out
            // the first, so the size stays at 500.
            if (mSamples.size() > MAX_SAMPLES) {
                mSamples.remove(0);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Each note reads like "start:<context>@<millis>", "end@<millis>" or "cut@<millis>", taking
     * the wall clock at the moment of the callback.
     */
    private void noteAdBreak(String event) {
        synchronized (mAdBreaks) {
            mAdBreaks.add(event + "@" + System.currentTimeMillis());
        }
    }

    /**
     * Adds the mean filtered acceleration to url, which ends in "&" and still does after. Null
     * while prediction is off or nothing has been sensed yet.
     */
    public String decorateURL(String url) {
        if (mConfig == null || !mConfig.predictionEnabled) {
            return null;
        }
        // Mean of each sample's vector length: samples (3, 4, 0) and (0, 0, 1) have lengths 5 and
        // 1, so motion is 3 and the result is url + "aw_0_son.motion=3.0000&".
        double motion = 0;
        synchronized (mSamples) {
            if (mSamples.isEmpty()) {
                return null;
            }
            for (double[] sample : mSamples) {
                motion += Math.sqrt(sample[0] * sample[0] + sample[1] * sample[1] + sample[2] * sample[2]);
            }
            motion /= mSamples.size();
        }
        // Locale.US keeps the decimal point a dot whatever the device locale.
        return url + PARAM_son_motion + "=" + String.format(Locale.US, "%.4f", motion) + "&";
    }

    public void uploadTrainingDataAndSelfDeclaredURL(String url) {
        upload(url);
    }

    /**
     * Posts the sensed samples, the ad breaks noted since the last upload and, for training, the
     * self-declared URL, off the main thread.
     */
    private void upload(String selfDeclaredURL) {
        // The body is built on the calling thread, so it holds the samples and breaks as they
        // stand at the call.
        final JSONObject body = new JSONObject();
        try {
            body.put("idfa", mConfig.idfa);
            body.put("url", selfDeclaredURL);
            JSONArray samples = new JSONArray();
            synchronized (mSamples) {
                for (double[] sample : mSamples) {
                    samples.put(new JSONArray().put(sample[0]).put(sample[1]).put(sample[2]));
                }
            }
            body.put("samples", samples);
            // Copying and clearing under one lock means a break noted in the meantime waits for
            // the next upload instead of slipping between the two steps.
            synchronized (mAdBreaks) {
                body.put("adBreaks", new JSONArray(mAdBreaks));
                mAdBreaks.clear();
            }
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, SONAR_TAG, "upload not built: " + e);
            return;
        }
        // The network call runs on AsyncTask's shared pool, so upload returns at once and neither
        // the timer thread nor the caller waits on it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    HttpClient httpClient = new HttpClient();
                    httpClient.execute(SONAR_UPLOAD_URL, "POST", body.toString().getBytes("UTF-8"), headers);
                    Logger.log(LoggingBehavior.INFORMATIONAL, SONAR_TAG, "upload answered " + httpClient.responseCode);
                } catch (Exception e) {
                    Logger.log(LoggingBehavior.ERRORS, SONAR_TAG, "upload failed: " + e);
                }
            }
        });
    }
}
