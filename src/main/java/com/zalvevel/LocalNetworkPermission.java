/*
 * Answers JavaScript's local-network permission check as granted: the callback always receives
 * true, and no permission is queried.
 */
package com.zalvevel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class LocalNetworkPermission extends ReactContextBaseJavaModule {

    public static final String sTag = "LocalNetworkPermission";

    //region Constructor

    LocalNetworkPermission(ReactApplicationContext context) {
        super(context);

    }

    //endregion

    //region ReactMethod

    @ReactMethod
    public void checkLocalNetworkPermission(Callback cb) {
        Log.d(sTag, "checkLocalNetworkPermission: ");

        // The same value is passed on every call.
        cb.invoke(true);
    }

    /**
     * Registered with JavaScript as "RNPermissions" rather than under sTag.
     */
    @NonNull
    @Override
    public String getName() {
        return "RNPermissions";
    }

    //endregion

}
