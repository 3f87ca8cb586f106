/*
 * Hands out one shared instance per API interface. Each instance is found by reflection and kept
 * in a concurrent cache keyed by class name.
 */
package com.health.app.leancloud.data.manager;

import java.util.concurrent.ConcurrentHashMap;

public class APIManager {

    private final static String TAG = "APIManager";

    private static ConcurrentHashMap<String, Object> APICache = new ConcurrentHashMap<>();

    public static <T>T getAPI(Class<T> clazz) {
        String className = clazz.getName();
        T api = (T) APICache.get(className);
        if (api == null) {
            // The Impl class needs an accessible no-argument constructor. On any reflection error
            // the stack trace is printed and api stays null.
            try {
                // implementation lives in the ".impl" subpackage as <Name>Impl
                api = (T) Class.forName(clazz.getPackage().getName() + ".impl." + clazz.getSimpleName() + "Impl").newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // When two threads race, putIfAbsent keeps the first stored instance and both callers
            // return it.
            Object first = APICache.putIfAbsent(className, api);
            if (first != null) {
                api = (T) first;
            }
        }
        return api;
    }
}
