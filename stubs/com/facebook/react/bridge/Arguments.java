/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot run on the JVM): only the members this project calls. */
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
