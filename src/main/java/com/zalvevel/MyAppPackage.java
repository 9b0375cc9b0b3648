/*
 * Registers this app's native modules and its single banner view manager with React Native. React
 * Native calls these factory methods with the application context, and each call builds fresh
 * objects around that context.
 */
package com.zalvevel;

import adb.AdbModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wol.WolModule;

public class MyAppPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Holds seven modules, and each one is constructed with the same context.
        List<NativeModule> moduleList = new ArrayList<>();
        moduleList.add(new InAppPayment(reactContext));
        moduleList.add(new RemoteNotification(reactContext));
        moduleList.add(new LocalNetworkPermission(reactContext));
        moduleList.add(new FirebaseHelper(reactContext));
        moduleList.add(new AdSdkHelper(reactContext));
        moduleList.add(new WolModule(reactContext));
        moduleList.add(new AdbModule(reactContext));
        return moduleList;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Only the RNTAdBanner manager is returned, so it is the only native view this package
        // offers to JavaScript.
        return Arrays.<ViewManager>asList(
                new ReactAdBannerManager(reactContext)
        );

    }
}
