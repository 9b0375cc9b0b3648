/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot run on the JVM): only the members this project calls. */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** What React Native's UI does when JavaScript mounts a view of this manager. */
    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }
}
