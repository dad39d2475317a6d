/*
 * Tests the address search end to end against the replacement geocoding server. A query goes in
 * through the toolbar search view, and the loading dialog is awaited. The test then checks the
 * popup list, what a pick does to the map, and what a click on the info window saves to storage.
 */
package com.mivelor.gps;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivelor.gps.entity.RecordsData;
import com.mivelor.gps.util.StorageUtil;
import com.mivelor.gps.weidget.CommonPopupView;
import com.mivelor.gps.weidget.LoadingDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GeocodeTest extends AppTestBase {

    /**
     * Opens the search bar and submits the address; returns once the loading dialog has gone.
     */
    private static void search(MainActivity activity, String address) throws Exception {
        // The search action shows the second toolbar that holds the search view, so it must be
        // visible before a query can be typed.
        clickAction(activity, R.id.ab_search);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar2).getVisibility());
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(address, true);
        // Submitting the query must open the loading dialog right away; if the latest dialog is
        // any other kind, the cast fails.
        final LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The lookup runs off the main thread, so the dialog closes only after the looper runs the
        // reply.
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void searchListsTheMatchesAndPickingOneMovesTheMapThere() throws Exception {
        MainActivity activity = startApp();
        search(activity, "new york");

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = ((CommonPopupView) popup.getContentView()).getListView();
        // The replacement server returns exactly one match for "new york".
        assertEquals(1, list.getAdapter().getCount());
        // The row comes from getView, so its tag is the GeoAddress that the item click receives.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(!popup.isShowing());
        // Picking a result closes the popup and moves the camera to it at zoom 12.
        assertEquals("40.71280, -74.00600  zoom 12.0", cameraText(activity));
        assertEquals(View.VISIBLE, infoWindow(activity).getVisibility());

        // A click on the info window saves a history record off the main thread, so the test waits
        // for the count to reach 1 instead of checking at once.
        infoWindow(activity).performClick();
        waitFor(() -> StorageUtil.getRecordsHistoryDatas().size() == 1);
        assertEquals("New York, United States", StorageUtil.getRecordsHistoryDatas().get(0).getAddress());
    }

    @Test
    public void searchThatMatchesNothingShowsNoPopup() throws Exception {
        search(startApp(), "atlantis");
        // With no matches no popup is created at all, so the latest popup is null rather than a
        // hidden one.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void infoWindowSavesTheTappedAddressToFavoritesAndRecords() throws Exception {
        MainActivity activity = startApp();
        // A non-ASCII query checks that the text reaches the server and comes back intact.
        search(activity, "zürich");
        ListView list = ((CommonPopupView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Zürich, Switzerland",
                ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        list.performItemClick(row, 0, 0);
        ShadowLooper.idleMainLooper();
        View surface = mapSurface(activity);
        // Taps a quarter of the way down the surface, which is above the centre, so the marker
        // moves north of the search result.
        tap(surface, surface.getWidth() / 2f, surface.getHeight() / 4f);

        infoWindow(activity).performLongClick();
        waitFor(() -> StorageUtil.getFavoritesDatas().size() == 1);
        // A long click saves a favorite and shows the "Collected" toast.
        assertEquals("Collected", ShadowToast.getTextOfLatestToast());
        RecordsData favorite = StorageUtil.getFavoritesDatas().get(0);
        assertEquals("Zürich, Switzerland", favorite.getAddress());
        assertEquals("Switzerland", favorite.getCountry());

        infoWindow(activity).performClick();
        waitFor(() -> StorageUtil.getRecordsHistoryDatas().size() == 1);
        RecordsData record = StorageUtil.getRecordsHistoryDatas().get(0);
        assertEquals("Zürich, Switzerland", record.getAddress());
        assertEquals(favorite.getLatitude(), record.getLatitude(), 0);
        // Both saves share the tapped latitude, which lies north of the result's 47.3769, so the
        // point saved is the tapped one and not the search result.
        assertTrue(record.getLatitude() > 47.3769);
    }
}
