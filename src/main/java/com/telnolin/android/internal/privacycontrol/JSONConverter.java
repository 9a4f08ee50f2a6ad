/*
 * Each extract method parses the whole string again and reads one top-level field. A caller that
 * needs the weights, both thresholds and the timestamp therefore parses the same text four times.
 * Gson's getAs methods do the type conversion and throw on a wrong type.
 */
package com.telnolin.android.internal.privacycontrol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * Reads the privacy database in its JSON form, as the update server sends it and as the default
 * set ships in the assets:
 * {"timestamp": 1420070400, "thresh_low": 0.1, "thresh_high": 0.3, "weights": {"READ_SMS": 9, ...}}.
 * A missing or malformed value throws an unchecked exception.
 */
public final class JSONConverter {

    public static JsonObject parse(String json) {
        // getAsJsonObject throws unless the top level is a JSON object, for example when it is an
        // array.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    public static ArrayList<WeightedPermission> convertJSONtoWeightedPermission(String json) {
        ArrayList<WeightedPermission> ret = new ArrayList<WeightedPermission>();
        // Every entry of the weights object becomes one WeightedPermission, in the object's order.
        // A single non-numeric weight throws and no list is returned.
        for (Map.Entry<String, JsonElement> entry : parse(json).getAsJsonObject("weights").entrySet()) {
            ret.add(new WeightedPermission(entry.getKey(), entry.getValue().getAsDouble()));
        }
        return ret;
    }

    public static double extractThreshLow(String json) {
        return parse(json).get("thresh_low").getAsDouble();
    }

    public static double extractThreshHigh(String json) {
        return parse(json).get("thresh_high").getAsDouble();
    }

    public static long extractTimestamp(String json) {
        return parse(json).get("timestamp").getAsLong();
    }
}
