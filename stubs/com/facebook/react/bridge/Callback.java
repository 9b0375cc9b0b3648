/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot run on the JVM): only the members this project calls. */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
