/*
 * Tests the map screen and the mocking it drives. A tap on the map puts a marker, and a click on
 * its info window starts the mock service, plus the joystick when the app may draw overlays. The
 * tests check which services start and stop and in what order, how the joystick moves the point
 * and its own window, where the camera goes on start, and the key-value storage. Robolectric only
 * records service intents, so the tests build each service themselves when they need one running.
 */
package com.mivelor.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mivelor.gps.entity.ApplicationData;
import com.mivelor.gps.util.Storage;
import com.mivelor.gps.util.StorageUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import service.MockGpsService;
import service.StikcerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTestBase {

    /**
     * The shadow application records the intents of started and stopped services in order; each
     * getNext call takes the oldest one left.
     */
    private static ShadowApplication host() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Taps the map 100 px right of its centre and clicks the info window of the marker put there;
     * the history record that the click saves is awaited.
     */
    private static MainActivity startMockingRightOfCentre() throws Exception {
        // No last location is set, so the map starts at 0, 0 with zoom 2. This is what the
        // longitude check in the first test relies on.
        MainActivity activity = startApp();
        ViewGroup surface = mapSurface(activity);
        tap(surface, surface.getWidth() / 2f + 100, surface.getHeight() / 2f);
        assertEquals(View.VISIBLE, infoWindow(activity).getVisibility());
        infoWindow(activity).performClick();
        waitFor(() -> StorageUtil.getRecordsHistoryDatas().size() == 1);
        return activity;
    }

    /**
     * The joystick's overlay window, which the sticker service puts up.
     */
    private static View joystick(StikcerService service) {
        // Searches the service's window list; if more than one window holds the rocker, the last
        // one wins.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        View joystick = null;
        for (View window : windows.getViews()) {
            joystick = window.findViewById(R.id.rockerView) != null ? window : joystick;
        }
        return joystick;
    }

    private static void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void clickOnTheInfoWindowStartsMockingAndTheJoystickThere() throws Exception {
        // Granting the overlay permission is what lets the joystick service start alongside the
        // mock service.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = startMockingRightOfCentre();

        float density = activity.getResources().getDisplayMetrics().density;
        // The tap is at the vertical centre, so the latitude stays at 0.
        assertEquals(0, ApplicationData.getInstance().getCurrMockLat(), 1e-9);
        // At zoom 2 the world is 256 × 4 = 1024 dp wide across 360° of longitude, so 100 px is 100
        // / density dp. At density 2 that is 50 dp, or 50 × 360 / 1024 ≈ 17.578°.
        assertEquals(100 / density * 360 / (256 * 4), ApplicationData.getInstance().getCurrMockLng(), 1e-6);
        // The sticker service is started before the mock service.
        assertEquals(StikcerService.class.getName(), host().getNextStartedService().getComponent().getClassName());
        assertEquals(MockGpsService.class.getName(), host().getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_roker_btn).getVisibility());
    }

    @Test
    public void joystickIsNotStartedWithoutOverlayPermission() throws Exception {
        startMockingRightOfCentre();

        assertEquals(MockGpsService.class.getName(), host().getNextStartedService().getComponent().getClassName());
        // Without the overlay permission only the mock service starts, and nothing follows it.
        assertNull(host().getNextStartedService());
    }

    @Test
    public void pressingTheRockerMovesThePointUntilReleased() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        startMockingRightOfCentre();
        // Robolectric does not create a service from startService, so the test builds one to get
        // the joystick window.
        StikcerService service = Robolectric.buildService(StikcerService.class).create().startCommand(0, 1).get();
        View rocker = joystick(service).findViewById(R.id.rockerView);
        double startLat = ApplicationData.getInstance().getCurrMockLat();
        double startLng = ApplicationData.getInstance().getCurrMockLng();

        long time = SystemClock.uptimeMillis();
        // pointing down the screen: south
        rocker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN,
                rocker.getWidth() / 2f, rocker.getHeight() / 2f + 10, 0));
        // Held for 1.2 s so the timed moves run at least twice.
        Thread.sleep(1200);
        rocker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP,
                rocker.getWidth() / 2f, rocker.getHeight() / 2f + 10, 0));
        Thread.sleep(600);
        double moved = ApplicationData.getInstance().getCurrMockLat();
        // Counts how many steps of 3 / 2000.0 / 111 degrees the latitude dropped. It must be at
        // least two and a whole number, which shows the point moves in equal fixed steps.
        double steps = (startLat - moved) / (3 / 2000.0 / 111);
        assertTrue("steps " + steps, steps >= 2 && Math.abs(steps - Math.round(steps)) < 1e-6);
        // Pointing straight down must leave the longitude untouched.
        assertEquals(startLng, ApplicationData.getInstance().getCurrMockLng(), 1e-9);
        // A further 700 ms after the release shows no late step arrives.
        Thread.sleep(700);
        assertEquals(moved, ApplicationData.getInstance().getCurrMockLat(), 0);
        // The test built the service, so it also destroys it.
        service.onDestroy();
    }

    @Test
    public void draggingTheHandleMovesTheJoystickByTheFingersTravel() {
        ShadowSettings.setCanDrawOverlays(true);
        StikcerService service = Robolectric.buildService(StikcerService.class).create().startCommand(0, 1).get();
        View joystick = joystick(service);
        View handle = joystick.findViewById(R.id.rocker_move_layout);
        tap(handle, 50, 900);
        touch(handle, MotionEvent.ACTION_DOWN, 60, 900);
        touch(handle, MotionEvent.ACTION_MOVE, 70, 900);
        // The window's x is expected to be 20 + 10; the 10 is the finger's travel from 60 to 70 on
        // the handle.
        assertEquals(20 + 10, ((WindowManager.LayoutParams) joystick.getLayoutParams()).x);
        service.onDestroy();
    }

    @Test
    public void aPointTappedWithoutMockingStaysWhenTheScreenResumes() {
        // A stored mock point gives the resume something it could jump back to; the test checks
        // that the camera stays at the tapped point instead.
        ApplicationData.getInstance().setCurrMockLat(10);
        ApplicationData.getInstance().setCurrMockLng(20);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup surface = mapSurface(app.get());
        tap(surface, surface.getWidth() / 2f + 100, surface.getHeight() / 2f);
        String camera = cameraText(app.get());
        // Runs the screen through a full pause, stop, start and resume before comparing the camera
        // text.
        app.pause().stop().start().resume();
        assertEquals(camera, cameraText(app.get()));
    }

    @Test
    public void stopButtonStopsMockingAndTheJoystick() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = startMockingRightOfCentre();
        Robolectric.buildService(StikcerService.class).create().startCommand(0, 1);
        Robolectric.buildService(MockGpsService.class).create().startCommand(0, 1);

        View stop = activity.findViewById(R.id.stop_roker_btn);
        stop.performClick();
        // The stop button hides itself.
        assertEquals(View.GONE, stop.getVisibility());
        // The services are stopped in the order they were started: the sticker service, then the
        // mock service.
        assertEquals(StikcerService.class.getName(), host().getNextStoppedService().getComponent().getClassName());
        assertEquals(MockGpsService.class.getName(), host().getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void mapCentresOnTheDeviceLocationOrItsFirstFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(35.6762);
        last.setLongitude(139.6503);
        last.setTime(System.currentTimeMillis());
        // With a last known fix at start, the map centres on it at zoom 12.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        assertEquals("35.67620, 139.65030  zoom 12.0", cameraText(startApp()));

        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity activity = startApp();
        // With no fix it falls back to 0, 0 at zoom 2.
        assertEquals("0.00000, 0.00000  zoom 2.0", cameraText(activity));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.8688);
        fix.setLongitude(151.2093);
        // The simulated fix reaches the map's location listener, which moves the camera to it at
        // zoom 12.
        shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals("-33.86880, 151.20930  zoom 12.0", cameraText(activity));
    }

    @Test
    public void storageKeepsUpdatesAndClearsValues() {
        Storage storage = new Storage("test");
        storage.putString("name", "first");
        storage.putInt("count", 2);
        assertEquals("first", storage.getString("name", ""));
        // Putting an existing key again replaces its value.
        storage.putString("name", "second");
        assertEquals("second", storage.getString("name", ""));
        storage.remove("name");
        // A removed key gives back the caller's default.
        assertEquals("none", storage.getString("name", "none"));
        assertEquals(2, storage.getInt("count", 0));
        storage.clear();
        // After clear, every key in this namespace gives back its default.
        assertEquals(0, storage.getInt("count", 0));
        // A new namespace starts with no keys, so the default comes back.
        assertFalse(new Storage("other").getBool("flag", false));
    }
}
