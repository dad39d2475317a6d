package com.mivelor.gps;

import android.app.Application;

import com.mivelor.gps.util.LaunchUtil;

/**
 * The app's Application: sets up storage, the database, ads and crash reports at launch.
 */
public class application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LaunchUtil.onAppLaunch(this);
    }
}
