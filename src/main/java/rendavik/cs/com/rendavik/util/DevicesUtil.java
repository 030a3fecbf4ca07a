/*
 * Collects device and app details for callers: IMEI, model, OS release, screen size, carrier,
 * network type, version code, package name and app name. Most methods catch exceptions and return
 * "", "unknown" or 0 instead of throwing, so callers still get a value when a permission or
 * service is missing. getDisplay and getPackgeName have no such guard and need a non-null context.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * 设备信息工具类
 */
public class DevicesUtil {
    private static final String TAG = "-----DevicesUtil-----";

    /**
     * 获取设备号（IMEI），没有权限或获取不到时返回空字符串
     */
    public static String getIMEI(Context context) {
        // Only getIMEI checks the context for null; the other context-taking methods use it
        // directly.
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // getDeviceId needs the READ_PHONE_STATE permission. Without it the SecurityException
            // below is caught, and the method falls through to return "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            LogUtil.getInstance(TAG).e("没有读取设备号的权限");
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("获取设备号出错：" + e.toString());
        }
        return "";
    }

    /**
     * 获取手机型号
     */
    public static String getPhoneModel() {
        // Build fields are static strings; null is turned into "" so callers never get null.
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * 获取系统版本号
     */
    public static String getSysVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * 获取屏幕分辨率，形如 1080x1920
     */
    public static String getDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes before height, both in pixels for the current orientation, for example
        // "1080x2340" in portrait.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 获取运营商名称，获取不到时返回空字符串
     */
    public static String getCarrierType(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // The SIM operator name is tried first; if it is empty, the name of the network the
            // phone is registered on is used instead.
            String carrier = tm.getSimOperatorName();
            if (TextUtils.isEmpty(carrier)) {
                carrier = tm.getNetworkOperatorName();
            }
            return carrier == null ? "" : carrier;
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("获取运营商出错：" + e.toString());
            return "";
        }
    }

    /**
     * 获取网络状态：wifi、2g、3g、4g、5g、mobile、none 或 unknown
     */
    public static String buildNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return "unknown";
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, gives "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Wi-Fi and wired connections get fixed strings, mobile connections are sorted by
            // subtype, and every other type is "unknown".
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                case ConnectivityManager.TYPE_MOBILE:
                    return getMobileNetworkType(info.getSubtype());
                default:
                    return "unknown";
            }
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("获取网络状态出错：" + e.toString());
            return "unknown";
        }
    }

    /**
     * 根据移动网络子类型区分2g/3g/4g/5g
     */
    private static String getMobileNetworkType(int subType) {
        // Groups mobile subtypes by generation: LTE and IWLAN give "4g", NR gives "5g", and any
        // subtype not listed, including an unknown one, gives "mobile".
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    /**
     * 获取应用版本号，获取不到时返回0
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is read for this app's own package; NameNotFoundException is the only
            // failure handled, and it gives 0.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.getInstance(TAG).e("获取版本号出错：" + e.toString());
            return 0;
        }
    }

    /**
     * 获取应用包名
     */
    public static String getPackgeName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取应用名称，获取不到时返回空字符串
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = context.getApplicationInfo();
            // The label comes from this app's own ApplicationInfo. A null label and any exception
            // both give "".
            CharSequence label = pm.getApplicationLabel(appInfo);
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("获取应用名称出错：" + e.toString());
            return "";
        }
    }
}
