package com.ml.saxxon.application;

import android.app.Activity;
import android.app.Application;

import com.ml.saxxon.db.DeviceDB;
import com.ml.saxxon.model.DeviceLoginInfo;
import com.ml.saxxon.model.FaceLibList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CloudEyeAPP extends Application {

    /** Login state per device key (P2P UID, or uid:ip:port in direct mode). */
    public static ConcurrentHashMap<String, DeviceLoginInfo> mLoginMap = new ConcurrentHashMap<String, DeviceLoginInfo>();
    /** Cached face library per device UID. */
    public static ConcurrentHashMap<String, FaceLibList> mFaceLibListMap = new ConcurrentHashMap<String, FaceLibList>();
    /** Set when the first device is added, so the main screen opens its preview. */
    public static boolean mLogin2Preview = false;
    public static String mUid4Preview = null;

    private static CloudEyeAPP mInstance;
    private static DeviceDB mDeviceDB;
    private final List<Activity> mActivityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mDeviceDB = new DeviceDB(this);
    }

    public static CloudEyeAPP getInstance() {
        return mInstance;
    }

    public static DeviceDB getDeviceDB() {
        return mDeviceDB;
    }

    /**
     * The login handle of a device, 0 while it has none.
     */
    public static long getUserId(String uid) {
        DeviceLoginInfo info = uid == null ? null : mLoginMap.get(uid);
        return info == null ? 0 : info.getHandle();
    }

    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    public void finishActivitys() {
        for (Activity activity : new ArrayList<Activity>(mActivityList)) {
            activity.finish();
        }
    }
}
