/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot run on the JVM): only the members this project calls. */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    /** JavaScript's event emitter; ReactContext records what it is given. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
