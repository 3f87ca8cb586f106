// Stand-in for the LeanCloud Android SDK's AVQuery: conditions, includes, keys, orders and paging run over
// the in-process cloud (CloudStore).
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVQuery<T extends AVObject> {
    final String className;
    final Map<String, Object[]> where = new LinkedHashMap<>();
    final Set<String> includes = new HashSet<>();
    final List<String> orders = new ArrayList<>();
    Set<String> keys;
    int skip;
    int limit = 100;

    public AVQuery(String className) {
        this.className = className;
    }

    private AVQuery<T> where(String key, String op, Object value) {
        where.put(key + "|" + op, new Object[]{key, op, value});
        return this;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        return where(key, "eq", value);
    }

    public AVQuery<T> whereNotEqualTo(String key, Object value) {
        return where(key, "ne", value);
    }

    public AVQuery<T> whereContainedIn(String key, Collection<?> values) {
        return where(key, "in", values);
    }

    public AVQuery<T> whereContainsAll(String key, Collection<?> values) {
        return where(key, "all", values);
    }

    public AVQuery<T> include(String path) {
        includes.add(path);
        return this;
    }

    public AVQuery<T> selectKeys(Collection<String> keys) {
        this.keys = new HashSet<>(keys);
        return this;
    }

    public AVQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        // Any limit is honoured here, even Integer.MAX_VALUE; the cloud caps a query at 1000
        // results.
        this.limit = limit;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        return setLimit(limit);
    }

    public AVQuery<T> addAscendingOrder(String key) {
        orders.add(key);
        return this;
    }

    public AVQuery<T> addDescendingOrder(String key) {
        orders.add("-" + key);
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orders.clear();
        return addDescendingOrder(key);
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        return (List<T>) CloudStore.find(this);
    }

    public T get(String objectId) throws AVException {
        List<T> found = whereEqualTo("objectId", objectId).find();
        if (found.isEmpty()) {
            throw new AVException(101, "Object not found.");
        }
        return found.get(0);
    }

    public void findInBackground(FindCallback<T> callback) {
        // The query runs on the calling thread, and only the callback goes to the main thread,
        // unlike the SDK.
        CloudStore.inBackground(this::find, callback);
    }
}
