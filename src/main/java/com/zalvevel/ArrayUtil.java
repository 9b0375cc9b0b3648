/*
 * Moves array data across the React Native bridge in both directions. toJSONArray and the two
 * toArray overloads turn incoming bridge or JSON arrays into org.json or plain Object[] form, and
 * toWritableArray turns an Object[] back into a bridge array. Each method walks its input once by
 * index and recurses into nested arrays itself. Nested objects go to the matching MapUtil method.
 * Chaining toJSONArray, toArray(JSONArray) and toWritableArray, then converting to JSON again,
 * gives the same JSON text as the first conversion.
 */
package com.zalvevel;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The array twin of MapUtil: converts between React Native bridge arrays, org.json arrays and
 * plain Java arrays, with MapUtil's rules, and hands nested maps to MapUtil.
 */
public class ArrayUtil {

    /**
     * Every bridge Number becomes a double and Null entries are dropped, as in
     * MapUtil.toJSONObject.
     */
    public static JSONArray toJSONArray(ReadableArray readableArray) throws JSONException {
        // Because Null entries are skipped, later entries move down: the bridge array [1, null,
        // "a"] becomes the JSON array [1.0, "a"], of length 2.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    break;
                case Boolean:
                    jsonArray.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    jsonArray.put(readableArray.getDouble(i));
                    break;
                case String:
                    jsonArray.put(readableArray.getString(i));
                    break;
                case Map:
                    jsonArray.put(MapUtil.toJSONObject(readableArray.getMap(i)));
                    break;
                case Array:
                    jsonArray.put(toJSONArray(readableArray.getArray(i)));
                    break;
            }
        }
        return jsonArray;
    }

    /**
     * Strings, numbers and booleans are stored as the JSON array returned them. The two checks
     * never both apply, since a value already turned into a Map is no longer a JSONArray.
     */
    public static Object[] toArray(JSONArray jsonArray) throws JSONException {
        Object[] array = new Object[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                value = MapUtil.toMap((JSONObject) value);
            }
            if (value instanceof JSONArray) {
                value = toArray((JSONArray) value);
            }
            array[i] = value;
        }
        return array;
    }

    /**
     * Unlike toJSONArray, a Null entry is kept as a Java null, so the result has the input's
     * length and every entry keeps its index. Numbers still arrive as Double, so an int 3 from
     * JavaScript becomes 3.0.
     */
    public static Object[] toArray(ReadableArray readableArray) {
        Object[] array = new Object[readableArray.size()];
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    array[i] = null;
                    break;
                case Boolean:
                    array[i] = readableArray.getBoolean(i);
                    break;
                case Number:
                    array[i] = readableArray.getDouble(i);
                    break;
                case String:
                    array[i] = readableArray.getString(i);
                    break;
                case Map:
                    array[i] = MapUtil.toMap(readableArray.getMap(i));
                    break;
                case Array:
                    array[i] = toArray(readableArray.getArray(i));
                    break;
            }
        }
        return array;
    }

    /**
     * Same value rules as MapUtil.toWritableMap: types not listed are skipped.
     */
    public static WritableArray toWritableArray(Object[] array) {
        WritableArray writableArray = new WritableNativeArray();
        // Nulls are pushed, so positions are kept. A Long or Float matches no branch and is left
        // out, which shifts later entries down by one.
        for (Object value : array) {
            if (value == null) {
                writableArray.pushNull();
            } else if (value instanceof Boolean) {
                writableArray.pushBoolean((Boolean) value);
            } else if (value instanceof Double) {
                writableArray.pushDouble((Double) value);
            } else if (value instanceof Integer) {
                writableArray.pushInt((Integer) value);
            } else if (value instanceof String) {
                writableArray.pushString((String) value);
            } else if (value instanceof Map) {
                writableArray.pushMap(MapUtil.toWritableMap((Map) value));
            } else if (value.getClass().isArray()) {
                writableArray.pushArray(toWritableArray((Object[]) value));
            }
        }
        return writableArray;
    }
}
