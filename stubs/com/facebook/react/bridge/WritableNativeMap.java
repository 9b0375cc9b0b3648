/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot run on the JVM): only the members this project calls. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** A plain Java map. */
public class WritableNativeMap extends HashMap<String, Object> implements WritableMap {
    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        Iterator<String> keys = new ArrayList<>(keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public ReadableType getType(String name) {
        // A missing key reads as Null here, where React Native throws NoSuchKeyException for it.
        return ReadableType.of(get(name));
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) get(name)).doubleValue();
    }

    @Override
    public String getString(String name) {
        // A missing key gives null here, where React Native throws NoSuchKeyException instead.
        return (String) get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) get(name);
    }

    @Override
    public void putNull(String key) {
        put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        put(key, value);
    }
}
