/*
 * Lets native code raise JavaScript events through a module named RemoteNotification. The
 * constructor stores the newest instance and its context in static fields. The static sendRNEvent
 * uses those fields to emit on the device event emitter, so events are dropped until the module
 * has been built once.
 */
package com.zalvevel;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RemoteNotification extends ReactContextBaseJavaModule {
    public static final String TAG = "RemoteNotification";
    private static ReactApplicationContext context;
    private static RemoteNotification instance;

    /**
     * Each new module overwrites both static fields, so events go to the most recently created
     * context.
     */
    RemoteNotification(ReactApplicationContext context) {
        super(context);
        this.instance = this;
        this.context = context;

    }

    /**
     * Emits through RCTDeviceEventEmitter, which JavaScript listens to by event name.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Sends a map of the form {success: true, userInfo: msg}, in which success is always true.
     * Before any instance exists, the call only logs.
     */
    public static void sendRNEvent(String eventName, String msg) {
        Log.d(TAG, "sendRNEvent: " + eventName + " - " + msg);
        if (instance != null) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putBoolean("success", true);
            writableMap.putString("userInfo", msg);
            instance.sendEvent(RemoteNotification.context, eventName, writableMap);
        }
    }

    @Override
    public String getName() {
        return RemoteNotification.TAG;
    }

    @ReactMethod
    public void addListener(String eventName) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        // Keep: Required for RN built in Event Emitter Calls.
    }
}
