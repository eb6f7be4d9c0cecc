/*
 * The Application subclass. It exposes itself through a static instance set in onCreate, keeps the
 * registered activities so exitApp can close them, holds the entered flag and builds the
 * ParamEntity of device and app values for push requests.
 */
package net.ralrivia;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import net.dravator.push.ParamEntity;

/**
 * The application: keeps the open activities, so that exitApp can close them all, and whether the
 * user has already entered the portal.
 */
public class BApp extends Application {

    private static BApp instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    private boolean enter = false;

    /**
     * Null until onCreate has run.
     */
    public static BApp getIns() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivityInstance(Activity activity) {
        // An activity added twice is kept only once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public boolean isEnter() {
        return enter;
    }

    public void setEnter(boolean enter) {
        this.enter = enter;
    }

    /** Closes every open activity. */
    public void exitApp() {
        // The loop runs over a copy, so changes to the list while activities finish cannot disturb
        // it. Activities already finishing are skipped, and the list is emptied afterwards.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** The device and app parameters that the push URL carries. */
    public ParamEntity getParamEntity() {
        ParamEntity param = new ParamEntity();
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        param.imei = tm.getDeviceId();
        param.imsi = tm.getSubscriberId();
        param.sys = Build.MODEL;
        param.os = "android" + Build.VERSION.RELEASE;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            param.verCode = info.versionCode;
            param.verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return param;
    }
}
