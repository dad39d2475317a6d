/*
 * Started service that keeps the GPS test provider fed with the position stored in
 * ApplicationData. onCreate registers and enables the test provider and prepares an ongoing
 * notification. The first onStartCommand shows the notification, publishes this service as the
 * IMockGps and starts one background loop that pushes the stored latitude and longitude every 500
 * ms. updateMockGps only writes into ApplicationData, so a new point reaches the provider on the
 * loop's next pass. onDestroy stops the loop, removes the provider and clears the notification and
 * the running flag.
 */
package service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.mivelor.gps.MainActivity;
import com.mivelor.gps.R;
import com.mivelor.gps.entity.ApplicationData;
import com.mivelor.gps.impl.IMockGps;

public class MockGpsService extends Service implements IMockGps {
    private LocationManager mLocManager;
    private double mLatitude;
    private double mLongitude;
    /**
     * volatile so the loop thread sees the false written by onDestroy on the main thread.
     */
    private volatile boolean is_run = true;
    /**
     * Read and written only in onStartCommand, which runs on the main thread.
     */
    private boolean is_started = false;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    private void init_location() {
        if (mLocManager != null) {
            // The seven false flags declare a provider that needs no network, satellite or cell,
            // has no cost, and reports no altitude, speed or bearing.
            mLocManager.addTestProvider(LocationManager.GPS_PROVIDER,
                    false, false, false, false, false, false, false, Criteria.POWER_LOW,
                    Criteria.ACCURACY_FINE);
            mLocManager.setTestProviderEnabled
                    (LocationManager.GPS_PROVIDER, true);
        }
    }

    private void init_notification() {
        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(
                getResources().getString(R.string.app_notification_title))
                .setContentText(getResources().getString(R.string.app_notification_content))
                .setContentIntent(getDefaultIntent(0))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setSmallIcon(R.drawable.notifyi_con);

    }

    /**
     * Takes longitude before latitude, the reverse of the Location setters below.
     */
    private void setLocation(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(System.currentTimeMillis());
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(2);
        location.setAccuracy(3.0f);
        // Together with time and accuracy, this makes the Location complete; the location manager
        // rejects incomplete locations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Any failure only skips this push, and the loop tries again on its next pass.
        try {
            // Skips the push when the test provider was never added, for example when
            // init_location failed.
            if (mLocManager != null && mLocManager.getProvider(LocationManager.GPS_PROVIDER) != null)
                mLocManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, location);
        } catch (SecurityException ex) {

        } catch (IllegalArgumentException ex) {

        } catch (Exception e) {

        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before init_location, which does nothing while it is null.
        mLocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Throws SecurityException while this app is not the chosen mock location app; the map
        // screen asks the user to choose it.
        try {
            init_location();
        } catch (SecurityException e) {
        }
        init_notification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification is reposted on every start command, not only the first.
        if (mNotificationManager != null && mBuilder != null)
            mNotificationManager.notify(ApplicationData.NOTIFICATION_ID, mBuilder.build());

        ApplicationData.getInstance().setMockServiceRunning(true);
        ApplicationData.getInstance().setIMockGps(this);

        // One loop feeds the position; a later start command does not add another.
        if (is_started)
            return START_REDELIVER_INTENT;
        is_started = true;
        try {
            // The loop reads the shared position that updateMockGps and StikcerService write, so
            // it always sends the latest stored point.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (is_run){
                        try {
                            mLatitude = ApplicationData.getInstance().getCurrMockLat();
                            mLongitude = ApplicationData.getInstance().getCurrMockLng();
                            setLocation(mLongitude, mLatitude);
                            // 500 ms gives two position updates per second.
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }catch (SecurityException e){
        }
        // If the process is killed, the system recreates the service and redelivers the last
        // intent, and the fresh instance starts its own loop.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        is_run = false;
        try {
            // Errors are ignored, such as when the provider was never added.
            if (mLocManager.getProvider(LocationManager.GPS_PROVIDER) != null)
                mLocManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        ApplicationData.getInstance().setMockServiceRunning(false);
        if (mNotificationManager != null)
            mNotificationManager.cancel(ApplicationData.NOTIFICATION_ID);

        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void updateMockGps(double lat, double lng){
        ApplicationData.getInstance().setCurrMockLat(lat);
        ApplicationData.getInstance().setCurrMockLng(lng);
    }

    /**
     * Tapping the notification reopens MainActivity, and SINGLE_TOP reuses an instance already on
     * top instead of stacking another.
     */
    public PendingIntent getDefaultIntent(int flags) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 1, intent, flags);
    }

}
