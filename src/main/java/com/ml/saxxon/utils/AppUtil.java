package com.ml.saxxon.utils;

import android.content.Context;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.ml.saxxon.application.CloudEyeAPP;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class AppUtil {

    private static final String IP_PART = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    public static void showToast(String text) {
        Toast.makeText(CloudEyeAPP.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * True for a device key: a P2P UID, a scanned code or a direct key uid:ip:port, made only of
     * letters, digits and - _ . :
     */
    public static boolean filtrateDev(String key) {
        return key != null && key.matches("[A-Za-z0-9._:-]+");
    }

    public static boolean isIP(String ip) {
        return ip != null && ip.matches("(" + IP_PART + "\\.){3}" + IP_PART);
    }

    public static boolean isInteger(String value) {
        try {
            Integer.valueOf(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String Base64Encode(String text) {
        return new String(Base64.encode(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String Base64Decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * The caller's class, method and line, as a prefix for log lines.
     */
    public static String getTopStackInfo() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        return "[" + className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName()
                + ":" + caller.getLineNumber() + "]";
    }

    /**
     * The phone's device id, or "" where the system refuses it.
     */
    public static String getIMEI() {
        try {
            TelephonyManager manager = (TelephonyManager) CloudEyeAPP.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Writes this process's log to log.txt in the app's external files folder.
     */
    public static void saveLog() {
        try {
            File file = new File(CloudEyeAPP.getInstance().getExternalFilesDir(null), "log.txt");
            Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-f", file.getAbsolutePath(),
                    "--pid=" + Process.myPid()});
        } catch (Exception e) {
            LogUtils.e("saveLog failed: " + e);
        }
    }
}
