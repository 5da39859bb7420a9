package com.obleno.example;

import android.app.Application;

import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoSDKConfig;

/**
 * The example app: it starts the SDK with its companion server and zones, as an app does in onCreate.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OblenoSDK.init(this, new OblenoSDKConfig("http://companion.obleno.com/companion", "7", "8", false));
    }
}
