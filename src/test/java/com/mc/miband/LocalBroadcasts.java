package com.mc.miband;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

/**
 * LocalBroadcastManager keeps one instance per process, which would carry the receivers of one
 * test's components into the next: each test starts from a new one.
 */
public final class LocalBroadcasts {

    private LocalBroadcasts() {
    }

    public static void reset() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
