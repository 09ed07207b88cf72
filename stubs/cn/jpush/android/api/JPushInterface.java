/*
 * Stand-in for the JPush push service SDK. There is no push server here, so the device is never
 * registered and the registration id is empty, as the service answers before registration.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }
}
