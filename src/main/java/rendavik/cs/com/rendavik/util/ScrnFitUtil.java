/*
 * Guesses from Build.BRAND whether the screen has a notch and how tall it is. Huawei and vivo are
 * checked by reflection into vendor classes, OPPO through a system feature flag, and HONOR is
 * always treated as notched. gainBangHeight reads the brand stored in the static field, so
 * isExistBang or gainPhoneType must run first or the height is 0. Reflection failures are logged
 * and yield false or {0, 0}.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 全面屏适配
 */
public class ScrnFitUtil {
    private static final String TAG = "-----ScrnFitUtil-----";
    /**
     * Flag value passed to the vendor's FtFeature.isFeatureSupport call.
     */
    private static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    //品牌型号
    private static String   phoneType = "";

    /**
     * 是否存在刘海屏
     */
    public static boolean isExistBang(Context context) {
        boolean isBang = false;
        //根据不同厂商分别判断
        gainPhoneType();
        switch (phoneType) {
            case "HUAWEI":
                isBang = hasNotchAtHuawei(context);
                break;

            case "vivo":
                isBang = hasNotchAtVivo(context);
                break;

            case "OPPO":
                isBang = hasNotchAtOPPO(context);
                break;

            case "HONOR":
                isBang = true;
                break;
        }

        return isBang;
    }

    /**
     * 获取刘海的高度
     */
    public static int gainBangHeight(Context context) {
        // Returns 0 when gainPhoneType has never run and phoneType is still empty.
        if (TextUtils.isEmpty(phoneType)) {
            return 0;
        }
        // Index 1 holds the height. vivo uses 26 dp converted to pixels, OPPO a fixed 80, Huawei
        // and HONOR the vendor value, and any other brand 0.
        int[] ret = new int[] {0, 0};
        switch (phoneType) {
            case "HUAWEI":
                ret = getNotchSizeAtHuawei(context);
                break;

            case "vivo":
                ret[1] = DensityUtil.dip2px(context, 26);
                break;

            case "OPPO":
                ret[1] = 80;
                break;

            case "HONOR":
                ret = getNotchSizeAtHuawei(context);
                break;
        }

        return ret[1];
    }

    /**
     * 华为是否有刘海 true 有刘海  false 没有刘海
     */
    private static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtil.getInstance(TAG).e("hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtil.getInstance(TAG).e("hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("hasNotchAtHuawei Exception");
        } finally {
            // Returning from finally means the default false is returned whatever was thrown,
            // including a failed cast of the invoke result.
            return ret;
        }
    }

    /**
     * 华为刘海尺寸：[刘海宽度，刘海高度]
     */
    private static int[] getNotchSizeAtHuawei(Context context) {
        // Stays {0, 0} when the vendor class or method is missing, so callers reading index 1 get
        // 0 instead of an exception.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtil.getInstance(TAG).e("getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtil.getInstance(TAG).e("getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("getNotchSizeAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Vivo 是否有刘海 true 有刘海  false 没有刘海
     */
    private static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            LogUtil.getInstance(TAG).e("hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtil.getInstance(TAG).e("hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }

    /**
     * OPPO 是否有刘海 true 有刘海  false 没有刘海
     */
    private static boolean hasNotchAtOPPO(Context context) {
        // Relies only on whether the package manager reports this feature name, with no
        // reflection.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Overwrites the shared phoneType on every call and also returns it.
     */
    public static String gainPhoneType() {
        phoneType = Build.BRAND;
        LogUtil.getInstance(TAG).e("brand:" + phoneType);
        return phoneType;
    }
}
