/*
 * Robolectric tests of MainActivity's navigation. Drawer items open screens found by fragment tag,
 * and back walks the screens in reverse order and then asks before leaving. Screens that are
 * removed, and the closed app, leave the EventBus. Back on the map goes to the home screen while
 * mocking, and share sends the store link. back and top drive and read the activity; startApp,
 * openDrawerItem, screen and toolbar are inherited from AppTestBase.
 */
package com.mivelor.gps;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import service.MockGpsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestBase {

    private static void back(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idling the main looper runs the work the back press posted, such as fragment
        // transactions, so the next assert sees its result.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The title and the one visible action, or "" when no action shows.
     */
    private static String top(MainActivity activity) {
        Menu menu = toolbar(activity).getMenu();
        String action = "";
        // Entry names of the visible items are joined with no separator. With one shown the result
        // is like "Map ab_search"; with none it is the title plus a trailing space, as in "Setting
        // ".
        for (int id : new int[]{R.id.ab_search, R.id.ab_clear_favorites, R.id.ab_clear_records}) {
            action += menu.findItem(id).isVisible() ? activity.getResources().getResourceEntryName(id) : "";
        }
        return toolbar(activity).getTitle() + " " + action;
    }

    @Test
    public void drawerScreensAreReusedAndBackReturnsToTheScreenBelow() {
        MainActivity activity = startApp();
        // Records, favorites and setting are opened, then favorites again. The second open must
        // reuse the same fragment, leaving four fragments in the manager: the map and three
        // screens.
        openDrawerItem(activity, R.id.nav_location_records);
        assertEquals("Location records ab_clear_records", top(activity));
        openDrawerItem(activity, R.id.nav_favorites);
        Fragment favorites = screen(activity, MainActivity.FRAGMENT_TAG_FAVORITES);
        assertEquals("Favorites ab_clear_favorites", top(activity));
        openDrawerItem(activity, R.id.nav_setting);
        assertEquals("Setting ", top(activity));
        openDrawerItem(activity, R.id.nav_favorites);
        assertSame(favorites, screen(activity, MainActivity.FRAGMENT_TAG_FAVORITES));
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
        assertEquals("Favorites ab_clear_favorites", top(activity));

        // Favorites was reopened last, so back goes to Setting, then records, then the map. Its
        // earlier place in the back order is gone, since records comes straight after Setting.
        back(activity);
        assertEquals("Setting ", top(activity));
        back(activity);
        assertEquals("Location records ab_clear_records", top(activity));
        back(activity);
        assertEquals("Map ab_search", top(activity));
        assertTrue(screen(activity, MainActivity.FRAGMENT_TAG_MAP).isVisible());

        // Back on the map with no mocking shows a confirm dialog, and its positive button finishes
        // the activity.
        back(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screensLeftOrRebuiltAndTheClosedAppLeaveTheBus() {
        // The controller is kept so the activity can later be paused, stopped and destroyed in
        // order.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = app.get();
        openDrawerItem(activity, R.id.nav_favorites);
        Fragment favorites = screen(activity, MainActivity.FRAGMENT_TAG_FAVORITES);
        // Back from a screen removes its fragment and takes it off the bus.
        back(activity);
        assertNull(screen(activity, MainActivity.FRAGMENT_TAG_FAVORITES));
        assertFalse(EventBus.getDefault().isRegistered(favorites));

        openDrawerItem(activity, R.id.nav_favorites);
        openDrawerItem(activity, R.id.nav_location_records);
        for (String tag : new String[]{MainActivity.FRAGMENT_TAG_FAVORITES, MainActivity.FRAGMENT_TAG_HISTORY}) {
            Fragment screen = screen(activity, tag);
            // Detaching and attaching with commitNow applies at once, and the rebuilt screen must
            // still be registered on the bus.
            activity.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
            assertTrue(EventBus.getDefault().isRegistered(screen));
        }

        Fragment map = screen(activity, MainActivity.FRAGMENT_TAG_MAP);
        // Destroying the activity must unregister both the activity and the map fragment.
        app.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
        assertFalse(EventBus.getDefault().isRegistered(map));
    }

    @Test
    public void backOnTheMapGoesHomeWhileMocking() {
        MainActivity activity = startApp();
        // With the service started, back on the map sends a HOME intent and leaves the activity
        // running instead of finishing it.
        ServiceController<MockGpsService> mock = Robolectric.buildService(MockGpsService.class).create().startCommand(0, 1);
        back(activity);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(!activity.isFinishing());
        // Destroying the service ends its feeding thread and clears the running flag, as the
        // service test checks.
        mock.destroy();
    }

    @Test
    public void shareSendsTheStoreLink() {
        MainActivity activity = startApp();
        openDrawerItem(activity, R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The link carries the app's package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.mivelor.gps",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
