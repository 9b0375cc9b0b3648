/*
 * A React Native module that exposes only its name, FirebaseHelper, to JavaScript. Its
 * package-private constructor means only code in com.zalvevel can create it.
 */
package com.zalvevel;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class FirebaseHelper extends ReactContextBaseJavaModule {

    FirebaseHelper(ReactApplicationContext context) {
        super(context);
    }

    @NonNull
    @Override
    public String getName() {
        return "FirebaseHelper";
    }
}
