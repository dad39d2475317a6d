/*
 * Base class for the Robolectric tests. Before each test it points geocoding at a local
 * replacement server and grants the location permissions. After each test it resets the singletons
 * that would otherwise carry over into the next test. The static helpers drive the UI through its
 * menus, taps and the map surface. Each helper drains the main looper before returning, so the
 * work it posted has run by the time the test asserts.
 */
package com.mivelor.gps;

import android.Manifest;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.mivelor.gps.entity.ApplicationData;
import com.mivelor.gps.util.DataBaseUtils;
import com.mivelor.gps.util.GeoCodeUtil;
import com.mivelor.gps.util.StickerUtils;

import de.greenrobot.event.EventBus;

import geocode.GeocodeServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, with the location permissions of the install and the
 * Geocoding replacement, and clears the app's process-wide state after each test, as a new
 * process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void setUpHost() throws Exception {
        // The system property lasts for the whole JVM, so the replacement server is started once
        // and later tests reuse its URL.
        if (System.getProperty(GeoCodeUtil.GEOCODE_URL) == null) {
            System.setProperty(GeoCodeUtil.GEOCODE_URL, GeocodeServer.start());
        }
        // Granted before any activity is built, so the app finds the location permissions already
        // held, as after an install that granted them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void endProcess() throws Exception {
        // Robolectric gives each test a new Application, but statics live on in the JVM. Without
        // these resets, data, the app instance and bus subscribers from the last test would leak
        // into the next.
        DataBaseUtils.destroy();
        ApplicationData.mInstance = null;
        // EventBus keeps its default instance in a private static field. Clearing it drops the
        // subscribers registered by the previous test's activity.
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(StickerUtils.class, "instance");
    }

    /**
     * Throws NoSuchFieldException if the named field does not exist, which makes the test fail in
     * teardown.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * setup runs create, start, postCreate, resume and visible, so the returned activity is fully
     * on screen.
     */
    protected static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static Toolbar toolbar(MainActivity activity) {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    /**
     * Acts as if the drawer item had been tapped, then drains the looper so the fragment switch it
     * posts is done.
     */
    protected static void openDrawerItem(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Goes through the menu of the main toolbar, so the action must be on that toolbar's current
     * menu.
     */
    protected static void clickAction(MainActivity activity, int id) {
        toolbar(activity).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null when no fragment has this tag.
     */
    protected static Fragment screen(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The map's surface: its first child shows the camera, its second the info window.
     */
    protected static ViewGroup mapSurface(MainActivity activity) {
        // The map is a child fragment of the map screen, so it is looked up in that screen's child
        // manager.
        Fragment map = screen(activity, MainActivity.FRAGMENT_TAG_MAP).getChildFragmentManager().findFragmentById(R.id.map);
        return (ViewGroup) ((SupportMapFragment) map).getView();
    }

    /**
     * The camera text has the form "lat, lng  zoom z", for example "48.85660, 2.35220  zoom 12.0".
     */
    protected static String cameraText(MainActivity activity) {
        return ((android.widget.TextView) mapSurface(activity).getChildAt(0)).getText().toString();
    }

    protected static View infoWindow(MainActivity activity) {
        return mapSurface(activity).getChildAt(1);
    }

    /**
     * A down and an up at the same point 50 ms apart count as a tap, not a drag.
     */
    protected static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper until the condition holds, for work that a worker thread hands back.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds. Each round sleeps 20 ms so the worker can make progress, then
        // idles the looper to run anything it posted back. A condition that already holds returns
        // at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
