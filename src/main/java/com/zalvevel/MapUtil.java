/*
 * Converts nested key/value data between React Native bridge maps, org.json objects and plain Java
 * maps. It recurses into nested maps itself and hands lists to ArrayUtil. Bridge maps are walked
 * by the declared ReadableType of each key, while JSON and Java maps are walked by the runtime
 * class of each value. Every bridge number is read as a double, so a whole number comes out as a
 * Double.
 */
package com.zalvevel;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtil {

    /**
     * Builds a new JSONObject with one entry per key of the bridge map. Nested maps recurse
     * through this method, and arrays go through ArrayUtil.toJSONArray.
     */
    public static JSONObject toJSONObject(ReadableMap readableMap) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                // org.json removes a key whose value is put as null, so a null field does not
                // appear in the result at all.
                case Null:
                    jsonObject.put(key, null);
                    break;
                case Boolean:
                    jsonObject.put(key, readableMap.getBoolean(key));
                    break;
                // Bridge numbers carry no int or double distinction, so a field holding 3 is
                // stored as 3.0.
                case Number:
                    jsonObject.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    jsonObject.put(key, readableMap.getString(key));
                    break;
                case Map:
                    jsonObject.put(key, MapUtil.toJSONObject(readableMap.getMap(key)));
                    break;
                case Array:
                    jsonObject.put(key, ArrayUtil.toJSONArray(readableMap.getArray(key)));
                    break;
            }
        }
        return jsonObject;
    }

    /**
     * Turns a JSONObject into a HashMap, replacing nested JSONObjects with maps and JSONArrays
     * with ArrayUtil's array form. A JSON null comes back as the JSONObject.NULL sentinel rather
     * than Java null, because get returns that sentinel and it matches neither branch.
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            if (value instanceof JSONArray) {
                value = ArrayUtil.toArray((JSONArray) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Does the same walk as toJSONObject but fills a HashMap. A null field stays here as a key
     * mapped to null, unlike in the JSON form.
     */
    public static Map<String, Object> toMap(ReadableMap readableMap) {
        Map<String, Object> map = new HashMap<>();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Null:
                    map.put(key, null);
                    break;
                case Boolean:
                    map.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    map.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    map.put(key, readableMap.getString(key));
                    break;
                case Map:
                    map.put(key, toMap(readableMap.getMap(key)));
                    break;
                case Array:
                    map.put(key, ArrayUtil.toArray(readableMap.getArray(key)));
                    break;
            }
        }
        return map;
    }

    /**
     * Copies a Java map into a new bridge map, choosing the put method by the runtime class of
     * each value. Nested maps recurse, and arrays are passed to ArrayUtil.toWritableArray as
     * Object[].
     */
    public static WritableMap toWritableMap(Map<String, Object> map) {
        WritableMap writableMap = Arguments.createMap();
        Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            Object value = entry.getValue();
            // Null must be tested first, because the last branch calls getClass on the value and
            // would throw on null.
            if (value == null) {
                writableMap.putNull(entry.getKey());
            }else if (value instanceof Boolean) {
                writableMap.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Double) {
                writableMap.putDouble(entry.getKey(), (Double) value);
            } else if (value instanceof Integer) {
                writableMap.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof String) {
                writableMap.putString(entry.getKey(), (String) value);
            } else if (value instanceof Map) {
                writableMap.putMap(entry.getKey(), toWritableMap((Map) value));
            } else if (value.getClass() != null && value.getClass().isArray()) {
                writableMap.putArray(entry.getKey(), ArrayUtil.toWritableArray((Object[]) value));
            }
            // Each entry is removed from the passed map after it is visited, including skipped
            // ones, so the caller's map is empty when this returns.
            iterator.remove();
        }
        return writableMap;
    }
}
