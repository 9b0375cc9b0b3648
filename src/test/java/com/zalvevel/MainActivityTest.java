/*
 * Starts a TestApp and checks what the app registers at launch: the native module names in order
 * and the single view manager. It also checks that a push event reaches JavaScript through
 * RemoteNotification and that LocalNetworkPermission answers true.
 */
package com.zalvevel;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: MainActivity loads every native module and the banner view manager. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsEveryNativeModuleAndTheBannerViewManager() {
        TestApp app = new TestApp();
        List<String> modules = new ArrayList<>();
        for (NativeModule module : app.activity.getReactContext().getNativeModules()) {
            modules.add(module.getName());
        }
        List<String> viewManagers = new ArrayList<>();
        for (ViewManager viewManager : app.activity.getViewManagers()) {
            viewManagers.add(viewManager.getName());
        }
        System.out.println("Native modules: " + modules);
        System.out.println("View managers: " + viewManagers);
        // List equality also checks order, so a new module has to be added here at its
        // registration position.
        assertEquals(Arrays.asList("InAppPayment", "RemoteNotification", "RNPermissions", "FirebaseHelper",
                "AdSdk", "RNWOL", "RNADBClient"), modules);
        assertEquals(Arrays.asList("RNTAdBanner"), viewManagers);
    }

    @Test
    public void remoteNotificationReachesJavaScript() {
        TestApp app = new TestApp();
        // A static call, so the event goes through the context of the TestApp built just above.
        RemoteNotification.sendRNEvent("PushReceived", "hello");
        List<Map<String, Object>> events = app.events("PushReceived");
        assertEquals(1, events.size());
        assertEquals(true, events.get(0).get("success"));
        assertEquals("hello", events.get(0).get("userInfo"));
    }

    @Test
    public void localNetworkPermissionAnswersTrue() {
        List<Object> answer = new ArrayList<>();
        // All callback arguments are collected, so exactly one argument, true, is expected.
        new TestApp().module(LocalNetworkPermission.class).checkLocalNetworkPermission(args -> answer.addAll(Arrays.asList(args)));
        assertEquals(Arrays.asList(true), answer);
    }
}
