/*
 * Starts Bugly crash reporting with the application context, so it is active before any activity
 * is created.
 */
package com.ir.camera;

import android.app.Application;

import com.ir.camera.tools.UVCConfig;
import com.tencent.bugly.crashreport.CrashReport;

public class HtiApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), UVCConfig.BUGLY_APPID, false);
    }
}
