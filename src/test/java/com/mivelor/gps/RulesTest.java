/*
 * Tests two storage rules. The history and favorites lists keep at most 100 entries, newest first,
 * and ignore a point already present. Storage's typed getters return the given default when the
 * key is missing or holds text that is not a number.
 */
package com.mivelor.gps;

import com.mivelor.gps.entity.RecordsData;
import com.mivelor.gps.util.Storage;
import com.mivelor.gps.util.StorageUtil;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTestBase {

    private static RecordsData point(int i) {
        RecordsData data = new RecordsData();
        data.setAddress("point " + i);
        data.setLatitude(i);
        data.setLongitude(i);
        return data;
    }

    @Test
    public void listsKeepTheNewestHundredFirstAndNoDuplicates() {
        // Points 0 to 100 make 101 adds, so point 0 falls off and each list runs from point 100
        // down to point 1. Re-adding point 50 changes nothing: the size stays 100 and point 50
        // stays at index 50.
        for (int i = 0; i < 101; i++) {
            StorageUtil.addRecordHistoryData(point(i));
            StorageUtil.addFavoritesData(point(i));
        }
        StorageUtil.addRecordHistoryData(point(50));
        StorageUtil.addFavoritesData(point(50));

        for (List<RecordsData> list : new List[]{StorageUtil.getRecordsHistoryDatas(), StorageUtil.getFavoritesDatas()}) {
            assertEquals(100, list.size());
            assertEquals("point 100", list.get(0).getAddress());
            assertEquals("point 1", list.get(99).getAddress());
            // indexOf finds a fresh point(50), so RecordsData equality compares contents rather
            // than identity.
            assertEquals(50, list.indexOf(point(50)));
        }
    }

    @Test
    public void typedGettersGiveTheDefaultWhenMissingOrNotANumber() {
        Storage storage = new Storage("typed");
        assertEquals(7, storage.getInt("count", 7));
        assertEquals(7L, storage.getLong("count", 7L));
        assertEquals(1.5f, storage.getFloat("count", 1.5f), 0);
        assertTrue(storage.getBool("flag", true));

        // Text that is not a number falls back to the default in each numeric getter.
        storage.putString("count", "many");
        assertEquals(7, storage.getInt("count", 7));
        assertEquals(7L, storage.getLong("count", 7L));
        assertEquals(1.5f, storage.getFloat("count", 1.5f), 0);

        // A long beyond int range round-trips through putLong and getLong.
        storage.putLong("count", 12345678901L);
        assertEquals(12345678901L, storage.getLong("count", 7L));
        storage.putFloat("count", 2.5f);
        assertEquals(2.5f, storage.getFloat("count", 1.5f), 0);
    }
}
