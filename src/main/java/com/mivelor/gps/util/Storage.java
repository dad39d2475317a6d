/*
 * Offers a typed key-value store scoped to one namespace, kept as strings in the DataBaseUtils
 * table. Each getter asks DataBaseUtils for the value, substituting the default as a string when
 * the key is absent, and parses it back. Each putter turns the value into a string and upserts it.
 * The static context is set at launch and is used only by the SharedPreferences helpers.
 */
package com.mivelor.gps.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivelor.gps.entity.StorageInfo;

public class Storage {
    /**
     * Shared by all instances; setContext must run before commit or getSharedPreferences, which
     * both dereference it.
     */
    protected static Context context;
    /**
     * Namespace for every read and write; stays "storage_default" when the namespace given is null
     * or empty.
     */
    protected String storageKey = "storage_default";

    public Storage(String namespace) {
        if (namespace != null && !namespace.isEmpty()) {
            this.storageKey = namespace;
        }
    }

    public Storage() {

    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public String getString(String key, String defaultValue) {
        StorageInfo storageInfo = DataBaseUtils.getStorageInfo(storageKey, key, defaultValue);
        return storageInfo.getValue();
    }

    public boolean getBool(String key, boolean defaultValue) {
        StorageInfo storageInfo = DataBaseUtils.getStorageInfo(storageKey, key, String.valueOf(defaultValue));
        boolean result = defaultValue;
        try {
            // parseBoolean does not throw; any stored value other than "true" (in any letter case)
            // yields false, not defaultValue.
            result = Boolean.parseBoolean(storageInfo.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getInt(String key, int defaultValue) {
        StorageInfo storageInfo = DataBaseUtils.getStorageInfo(storageKey, key, String.valueOf(defaultValue));
        int result = defaultValue;
        try {
            // An unparsable stored value such as "abc" is caught, and defaultValue is returned.
            result = Integer.parseInt(storageInfo.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public long getLong(String key, long defaultValue) {
        StorageInfo storageInfo = DataBaseUtils.getStorageInfo(storageKey, key, String.valueOf(defaultValue));
        long result = defaultValue;
        try {
            result = Long.parseLong(storageInfo.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public float getFloat(String key, float defaultValue) {
        StorageInfo storageInfo = DataBaseUtils.getStorageInfo(storageKey, key, String.valueOf(defaultValue));
        float result = defaultValue;
        try {
            result = Float.parseFloat(storageInfo.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void putString(String key, String value) {
        // Overwrites any existing value under the same namespace and key, because DataBaseUtils
        // upserts.
        StorageInfo storageInfo = new StorageInfo(storageKey, key, value);
        DataBaseUtils.putStorageInfoIntoDataBase(storageInfo);
    }

    public void putBoolean(String key, boolean value) {
        StorageInfo storageInfo = new StorageInfo(storageKey, key, String.valueOf(value));
        DataBaseUtils.putStorageInfoIntoDataBase(storageInfo);
    }

    public void putInt(String key, int value) {
        StorageInfo storageInfo = new StorageInfo(storageKey, key, String.valueOf(value));
        DataBaseUtils.putStorageInfoIntoDataBase(storageInfo);
    }

    public void putLong(String key, long value) {
        StorageInfo storageInfo = new StorageInfo(storageKey, key, String.valueOf(value));
        DataBaseUtils.putStorageInfoIntoDataBase(storageInfo);
    }

    public void putFloat(String key, float value) {
        StorageInfo storageInfo = new StorageInfo(storageKey, key, String.valueOf(value));
        DataBaseUtils.putStorageInfoIntoDataBase(storageInfo);
    }

    public void remove(String key) {
        DataBaseUtils.removeStorageInfoByNameSpaceAndKey(storageKey, key);
    }

    /**
     * Deletes every key in this namespace only; rows in other namespaces are kept.
     */
    public void clear() {
        DataBaseUtils.clearStorageByNameSpace(storageKey);
    }

    public void commit() {
        // Commits an empty SharedPreferences edit; the values themselves live in the database, not
        // in these preferences.
        getSharedPreferences().edit().commit();
    }

    protected SharedPreferences getSharedPreferences() {
        // The preferences file is named after the namespace and is private to the app.
        return context.getSharedPreferences(storageKey, Context.MODE_PRIVATE);
    }

}
