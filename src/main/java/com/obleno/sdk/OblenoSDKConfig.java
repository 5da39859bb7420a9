package com.obleno.sdk;

/**
 * Plain mutable settings; every field keeps the default below unless a caller or the four-argument
 * constructor sets it.
 */
public class OblenoSDKConfig {
    public String installationId = "SDK_3.0.17";
    public int locationAccuracy = 0;
    public int locationUpdateInterval = 60000;
    public int metricsPingInterval = 60;
    /**
     * This parameter circumvents from automatically sending a profile data when a user starts the application
     */
    public boolean profileDataDisable = false;
    /**
     * No companion base URL until one is given.
     */
    public String companionBaseURL = null;
    public String zoneId = "0";
    public String fallbackZoneId = "0";
    public boolean alwaysDisplayCompanionAds = false;

    /**
     * instantiates the OblenoSDKConfig with default values
     */
    public OblenoSDKConfig() {
    }

    /**
     * OblenoSDKConfig costructor with given param
     * @param companionBaseURL
     * @param zoneId
     * @param fallbackZoneId
     * @param alwaysDisplayCompanionAds
     */
    public OblenoSDKConfig(String companionBaseURL, String zoneId, String fallbackZoneId, boolean alwaysDisplayCompanionAds) {
        // Leaves the fields not passed here at their declared defaults.
        this();
        this.companionBaseURL = companionBaseURL;
        this.zoneId = zoneId;
        this.fallbackZoneId = fallbackZoneId;
        this.alwaysDisplayCompanionAds = alwaysDisplayCompanionAds;
    }

}
