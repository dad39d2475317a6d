/*
 * Tests the favorites list, the history list and the speed setting as a user reaches them through
 * the drawer. Storage is filled before the app starts. The tests then check the row count, the
 * empty tip, opening a saved point on the map, clearing through the confirm dialog, and the speed
 * picker's preselection and save.
 */
package com.mivelor.gps;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivelor.gps.entity.RecordsData;
import com.mivelor.gps.util.StorageUtil;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ListScreensTest extends AppTestBase {

    /**
     * Every record gets the country "France"; only the address and the point vary.
     */
    private static RecordsData record(String address, double lat, double lng) {
        RecordsData data = new RecordsData();
        data.setAddress(address);
        data.setCountry("France");
        data.setLatitude(lat);
        data.setLongitude(lng);
        return data;
    }

    /**
     * Opens the list screen with one saved point, taps it, comes back and clears the list.
     */
    private static void checkListScreen(int drawerItem, String tag, int clearAction) {
        // Started after the record is stored, so the list screen finds one row when it loads.
        MainActivity activity = startApp();
        openDrawerItem(activity, drawerItem);
        View root = screen(activity, tag).getView();
        ListView list = (ListView) root.findViewById(R.id.nav_list_view);
        TextView tip = (TextView) root.findViewById(R.id.nav_list_no_records_tip);
        // With one row, the no-records tip is hidden and the clear action is shown.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(toolbar(activity).getMenu().findItem(clearAction).isVisible());

        // Clicking the row switches to the map screen centred on the point: 48.8566 and 2.3522
        // show as "48.85660, 2.35220" at zoom 12.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Map", toolbar(activity).getTitle().toString());
        assertEquals("48.85660, 2.35220  zoom 12.0", cameraText(activity));
        assertEquals(View.VISIBLE, infoWindow(activity).getVisibility());

        // The map replaced the list, so the drawer item is opened again before clearing. The list
        // and tip found earlier are checked afterwards, so this relies on the same fragment view
        // coming back.
        openDrawerItem(activity, drawerItem);
        clickAction(activity, clearAction);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog empties the list, and the tip shows again.
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, tip.getVisibility());
    }

    @Test
    public void favoritesListOpensTheMapAndClears() {
        StorageUtil.addFavoritesData(record("Paris, France", 48.8566, 2.3522));
        checkListScreen(R.id.nav_favorites, MainActivity.FRAGMENT_TAG_FAVORITES, R.id.ab_clear_favorites);
        assertTrue(StorageUtil.getFavoritesDatas().isEmpty());
    }

    @Test
    public void recordsListOpensTheMapAndClears() {
        StorageUtil.addRecordHistoryData(record("Paris, France", 48.8566, 2.3522));
        checkListScreen(R.id.nav_location_records, MainActivity.FRAGMENT_TAG_HISTORY, R.id.ab_clear_records);
        assertTrue(StorageUtil.getRecordsHistoryDatas().isEmpty());
    }

    @Test
    public void speedDialogPreselectsTheStoredSpeedAndSavesTheChoice() {
        MainActivity activity = startApp();
        openDrawerItem(activity, R.id.nav_setting);
        View root = screen(activity, MainActivity.FRAGMENT_TAG_SETTING).getView();
        TextView speed = (TextView) root.findViewById(R.id.setting_speed_tv);
        // 3 m/s times 3.6 gives 10.8 km/h.
        assertEquals("3 m/s | 10.8 km/h", speed.getText().toString());

        root.findViewById(R.id.setting_joystick_speed).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("speed_dialog");
        ListView wheel = ((AlertDialog) dialog.getDialog()).getListView();
        // Position 2 is checked for a speed of 3, which fits entry i being i + 1 m/s.
        assertEquals(2, wheel.getCheckedItemPosition());

        // Picking position 8 stores 9 m/s, which shows as 9 × 3.6 = 32.4 km/h.
        wheel.performItemClick(null, 8, 8);
        ShadowLooper.idleMainLooper();
        assertEquals(9, StorageUtil.getSpeed().getSpeed());
        assertEquals("9 m/s | 32.4 km/h", speed.getText().toString());
    }
}
