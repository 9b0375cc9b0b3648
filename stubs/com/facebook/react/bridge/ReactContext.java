/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot run on the JVM): only the members this project calls. */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Holds the native modules, as JavaScript's NativeModules would, and the events sent to JavaScript. */
public class ReactContext extends ContextWrapper {
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<Map.Entry<String, Object>> emittedEvents = Collections.synchronizedList(new ArrayList<>());

    public ReactContext(Context base) {
        super(base);
    }

    public List<NativeModule> getNativeModules() {
        return nativeModules;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : nativeModules) {
            if (moduleClass.isInstance(module)) return moduleClass.cast(module);
        }
        return null;
    }

    /**
     * Other interfaces throw ClassCastException here; React Native returns a proxy for any
     * JavaScript module interface.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        RCTDeviceEventEmitter emitter = (eventName, data) -> emittedEvents.add(new AbstractMap.SimpleEntry<>(eventName, data));
        return jsInterface.cast(emitter);
    }

    /** Each event that JavaScript received, in order: its name and its payload. */
    public List<Map.Entry<String, Object>> getEmittedEvents() {
        return emittedEvents;
    }
}
