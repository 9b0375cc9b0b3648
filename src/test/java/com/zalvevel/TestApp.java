package com.zalvevel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.NativeModule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/** Starts the app as Android does, and reads what JavaScript receives from it. */
public class TestApp {
    /**
     * setup() takes the activity through create, start and resume before any test reads it.
     */
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    public <T extends NativeModule> T module(Class<T> moduleClass) {
        return activity.getReactContext().getNativeModule(moduleClass);
    }

    /** The payloads of the events of that name, in order. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> events(String name) {
        List<Map<String, Object>> payloads = new ArrayList<>();
        // Only events with this exact name are kept. An unknown name gives an empty list, never
        // null.
        for (Map.Entry<String, Object> event : activity.getReactContext().getEmittedEvents()) {
            if (event.getKey().equals(name)) payloads.add((Map<String, Object>) event.getValue());
        }
        return payloads;
    }

    /** Runs what is due on the main looper, after the given seconds have passed. */
    public static void idleFor(int seconds) {
        // Moves the main looper's clock forward and runs what falls due. Other threads are not
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
