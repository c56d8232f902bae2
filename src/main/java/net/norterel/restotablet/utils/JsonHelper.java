/*
 * Static entry point for JSON conversion that delegates to one shared GsonHelper. The helper is
 * held weakly, and get() creates a new one whenever it has been collected, so callers never build
 * one themselves.
 */
package net.norterel.restotablet.utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public final class JsonHelper {
    private JsonHelper() { }

    public static final <T> T deserialize(String json, Class<T> classOf) {
        return get().deserialize(json, classOf);
    }

    public static final <T> T deserialize(String json, Type typeOfT) {
        return get().deserialize(json, typeOfT);
    }

    public static final String serialize(Object object) {
        return get().serialize(object);
    }

    private static final GsonHelper get() {
        GsonHelper helper = gsonHelper == null ? null : gsonHelper.get();
        if (helper == null) {
            helper = new GsonHelper();
            gsonHelper = new WeakReference<GsonHelper>(helper);
        }
        return helper;
    }

    private static WeakReference<GsonHelper> gsonHelper;
}
