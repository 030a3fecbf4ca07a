/*
 * Static helpers that forward app lifecycle, login, register and payment events to the Toutiao
 * analytics SDK (TeaAgent and EventUtils), but only when an assets properties file switches it on.
 * Each method re-reads h5game.properties through getConfigInfo and proceeds only if
 * today_is_switch is exactly "true". initToutiao must run first, because it stores the context
 * that the login, register and pay methods use in place of a context parameter.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import rendavik.cs.com.rendavik.beans.TodayConfigInfo;
import rendavik.cs.com.rendavik.common.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ToutiaoSDKUtil {

    /**
     * Channel used when initToutiao receives a null or empty channel.
     */
    private static final String defautChannel = "H5_9377";
    private static Context mContext;
    private static final String TAG = "-----ToutiaoSDKUtil-----";
    // 初始化头条sdk
    public static void initToutiao(Context context, String channel) {

        // Kept for the methods that take no context; they need this set before they run.
        mContext = context;

        // The isEmpty check comes first because a missing today_is_switch key yields null, so
        // equals would otherwise be called on null.
        if (!TextUtils.isEmpty(getConfigInfo(context).getIs_switch()) && getConfigInfo(context).getIs_switch().equals("true")) {

            LogUtil.getInstance(TAG).e("初始化头条：");

            if (TextUtils.isEmpty(channel)) {
                channel = defautChannel;
            }

            // Integer.valueOf parses today_appId, which defaults to "", so an empty or non-numeric
            // id throws NumberFormatException here.
            TeaAgent.init(TeaConfigBuilder.create(context)
                    .setAppName(getConfigInfo(context).getAppName())
                    .setChannel(channel)
                    .setAid(Integer.valueOf(getConfigInfo(context).getAppId()))
                    .createTeaConfig());
            // 调试SDK时可开启debug模式，上线时需关闭
            TeaAgent.setDebug(false);

        }
    }

    // 统计头条登录
    public static void collectToutiaoLogin(String method) {

        if (!TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()) && getConfigInfo(mContext).getIs_switch().equals("true")) {
            LogUtil.getInstance(TAG).e("统计头条登录：");

            EventUtils.setLogin(method,true);
        }

    }

    // 统计头条注册
    public static void collectToutiaoRegister(String method) {

        if (!TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()) && getConfigInfo(mContext).getIs_switch().equals("true")) {
            LogUtil.getInstance(TAG).e("统计头条注册：");
            EventUtils.setRegister( method,true);
        }

    }

    // 页面显示时通知头条onResume
    public static void toutiaoResume(Context context) {

        if (!TextUtils.isEmpty(getConfigInfo(context).getIs_switch()) && getConfigInfo(context).getIs_switch().equals("true")) {
            LogUtil.getInstance(TAG).e("头条onResume：");
            TeaAgent.onResume(context);
        }
    }

    // 页面暂停时通知头条onPause
    public static void toutiaoPause(Context context) {

        if (!TextUtils.isEmpty(getConfigInfo(context).getIs_switch()) && getConfigInfo(context).getIs_switch().equals("true")) {
            LogUtil.getInstance(TAG).e("头条onPause");
            TeaAgent.onPause(context);
        }
    }

    public static void collectToutiaoPay(boolean isOrderSuccess) {

        if (!TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()) && getConfigInfo(mContext).getIs_switch().equals("true")) {
            // 不管支付是否成功都会上报，成功与否由参数区分
            LogUtil.getInstance(TAG).e("头条支付人数统计");

            if (Constants.ISH5PAGESDK) {

                // Reads the stored game_amount preference with a default of 0; the cast assumes it
                // was saved as an Integer.
                Integer gameAmount = (Integer) SharedPreferenceUtil.getPreference(mContext, "game_amount", 0);

                // Only the success flag and the amount carry data; the other purchase fields are
                // null or 0.
                EventUtils.setPurchase(null,null,null,0, null, null,isOrderSuccess,gameAmount);
            }else {

                Integer game_amount = (Integer) SharedPreferenceUtil.getPreference(mContext, "game_amount", 0);
                EventUtils.setPurchase(null, null, null, 0, null, null, isOrderSuccess, game_amount);
            }
        }
    }

    /**
     * Builds a fresh object on every call with no caching, so each switch check reopens the assets
     * file.
     */
    public static TodayConfigInfo getConfigInfo(Context context) {
        TodayConfigInfo sdkConfigInfo = new TodayConfigInfo();
        Properties pro = new Properties();
        // try-with-resources closes the asset stream whether or not loading succeeds.
        try (InputStream is = context.getAssets().open("h5game.properties")) {
            pro.load(is);
            sdkConfigInfo.setAppId(pro.getProperty("today_appId", ""));
            sdkConfigInfo.setAppName(pro.getProperty("today_appName", ""));
            // Given no default, so a missing key stays null for callers to test.
            sdkConfigInfo.setIs_switch(pro.getProperty("today_is_switch"));

        } catch (IOException e) {
            // On failure the object is returned without any of the fields set above.
            LogUtil.getInstance(TAG).e("找不到今日头条sdk.properties配置文件");
        }
        return sdkConfigInfo;
    }
}
