package com.obleno.sdk;

/**
 * One key/value item of the stream's metadata, as the player hands it to OblenoSDK.onMetadata.
 */
public class MetadataItem {
    public String key;
    public String value;

    public MetadataItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
