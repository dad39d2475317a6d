/*
 * Runs app start-up setup only in the main process, found by comparing the current process name
 * with the package name. There it points Storage at the context, opens the database, and starts
 * Mobile Ads. It then seeds a default speed if none is stored and starts crash reporting. The
 * database must open before the speed check, because StorageUtil reads through it.
 */
package com.mivelor.gps.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.mivelor.gps.R;
import com.mivelor.gps.entity.ApplicationData;
import com.mivelor.gps.entity.SpeedData;
import com.tencent.bugly.crashreport.CrashReport;

import java.math.BigDecimal;

public class LaunchUtil {

    public static void onAppLaunch(Context context) {

        String processName = getCurrentProcessName(context);
        boolean isMainProcess = TextUtils.equals(processName, context.getPackageName());
        onLaunch(context, isMainProcess);
    }

    private static void onLaunch(Context context, boolean isMain) {

        if (isMain) {
            // 初始化持久存储的方法
            Storage.setContext(context);
            // 初始化数据库
            DataBaseUtils.init(context);
            // 初始化广告服务
            MobileAds.initialize(context, context.getString(R.string.admob_app_id));
            // Seeds 3 m/s only when no speed JSON is stored yet.
            if (StorageUtil.getSpeed() == null) {
                SpeedData speedData = createSpeedData(3);
                StorageUtil.saveSpeed(speedData);
            }
            // 初始化Bugly服务
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", ApplicationData.IS_DEBUG);
        }
    }

    private static SpeedData createSpeedData(int speed) {
        SpeedData data = new SpeedData();
        data.setSpeed(speed);
        BigDecimal b;
        // Converts m/s to km/h: 3 × 3600 / 1000 = 10.8.
        double showSpeed = (speed * 3600) / 1000d;

        b = new BigDecimal(showSpeed);
        b.setScale(1, BigDecimal.ROUND_HALF_UP);

        // %d takes the int speed and %s the double, giving "3 m/s | 10.8 km/h".
        String showText = String.format("%d m/s | %s km/h", speed, b.doubleValue());
        data.setSelectShowText(showText);
        return data;
    }

    /**
     * 获取当前进程的名字
     */
    private static String getCurrentProcessName(Context context) {

        // Finds the entry whose pid matches this process; if none does, it returns null, which
        // onAppLaunch treats as a non-main process.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;

    }
}
