/*
 * Recursively converts org.json trees into plain Java collections. toMap and toList call each
 * other for nested objects and arrays, replace JSONObject.NULL with Java null, and pass strings,
 * numbers and booleans through as org.json returns them.
 */
package com.mivivel.voice.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Keeps index order, so [1, null, {"a":[2]}] becomes [1, null, {a=[2]}]. Unlike toMap, a null
     * array is not guarded.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONObject) {
                result.add(toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                result.add(toList((JSONArray) value));
            } else if (value.equals(JSONObject.NULL)) {
                result.add(null);
            } else {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * A null object yields an empty map. Key order is lost in the HashMap. A key holding JSON null
     * maps to a null value, so containsKey still tells it apart from a missing key.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> result = new HashMap<>();
        if (object == null) {
            return result;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                result.put(key, toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                result.put(key, toList((JSONArray) value));
            } else if (value.equals(JSONObject.NULL)) {
                result.put(key, null);
            } else {
                result.put(key, value);
            }
        }
        return result;
    }

}
