package com.obleno.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.obleno.Constants;
import com.obleno.sdk.internal.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The SDK's remote settings: an XML file per installation id on the settings server, with one
 * element per setting named as its getter without "get". Until a file arrives every remote feature
 * is off and the companion timeout and refresh interval keep the companion classes' values.
 */
public class ZCSettings {

    public interface Listener {
        void onSuccess();

        void onFailure(Exception ex);
    }

    private static final String ZC_TAG = "ZCSettings";
    private static final String SETTINGS_URL = "https://settings.obleno.com/zc/";
    private static final int DEFAULT_TIMEOUT_COMPANION_REQUEST = 1200; // ms
    private static final int DEFAULT_FALLBACK_REFRESH_INTERVAL = 30000; // ms

    private static ZCSettings mInstance = null;

    /**
     * Replaced whole when a file arrives, so readers on other threads see one file or the other.
     */
    private volatile Map<String, String> mSettings = new HashMap<>();

    public static synchronized ZCSettings getInstance() {
        if (mInstance == null) {
            mInstance = new ZCSettings();
        }
        return mInstance;
    }

    /**
     * Drops what an earlier file set, so every setting is back at its default.
     */
    public void init(Context context) {
        mSettings = new HashMap<>();
    }

    /**
     * Fetches fileName off the main thread; the listener hears the result on the main thread. On
     * failure the settings stay as they were.
     */
    public void doRequest(Context context, final String fileName, final Listener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mSettings = fetch(SETTINGS_URL + fileName);
                    Logger.log(LoggingBehavior.INFORMATIONAL, ZC_TAG, "settings " + fileName + ": " + mSettings);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                } catch (final Exception e) {
                    Logger.log(LoggingBehavior.ERRORS, ZC_TAG, "settings " + fileName + " failed: " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    private static Map<String, String> fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(Constants.REQUEST_TIMEOUT);
        conn.setReadTimeout(Constants.REQUEST_TIMEOUT);
        try {
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn.getInputStream()).getDocumentElement();
            Map<String, String> settings = new HashMap<>();
            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    settings.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent().trim());
                }
            }
            return settings;
        } finally {
            conn.disconnect();
        }
    }

    private boolean getBoolean(String name) {
        return Boolean.parseBoolean(mSettings.get(name));
    }

    /**
     * A missing or malformed value gives the default.
     */
    private int getInt(String name, int defaultValue) {
        try {
            return Integer.parseInt(mSettings.get(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getMetricsEnable() {
        return getBoolean("MetricsEnable");
    }

    public String getMetricsUrl() {
        return mSettings.get("MetricsUrl");
    }

    public boolean getGeolocationEnable() {
        return getBoolean("GeolocationEnable");
    }

    public boolean getIxberiaEnable() {
        return getBoolean("IxberiaEnable");
    }

    public String getIxberiaPartnerId() {
        return mSettings.get("IxberiaPartnerId");
    }

    public String getIxberiaPartnerSecret() {
        return mSettings.get("IxberiaPartnerSecret");
    }

    public boolean getSonarEnabled() {
        return getBoolean("SonarEnabled");
    }

    public boolean getSonarPredictionEnabled() {
        return getBoolean("SonarPredictionEnabled");
    }

    public boolean getSonarTrackingEnabled() {
        return getBoolean("SonarTrackingEnabled");
    }

    public boolean getSonarTrainEnabled() {
        return getBoolean("SonarTrainEnabled");
    }

    /**
     * Seconds between dynamic sonar uploads; 0 turns them off.
     */
    public int getDynamicDataUploadInterval() {
        return getInt("DynamicDataUploadInterval", 0);
    }

    /**
     * Milliseconds.
     */
    public int getTimeoutCompanionRequest() {
        return getInt("TimeoutCompanionRequest", DEFAULT_TIMEOUT_COMPANION_REQUEST);
    }

    /**
     * Milliseconds.
     */
    public int getFallbackRefreshInterval() {
        return getInt("FallbackRefreshInterval", DEFAULT_FALLBACK_REFRESH_INTERVAL);
    }
}
