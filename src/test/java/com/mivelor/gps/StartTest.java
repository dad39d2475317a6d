/*
 * Starts the app and checks its first state. The stored speed reads 3, the map screen exists, the
 * toolbar title is "Map", and of the three actions only search is visible.
 */
package com.mivelor.gps;

import android.view.Menu;

import com.mivelor.gps.util.StorageUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void appStartsWithStorageAndOpensOnTheMap() {
        MainActivity activity = startApp();

        // Speed already reads 3 once startApp returns, so storage is ready by then.
        assertEquals(3, StorageUtil.getSpeed().getSpeed());
        assertNotNull(screen(activity, MainActivity.FRAGMENT_TAG_MAP));
        assertEquals("Map", toolbar(activity).getTitle().toString());
        Menu menu = toolbar(activity).getMenu();
        assertTrue(menu.findItem(R.id.ab_search).isVisible());
        assertFalse(menu.findItem(R.id.ab_clear_favorites).isVisible());
        assertFalse(menu.findItem(R.id.ab_clear_records).isVisible());
    }
}
