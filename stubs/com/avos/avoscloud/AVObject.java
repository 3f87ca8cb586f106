// Stand-in for the LeanCloud Android SDK's AVObject: a row of the in-process cloud (CloudStore), Parcelable
// with its fields, pointers and files.
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVObject implements Parcelable {
    String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    final HashMap<String, Object> data = new HashMap<>();
    final transient Set<String> dirty = new HashSet<>();
    final transient Set<String> removed = new HashSet<>();

    public AVObject() {
    }

    public AVObject(String className) {
        this.className = className;
    }

    static AVObject of(String className) {
        return "_User".equals(className) ? new AVUser()
                : "_Installation".equals(className) ? new AVInstallation() : new AVObject(className);
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject o = of(className);
        o.objectId = objectId;
        return o;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        dirty.add(key);
        removed.remove(key);
    }

    public void remove(String key) {
        data.remove(key);
        dirty.remove(key);
        removed.add(key);
    }

    public boolean has(String key) {
        return data.containsKey(key);
    }

    public Object get(String key) {
        return "createdAt".equals(key) ? createdAt : "updatedAt".equals(key) ? updatedAt
                : "objectId".equals(key) ? objectId : data.get(key);
    }

    public String getString(String key) {
        Object v = get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(get(key));
    }

    public Date getDate(String key) {
        Object v = get(key);
        return v instanceof Date ? (Date) v : null;
    }

    @SuppressWarnings("rawtypes")
    public List getList(String key) {
        Object v = get(key);
        return v instanceof List ? (List) v : null;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key, Class<T> elementClass) {
        return getList(key);
    }

    public AVObject getAVObject(String key) {
        Object v = get(key);
        return v instanceof AVObject ? (AVObject) v : null;
    }

    public <T extends AVObject> T getAVObject(String key, Class<T> type) {
        return type.cast(getAVObject(key));
    }

    public AVFile getAVFile(String key) {
        Object v = get(key);
        return v instanceof AVFile ? (AVFile) v : null;
    }

    public JSONObject getJSONObject(String key) {
        Object v = get(key);
        return v instanceof Map ? new JSONObject((Map<?, ?>) v) : null;
    }

    public void save() throws AVException {
        Map<String, Object> changes = new HashMap<>();
        for (String key : objectId == null ? data.keySet() : dirty) {
            changes.put(key, data.get(key));
        }
        CloudStore.write(this, changes, removed);
        dirty.clear();
        removed.clear();
    }

    public void save(AVSaveOption option) throws AVException {
        save();
        if (option.fetchWhenSave) {
            data.clear();
            data.putAll(CloudStore.fetch(className, objectId).data);
        }
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(SaveCallback callback) {
        // The save runs on the calling thread before this method returns, and only the callback is
        // posted to the main thread; the SDK saves on a background thread.
        CloudStore.inBackground(() -> {
            save();
            return null;
        }, callback);
    }

    public void delete() throws AVException {
        CloudStore.delete(this);
    }

    public void deleteInBackground(DeleteCallback callback) {
        CloudStore.inBackground(() -> {
            delete();
            return null;
        }, callback);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeString(objectId);
        dest.writeValue(createdAt);
        dest.writeValue(updatedAt);
        dest.writeMap(data);
    }

    public static final Parcelable.Creator<AVObject> CREATOR = new Parcelable.Creator<AVObject>() {
        @Override
        public AVObject createFromParcel(Parcel in) {
            ClassLoader loader = AVObject.class.getClassLoader();
            AVObject o = of(in.readString());
            o.objectId = in.readString();
            o.createdAt = (Date) in.readValue(loader);
            o.updatedAt = (Date) in.readValue(loader);
            in.readMap(o.data, loader);
            return o;
        }

        @Override
        public AVObject[] newArray(int size) {
            return new AVObject[size];
        }
    };
}
