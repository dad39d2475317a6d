/*
 * Holds app-wide state in one lazily created object. It keeps flags for whether the sticker and
 * mock services are running, the current IMockGps handle, the last mocked latitude and longitude,
 * and the speed choices for a wheel picker. Callers reach it through getInstance and share
 * whatever they set.
 */
package com.mivelor.gps.entity;

import com.mivelor.gps.impl.IMockGps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ApplicationData {
    public static ApplicationData mInstance;

    /**
     * Creates the instance on the first call and returns that same object afterwards; since
     * mInstance is public, other code can also replace or clear it.
     */
    public static ApplicationData getInstance() {
        if (mInstance == null) {
            mInstance = new ApplicationData();
        }
        return mInstance;
    }

    public static final boolean IS_DEBUG = true;

    public static int NOTIFICATION_ID = 10001;
    private boolean isStickerServiceRunning = false;
    private boolean isMockServiceRunning = false;
    private List<WheelBaseData<SpeedData>> mSpeedDatas;
    private IMockGps mIMockGps = null;
    /**
     * Both coordinates read 0.0 until a setter runs.
     */
    private double mCurrMockLat;
    private double mCurrMockLng;

    public boolean isStickerServiceRunning() {
        return isStickerServiceRunning;
    }
    public void setStickerServiceRunning(boolean mStickerServiceRunning) {
        isStickerServiceRunning = mStickerServiceRunning;
    }
    public boolean isMockServiceRunning() {
        return isMockServiceRunning;
    }
    public void setMockServiceRunning(boolean mMockServiceRunning) {
        isMockServiceRunning = mMockServiceRunning;
    }
    public IMockGps getIMockGps() {
        return mIMockGps;
    }
    public void setIMockGps(IMockGps mIMockGps) {
        this.mIMockGps = mIMockGps;
    }
    /**
     * The list is built on the first request and reused after that, so a change one caller makes
     * to it is seen by every later caller.
     */
    public List<WheelBaseData<SpeedData>> getSpeedDatas() {
        if (mSpeedDatas == null) {
            mSpeedDatas = createSpeedDatas();
        }
        return mSpeedDatas;
    }
    public double getCurrMockLat() {
        return mCurrMockLat;
    }
    public void setCurrMockLat(double currMockLat) {
        mCurrMockLat = currMockLat;
    }
    public double getCurrMockLng() {
        return mCurrMockLng;
    }
    public void setCurrMockLng(double currMockLng) {
        mCurrMockLng = currMockLng;
    }

    /**
     * Produces 25 entries for 1 to 25 m/s in ascending order, each labelled with just its number,
     * e.g. "7".
     */
    private List<WheelBaseData<SpeedData>> createSpeedDatas() {
        List<WheelBaseData<SpeedData>> datas = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            WheelBaseData<SpeedData> data = new WheelBaseData<>();
            data.setShowText(""+i);
            data.setData(createSpeedData(i));
            datas.add(data);
        }

        return datas;
    }

    private SpeedData createSpeedData(int speed) {
        SpeedData data = new SpeedData();
        data.setSpeed(speed);

        // Converts m/s to km/h by multiplying as ints and then dividing by a double, e.g. 7 gives
        // 25200 / 1000d = 25.2, shown as "7 m/s | 25.2 km/h".
        double formatSpeed = (speed * 3600) / 1000d;
        BigDecimal d = new BigDecimal(formatSpeed);
        d.setScale(1, BigDecimal.ROUND_HALF_UP);
        String showText = String.format("%d m/s | %s km/h", speed, d.doubleValue());
        data.setSelectShowText(showText);
        return data;
    }
}
