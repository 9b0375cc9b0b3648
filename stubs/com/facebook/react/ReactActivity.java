/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot run on the JVM): only the members this project calls. */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays React Native's loading: one ReactApplicationContext on this activity, then the native
 * modules and the view managers of every package that the application's ReactNativeHost lists.
 */
public abstract class ReactActivity extends Activity {
    private ReactApplicationContext reactContext;
    private final List<ViewManager> viewManagers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<ReactPackage> packages = ((ReactApplication) getApplication()).getReactNativeHost().getPackages();
        reactContext = new ReactApplicationContext(this);
        for (ReactPackage reactPackage : packages) {
            reactContext.getNativeModules().addAll(reactPackage.createNativeModules(reactContext));
        }
        for (ReactPackage reactPackage : packages) {
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
    }

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }

    public List<ViewManager> getViewManagers() {
        return viewManagers;
    }
}
