/*
 * Robolectric tests of MockGpsService and of the ad-group rule, run with two shadows: one records
 * what reaches LocationManager's test provider, the other counts interstitial ads shown. The
 * service test stores a point in ApplicationData and starts the service. It waits until the
 * provider is fed that point, moves the point through the IMockGps handle, and checks that destroy
 * ends the feeding thread, removes the provider and cancels the notification. The shadows keep
 * their state in static fields, so a value set in one test is still there in the next.
 */
package com.mivelor.gps;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.ads.InterstitialAd;
import com.mivelor.gps.entity.ApplicationData;
import com.mivelor.gps.util.AdGroupHelper;
import com.mivelor.gps.util.StorageUtil;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import service.MockGpsService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both shadows apply to every test in this class, so addTestProvider, setTestProviderLocation,
 * removeTestProvider and InterstitialAd.show run the versions below.
 */
@Config(shadows = {MockGpsServiceTest.TestProvider.class, MockGpsServiceTest.CountedAd.class})
public class MockGpsServiceTest extends AppTestBase {

    /**
     * Keeps what reaches the GPS test provider, which Robolectric does not.
     */
    @Implements(LocationManager.class)
    public static class TestProvider extends ShadowLocationManager {
        /**
         * Volatile because the test thread polls it in waitFor while another thread may write it.
         */
        static volatile Location fed;
        static volatile boolean removed;
        /**
         * When true, addTestProvider throws SecurityException, as Android does when the app is not
         * the selected mock-location app.
         */
        static boolean refused;

        @Implementation
        protected void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite,
                boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed,
                boolean supportsBearing, int powerRequirement, int accuracy) {
            if (refused) {
                throw new SecurityException("not the mock location app");
            }
        }

        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            fed = location;
        }

        @Implementation
        protected void removeTestProvider(String provider) {
            removed = true;
        }
    }

    /**
     * Counts the interstitial ads shown.
     */
    @Implements(InterstitialAd.class)
    public static class CountedAd {
        /**
         * The ad test sets this back to 0 before each group's run.
         */
        static int shown;

        @Implementation
        protected void show() {
            shown++;
        }
    }

    @Test
    public void serviceFeedsTheCurrentPointUntilDestroyed() throws Exception {
        // The static flag may be left true by an earlier test, so it is cleared before the service
        // starts.
        TestProvider.removed = false;
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ApplicationData.getInstance().setCurrMockLat(10);
        ApplicationData.getInstance().setCurrMockLng(20);
        // Loop threads already alive are taken first, so the set difference below counts only
        // threads started by this service.
        Set<Thread> loops = loops();
        // Two start commands: the count below expects exactly one new feeding thread, so a second
        // start must not launch another loop.
        ServiceController<MockGpsService> service = Robolectric.buildService(MockGpsService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        assertTrue(ApplicationData.getInstance().isMockServiceRunning());
        assertNotNull(shadowOf(notifications).getNotification(ApplicationData.NOTIFICATION_ID));

        waitFor(() -> TestProvider.fed != null && TestProvider.fed.getLatitude() == 10);
        assertEquals(20, TestProvider.fed.getLongitude(), 0);
        // A point moved through the service's IMockGps handle must reach the provider, here (-5,
        // 7).
        ApplicationData.getInstance().getIMockGps().updateMockGps(-5, 7);
        waitFor(() -> TestProvider.fed.getLatitude() == -5 && TestProvider.fed.getLongitude() == 7);

        // The pause gives a second loop, if one were started, time to show up before the count.
        Thread.sleep(200);
        Set<Thread> started = loops();
        started.removeAll(loops);
        assertEquals(1, started.size());

        service.destroy();
        // The only started thread must stop showing loop frames once the service is destroyed.
        waitFor(() -> !loops().containsAll(started));
        assertTrue(TestProvider.removed);
        assertFalse(ApplicationData.getInstance().isMockServiceRunning());
        assertNull(shadowOf(notifications).getNotification(ApplicationData.NOTIFICATION_ID));
    }

    /**
     * The threads now running the service's feeding loop.
     */
    private static Set<Thread> loops() {
        // A thread counts when any frame on its stack belongs to a nested or anonymous class of
        // MockGpsService, whose names begin with the outer name plus '$'. Frames of MockGpsService
        // itself do not match.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(MockGpsService.class.getName() + "$")))
                .collect(Collectors.toSet());
    }

    @Test
    public void serviceStartsWhenTheAppIsNotTheMockLocationApp() {
        // With addTestProvider throwing, create and startCommand must not let the exception
        // escape, and the test passes simply by finishing. The finally block turns refusal off so
        // later tests see a normal provider.
        TestProvider.refused = true;
        try {
            Robolectric.buildService(MockGpsService.class).create().startCommand(0, 1).destroy();
        } finally {
            TestProvider.refused = false;
        }
    }

    @Test
    public void adGroupIsDrawnOnceAndOnlyGroupBSeesTheAd() throws Exception {
        // The group is drawn once and stored, so twenty more calls give the same "0" or "1".
        String group = AdGroupHelper.getUserAdGroupNo();
        assertTrue(group.equals("0") || group.equals("1"));
        for (int i = 0; i < 20; i++) {
            assertEquals(group, AdGroupHelper.getUserAdGroupNo());
        }

        for (final int adGroup : new int[]{0, 1}) {
            CountedAd.shown = 0;
            // For each forced group, a map tap and an info-window click should show adGroup ads
            // (0, then 1) and add one history record. The tap's x moves by 40 per group so the
            // second record is a different point and is not dropped as a duplicate, letting
            // history grow to 1 and then 2.
            StorageUtil.saveAdGroup(String.valueOf(adGroup));
            MainActivity activity = startApp();
            tap(mapSurface(activity), 10 + 40 * adGroup, 10);
            infoWindow(activity).performClick();
            assertEquals(adGroup, CountedAd.shown);
            waitFor(() -> StorageUtil.getRecordsHistoryDatas().size() == adGroup + 1);
        }
    }
}
