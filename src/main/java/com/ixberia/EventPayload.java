/*
 * Plain data holders for one logged event, with conversion to org.json objects. The sender copies
 * the top-level fields into a JSON object itself, while EventInfo and DeviceState each build their
 * own sub-object. DeviceState nests UserContext, which nests DeviceContext, and holds a list of
 * CompetitorState. Optional parts are left out of the JSON when null rather than written as JSON
 * null.
 */
package com.ixberia;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventPayload
{
    String partnerId;
    String partnerSecret;
    String deviceId;
    String appId;
    String platform;

    /**
     * Serialized by its own toJson; the sender places the result under "eventInfo".
     */
    EventInfo eventInfo;

    /**
     * The sender puts this under the key "phoneState", not "deviceState".
     */
    DeviceState deviceState;

    static final class EventInfo
    {
        String eventName;
        List<EventParam> params;

        /**
         * Params keep list order, so two params give
         * {"eventName":…,"eventParams":[{"key":"a","value":"1"},{"key":"b","value":"2"}]}; when
         * params is null the "eventParams" key is absent.
         */
        final JSONObject toJson() throws JSONException {
            final JSONObject json = new JSONObject();
            json.put("eventName", eventName);
            if(params != null) {
                JSONArray jsonParams = new JSONArray();
                for (EventParam param : params) {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("key", param.key);
                    jsonParam.put("value", param.value);
                    jsonParams.put(jsonParam);
                }
                json.put("eventParams", jsonParams);
            }

            return json;
        }
    }

    static final class EventParam
    {
        String key;
        String value;
    }

    static final class DeviceState
    {
        /**
         * Milliseconds; the builder sets 0 when the app's package info cannot be found.
         */
        long installTimeStamp;
        /**
         * Both space values are bytes, summed by the builder over the system and data partitions.
         */
        long totalSpace;
        long availableSpace;
        /**
         * Charge percentage the builder computes from the battery level and scale.
         */
        int batteryAvailable;
        String notificationToken;
        String appVersion;
        List<CompetitorState> competitors;

        UserContext userContext;

        final JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("installTimeStamp", installTimeStamp);
            json.put("totalSpace", totalSpace);
            json.put("availableSpace", availableSpace);
            json.put("batteryAvailable", batteryAvailable);
            // Android's JSONObject.put with a null value removes the key, so a missing token or
            // app version leaves that key out entirely.
            json.put("notificationToken", notificationToken);
            if (competitors != null) {
                JSONArray competitorsJArray = new JSONArray();
                for (CompetitorState competitor : competitors) {
                    JSONObject competitorObj = new JSONObject();
                    // Each competitor becomes {"id","name","present"}, and the array is stored
                    // under "competitorState".
                    competitorObj.put("id", competitor.id);
                    competitorObj.put("name", competitor.name);
                    competitorObj.put("present", competitor.present);
                    competitorsJArray.put(competitorObj);
                }
                json.put("competitorState", competitorsJArray);
            }

            json.put("appVersion", appVersion);

            // user context
            if (userContext != null) {
                UserContext userContext = this.userContext;
                JSONObject userContextJSON = new JSONObject();
                // Always written because the field is primitive; the other user-context fields
                // appear only when non-null.
                userContextJSON.put("timezoneUsesDayLightSavings", userContext.timezoneUsesDayLightSavings);
                if (userContext.timezone != null) {
                    userContextJSON.put("timezone", userContext.timezone);
                }
                if (userContext.deviceContext != null) {
                    DeviceContext deviceContextObj = userContext.deviceContext;
                    // A DeviceContext whose fields are all null still yields an empty
                    // "deviceContext" object, not a missing key.
                    JSONObject deviceContextJSON = new JSONObject();
                    if (deviceContextObj.deviceName != null) {
                        deviceContextJSON.put("deviceName", deviceContextObj.deviceName);
                    }
                    if (deviceContextObj.mccmnc != null) {
                        deviceContextJSON.put("mccmnc", deviceContextObj.mccmnc);
                    }
                    if (deviceContextObj.deviceModel != null) {
                        deviceContextJSON.put("deviceModel", deviceContextObj.deviceModel);
                    }
                    if (deviceContextObj.locale != null) {
                        deviceContextJSON.put("locale", deviceContextObj.locale);
                    }
                    if (deviceContextObj.deviceManufacturer != null) {
                        deviceContextJSON.put("deviceManufacturer", deviceContextObj.deviceManufacturer);
                    }
                    if (deviceContextObj.deviceName != null) {
                        deviceContextJSON.put("deviceName", deviceContextObj.deviceName);
                    }
                    if (deviceContextObj.carrierName != null) {
                        deviceContextJSON.put("carrierName", deviceContextObj.carrierName);
                    }
                    if (deviceContextObj.osVersion != null) {
                        deviceContextJSON.put("osVersion", deviceContextObj.osVersion);
                    }
                    userContextJSON.put("deviceContext", deviceContextJSON);
                }

                if (userContext.clientVersion != null) {
                    userContextJSON.put("clientVersion", userContext.clientVersion);
                }

                json.put("userContext", userContextJSON);
            }
            return json;
        }

    }



    static final class UserContext {
        public boolean timezoneUsesDayLightSavings;
        public String timezone;
        public DeviceContext deviceContext;
        public String clientVersion;
    }

    static final class DeviceContext {
        public String deviceName;
        public String mccmnc;
        public String deviceModel;
        public String locale;
        public String deviceManufacturer;
        public String carrierName;
        public String osVersion;
    }

    static final class CompetitorState
    {
        int id;
        /**
         * Boxed, so it may be null, in which case put drops the "present" key from that entry.
         */
        Boolean present;
        String name;
    }
}
