/*
 * Holds one static LiteOrm database, "Storage.db", whose StorageInfo rows map a namespace and key
 * to a string value. init must run before any other call, because every method uses mLiteOrm
 * without a null check. destroy closes it and allows a later init. Writes are upserts built on the
 * private query, and reads fall back to an unsaved record holding a default.
 */
package com.mivelor.gps.util;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.mivelor.gps.entity.StorageInfo;

import java.util.ArrayList;

public class DataBaseUtils {
    private static LiteOrm mLiteOrm;

    public static void init(Context context) {
        if (mLiteOrm == null) {
            mLiteOrm = LiteOrm.newSingleInstance(context,
                    "Storage.db");
        }
    }

    public static void destroy() {
        if (mLiteOrm != null) {
            mLiteOrm.close();
            mLiteOrm = null;
        }
    }

    /**
     * Upserts the value: if a matching row exists, only its value is replaced; otherwise a fresh
     * record copies namespace, key and value. In both cases, save persists it.
     */
    public static void putStorageInfoIntoDataBase(StorageInfo storageInfo) {
        StorageInfo storedInfo = query(storageInfo.getNameSpace(), storageInfo.getKey());
        if (storedInfo != null) {
            storedInfo.setValue(storageInfo.getValue());
        } else {
            storedInfo = new StorageInfo();
            storedInfo.setNameSpace(storageInfo.getNameSpace());
            storedInfo.setKey(storageInfo.getKey());
            storedInfo.setValue(storageInfo.getValue());
        }
        mLiteOrm.save(storedInfo);
    }

    /**
     * Never returns null; a missing key yields a new, unsaved record carrying defaultValue.
     */
    public static StorageInfo getStorageInfo(String nameSpace, String key, String defaultValue) {
        StorageInfo storageInfo = query(nameSpace, key);
        if (storageInfo == null) {
            storageInfo = new StorageInfo();
            storageInfo.setNameSpace(nameSpace);
            storageInfo.setKey(key);
            storageInfo.setValue(defaultValue);
        }
        return storageInfo;
    }

    public static void removeStorageInfoByNameSpaceAndKey(String nameSpace, String key) {
        mLiteOrm.delete(new WhereBuilder(StorageInfo.class, "namespace=? and key=?", new String[]{nameSpace, key}));
    }

    public static void clearStorageByNameSpace(String nameSpace) {
        mLiteOrm.delete(new WhereBuilder(StorageInfo.class, "namespace=?", new String[]{nameSpace}));
    }

    /**
     * Returns the first row matching namespace and key. Returns null when none match or when the
     * query throws an AssertionError, which is swallowed here.
     */
    private static StorageInfo query(String namespace, String key) {
        ArrayList<StorageInfo> storageInfos = null;
        try {
            storageInfos = mLiteOrm.query(QueryBuilder.create(StorageInfo.class).where("namespace=? and key=?", namespace, key));
        } catch (AssertionError e) {
        }
        if (storageInfos != null && storageInfos.size() > 0) {
            return storageInfos.get(0);
        } else {
            return null;
        }
    }
}
