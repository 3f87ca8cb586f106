package com.health.app.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance per preference class, like APIManager does for the APIs. The values live in
 * SharedPreferences of the context given to init.
 */
public class PreferencesManager {
    private static final ConcurrentHashMap<String, Object> CACHE = new ConcurrentHashMap<>();
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static SharedPreferences sp(String name) {
        return sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Class<T> cls) {
        T pref = (T) CACHE.get(cls.getName());
        if (pref == null) {
            try {
                pref = cls.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException(cls.getName(), e);
            }
            CACHE.put(cls.getName(), pref);
        }
        return pref;
    }
}
