/*
 * Builds AdData records from three sources: a semicolon-separated string, an AdResponse object, or
 * a stream of comma-separated Base64 key=value items that may arrive split across calls.
 * processOblenoData decodes each complete item and passes it to processKeyValueString, which fills
 * the matching field by key prefix. An unfinished trailing item is held in a static buffer shared
 * by all calls and joined to the first item of the next call. The constructor relies on
 * resetObject for the default field values.
 */
package com.obleno.sdk.internal;

import android.util.Base64;

import com.obleno.phantom.AdResponse;
import com.obleno.sdk.LoggingBehavior;

import java.util.ArrayList;
import java.util.List;

public class AdData {
    
    public static final String KEY_OBLENO_ID = "adId=";
    public static final String KEY_OBLENO_DURATION = "duration=";
    public static final String KEY_OBLENO_CONTEXT = "ctx=";
    public static final String KEY_OBLENO_COMPANION_ZONE_ID = "czid=";
    /**
     * Unlike the other keys this one has no '=', so any item starting with "url" matches, such as
     * "url=..." or "url2=...", and the '=' is located separately.
     */
    public static final String KEY_OBLENO_URL = "url";
    public static final String KEY_OBLENO_POSITION = "pos=";
    
    public String adID;
    public long duration;
    public String oblenoContext;
    public String companionZoneId;
    public java.util.List<String> urls;
    public long position;
    
    public AdData() {
        resetObject();
    }
    
    /**
     * Only the text before the first ';' is kept, as the context, so "abc;5" gives context "abc".
     * Every other field keeps its reset default.
     */
    public static AdData processOblenoContextOldFormat(String stringData) {
        AdData data = new AdData();
        String[] encodedArray = stringData.split(";");
        
        // set obleno context
        data.oblenoContext = encodedArray[0];
        
        return data;
    }
    
    public static AdData processAdResponse(AdResponse adResponse) {
        AdData data = new AdData();
        if (adResponse == null) {
            return data;
        }
        // For example, 30 seconds becomes 30000 ms, the unit AdBreakManager passes to postDelayed.
        data.duration = adResponse.duration * 1000L; // seconds to milliseconds
        data.oblenoContext = adResponse.context;
        return data;
    }
    
    /**
     * Holds the unfinished tail of the previous chunk. Being static, it is shared by every caller
     * of processOblenoData.
     */
    private static String lastKVItemReceived = "";
    
    public static AdData processOblenoData(String adwStringData) {
        // A chunk with no comma holds no finished item, so it is appended to the buffer and the
        // caller gets null.
        if (!adwStringData.contains(",")) {
            lastKVItemReceived = lastKVItemReceived + adwStringData;
            return null;
        }
        
        AdData data = new AdData();
        String[] encodedArray = adwStringData.split(",");
        
        // If the chunk does not end with ',', its last piece is incomplete and is skipped here,
        // then buffered below. Because split drops trailing empty strings, a chunk ending with ','
        // decodes every piece and clears the buffer.
        boolean hasMetaBuffer = !adwStringData.endsWith(",");
        
        for (int i = 0; i < encodedArray.length - (hasMetaBuffer ? 1:0); i++) {
            String encodedString = encodedArray[i];
            // Empty pieces are skipped, except the first one when the buffer holds text. A chunk
            // that starts with ',' therefore still completes the buffered item.
            if (encodedString.length() > 0 || (i == 0 && lastKVItemReceived.length() > 0)) {
                
                if (i == 0 && lastKVItemReceived != null && lastKVItemReceived.length() > 0) {
                    encodedString = lastKVItemReceived + encodedString;
                }
                
                String decodedString = null;
                // If decoding fails, decodedString stays null, and processKeyValueString logs and
                // ignores it. The bytes become text in the platform default charset.
                try {
                    byte[] valueDecoded = Base64.decode(encodedString, Base64.DEFAULT);
                    decodedString = new String(valueDecoded);
                } catch (Exception ignored) {
                
                }
                data.processKeyValueString(decodedString);
            }
        }
        
        // in case the last item is not finished we put it in a buffer until we get the rest of the data (the next packet)
        lastKVItemReceived = hasMetaBuffer ? encodedArray[encodedArray.length - 1]:"";
        return data;
    }
    
    /**
     * Prefixes are tested in order and the first match wins. A non-numeric duration or position
     * throws NumberFormatException, which is caught neither here nor in processOblenoData.
     */
    public void processKeyValueString(String keyValueString) {
        
        if (keyValueString == null) {
            Logger.log(LoggingBehavior.INFORMATIONAL, "processKeyValueString", "keyValueString is null.");
            return;
        }
        
        boolean processedOk = true;
        if (keyValueString.startsWith(KEY_OBLENO_ID)) {
            adID = keyValueString.substring(KEY_OBLENO_ID.length(), keyValueString.length());
        } else if (keyValueString.startsWith(KEY_OBLENO_DURATION)) {
            duration = Long.parseLong(keyValueString.substring(KEY_OBLENO_DURATION.length(), keyValueString.length()));
        } else if (keyValueString.startsWith(KEY_OBLENO_CONTEXT)) {
            oblenoContext = keyValueString.substring(KEY_OBLENO_CONTEXT.length(), keyValueString.length());
        } else if (keyValueString.startsWith(KEY_OBLENO_COMPANION_ZONE_ID)) {
            companionZoneId = keyValueString.substring(KEY_OBLENO_COMPANION_ZONE_ID.length(), keyValueString.length());
        } else if (keyValueString.startsWith(KEY_OBLENO_URL)) {
            int pos = keyValueString.indexOf("=");
            // An item with no '=' after the prefix is ignored. "url2=abc" adds "abc" to urls, and
            // repeated url items accumulate.
            if(pos > 0) {
                String url = keyValueString.substring(pos + 1, keyValueString.length());
                urls.add(url);
            }
        } else if (keyValueString.startsWith(KEY_OBLENO_POSITION)) {
            position = Long.parseLong(keyValueString.substring(KEY_OBLENO_POSITION.length(), keyValueString.length()));
        } else {
            processedOk = false;
        }
        
        if (processedOk) {
            Logger.log(LoggingBehavior.INFORMATIONAL, "processKeyValueString", "processed: " + keyValueString);
        } else {
            Logger.log(LoggingBehavior.ERRORS, "processKeyValueString", "received unknown item: " + keyValueString + ". You probably should update the Obleno SDK.");
        }
    }
    /**
     * -1 marks duration and position as unset. AdBreakManager starts a timed break only when
     * duration > 0. Each call replaces urls with a new list.
     */
    public void resetObject(){
        adID = "";
        oblenoContext = "";
        companionZoneId = "";
        duration = -1;
        position = -1;
        urls = new ArrayList<>();
    }
}
