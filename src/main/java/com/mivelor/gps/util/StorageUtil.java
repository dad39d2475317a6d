/*
 * Typed accessors for app settings and lists, each stored as a string in its own Storage
 * namespace. History and favorites are JSON lists; the ad group, the speed as JSON, and the
 * joystick flag each have their own namespace. List getters return an empty list when nothing is
 * stored. Add methods put the newest item first and cap lists at 100.
 */
package com.mivelor.gps.util;

import com.mivelor.gps.entity.RecordsData;
import com.mivelor.gps.entity.SpeedData;

import java.util.ArrayList;
import java.util.List;

public class StorageUtil {
    public static List<RecordsData> getRecordsHistoryDatas() {
        Storage storage = new Storage("historyRecords");
        String result = storage.getString("history", "");
        // Empty stored text parses to an empty list, not null, through ParseUtil.
        List<RecordsData> recordsData = ParseUtil.parseArray(result, RecordsData.class);
        return recordsData;
    }

    public static void saveRecordsHistoryDatas(List<RecordsData> recordsData) {
        if (recordsData == null) recordsData = new ArrayList<>();
        Storage storage = new Storage("historyRecords");
        storage.putString("history", ParseUtil.toJsonString(recordsData));
    }

    public static void addRecordHistoryData(RecordsData recordsData) {
        List<RecordsData> datas = getRecordsHistoryDatas();
        if (datas == null) {
            datas = new ArrayList<>();
        }
        // contains relies on RecordsData.equals; a record already present is neither moved nor
        // saved again.
        if (!datas.contains(recordsData)) {
            // At 100 or more entries, the list is cut to its first 99, so after the insert it
            // holds 100; for example, 100 entries become 99 + 1.
            if (datas.size() >= 100) {
                datas = datas.subList(0, 99);
            }
            datas.add(0, recordsData);
            Storage storage = new Storage("historyRecords");
            storage.putString("history", ParseUtil.toJsonString(datas));
        }
    }

    public static List<RecordsData> getFavoritesDatas() {
        Storage storage = new Storage("favoritesRecords");
        String result = storage.getString("favorites", "");
        List<RecordsData> recordsData = ParseUtil.parseArray(result, RecordsData.class);
        return recordsData;
    }

    public static void saveFavoritesDatas(List<RecordsData> recordsData) {
        if (recordsData == null) recordsData = new ArrayList<>();
        Storage storage = new Storage("favoritesRecords");
        storage.putString("favorites", ParseUtil.toJsonString(recordsData));
    }

    /**
     * Follows the same newest-first, 100-entry rule as the history list, in its own namespace.
     */
    public static void addFavoritesData(RecordsData recordsData) {
        List<RecordsData> datas = getFavoritesDatas();
        if (datas == null) {
            datas = new ArrayList<>();
        }
        if (!datas.contains(recordsData)) {
            if (datas.size() >= 100) {
                datas = datas.subList(0, 99);
            }
            datas.add(0, recordsData);
            Storage storage = new Storage("favoritesRecords");
            storage.putString("favorites", ParseUtil.toJsonString(datas));
        }
    }

    public static void saveAdGroup(String groupNo) {
        Storage storage = new Storage("userAdGroup");
        storage.putString("groupNo", groupNo);
    }

    public static String getAdGroup() {
        Storage storage = new Storage("userAdGroup");
        // Returns "" when no group was saved, which AdGroupHelper treats as unassigned.
        String results = storage.getString("groupNo", "");
        return results;
    }


    public static void saveSpeed(SpeedData speedData) {
        Storage storage = new Storage("speedData");
        storage.putString("speed", ParseUtil.toJsonString(speedData));
    }

    public static SpeedData getSpeed() {
        Storage storage = new Storage("speedData");
        String results = storage.getString("speed", "");
        // Null when no speed is stored, which LaunchUtil uses as the signal to seed a default.
        return ParseUtil.parseObject(results, SpeedData.class);
    }

    public static void saveJoystickFlag(boolean flag) {
        Storage storage = new Storage("joystickFlag");
        storage.putBoolean("flag", flag);
    }

    public static boolean getJoystickFlag() {
        Storage storage = new Storage("joystickFlag");
        // The joystick flag reads as true until a value is saved.
        return storage.getBool("flag", true);
    }

}
