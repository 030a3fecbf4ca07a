package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Intent;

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
    }

    public static void qqLogout(Activity act)
    {
    }

    public static void QQLogin(Activity act, final QQLoginCallBack callBack){
    }

    public static void WXLogin( final WXLoginCallBack callBack){
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
    }
}
