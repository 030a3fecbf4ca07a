/*
 * Thin static wrappers that log an action and pass their arguments unchanged to LoginSDK for
 * initialisation, QQ login and logout, WeChat login, and activity-result forwarding. Results reach
 * callers only through the given callbacks.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Intent;

import cs.wexin.sdk.LoginSDK;
import cs.wexin.sdk.QQLoginCallBack;
import cs.wexin.sdk.WXLoginCallBack;

/**
 * 第三方登陆相关借口
 */

public class ThirdPartyLoginUtils
{
    private static final String TAG = "-----ThirdPartyLoginUtils-----";

    private static final boolean is_open_login = false;

    public static void  initSDK(Activity act){
        LogUtil.getInstance(TAG).e("初始化第三方登录");
        LoginSDK.init(act);
    }

    public static void qqLogout(Activity act)
    {
        LogUtil.getInstance(TAG).e("QQ注销");
        LoginSDK.qqLogout(act);
    }

    public static void QQLogin(Activity act, final QQLoginCallBack callBack){
        LogUtil.getInstance(TAG).e("QQ登录");
        LoginSDK.qqLogin(act, callBack);
    }

    public static void WXLogin( final WXLoginCallBack callBack){
        LogUtil.getInstance(TAG).e("微信登录");
        LoginSDK.wxLogin(callBack);
    }

    /**
     * Forwards the three arguments to LoginSDK unchanged and, unlike the other wrappers, logs
     * nothing.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        LoginSDK.onActivityResult(requestCode, resultCode, data);
    }
}
