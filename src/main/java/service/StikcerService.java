/*
 * Walks the mock position while the joystick is held. onStartCommand shows the overlay through
 * StickerUtils and stores each joystick angle in mAngle. The OnStartSticker and OnStopSticker
 * events from EventBus switch mIsSticking, and the start event also launches a walker thread if
 * none is running. Every 500 ms the walker moves the ApplicationData position by a distance
 * derived from the stored speed, toward the current angle plus 90, and MockGpsService then sends
 * that position to the provider.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.mivelor.gps.entity.ApplicationData;
import com.mivelor.gps.entity.EventData;
import com.mivelor.gps.entity.SpeedData;
import com.mivelor.gps.util.ConvertUtil;
import com.mivelor.gps.util.StickerUtils;
import com.mivelor.gps.util.StorageUtil;
import com.mivelor.gps.weidget.StickerView;

import de.greenrobot.event.EventBus;

public class StikcerService extends Service {
    /**
     * Set by the EventBus handlers and read by the walker's loop condition.
     */
    private boolean mIsSticking = false;
    /**
     * Latest joystick angle, written from the overlay's listener.
     */
    private double mAngle = 0;
    private Thread thread;

    public StikcerService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (mIsSticking) {
                try {
                    SpeedData speed = StorageUtil.getSpeed();
                    // With no stored speed each step uses 0.0015; otherwise speed / 2000, so a
                    // speed of 3 gives the same 0.0015 and a speed of 6 doubles it.
                    float distance = speed == null ? 0.0015f : speed.getSpeed() / 2000f;
                    double lat = ApplicationData.getInstance().getCurrMockLat();
                    double lng = ApplicationData.getInstance().getCurrMockLng();
                    LatLng newPos = ConvertUtil.convertDistanceToLatLng(distance,
                            new LatLng(lat, lng), mAngle + 90);
                    // The new point is written back, so each pass starts from where the previous
                    // one ended, or from a point set meanwhile through updateMockGps.
                    ApplicationData.getInstance().setCurrMockLat(newPos.latitude);
                    ApplicationData.getInstance().setCurrMockLng(newPos.longitude);
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only created here; it starts when the first OnStartSticker event arrives.
        thread = new Thread(runnable);
        StickerUtils.getInstance(this).addStickView();
        ApplicationData.getInstance().setStickerServiceRunning(true);
        StickerUtils.getInstance(this).setAngleListener(new StickerView.OnAngleChangeListener() {
            @Override
            public void angle(double angle) {
                mAngle = angle;
            }
        });
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        StickerUtils.getInstance(this).removeStickView();
        StickerUtils.getInstance(this).flush();
        ApplicationData.getInstance().setStickerServiceRunning(false);
        thread = null;
        super.onDestroy();
    }

    /**
     * greenrobot EventBus calls methods named onEvent by their parameter type on the posting
     * thread, here the joystick's callback.
     */
    public void onEvent(EventData.OnStartSticker data) {
        mIsSticking = true;
        // a finished thread cannot be restarted; a running one keeps looping
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(runnable);
            thread.start();
        }
    }

    public void onEvent(EventData.OnStopSticker data) {
        // The walker finishes its current pass and sleep, then exits at the loop check.
        mIsSticking = false;
    }
}
