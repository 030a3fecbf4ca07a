/*
 * Bridges page JavaScript to native login and event reporting for one WebView. QQLogin and WXLogin
 * start third-party login through ThirdPartyLoginUtils. On success the callback builds a server
 * login URL from the returned access token and the app id from ConfigUtils. It adds loginUrl,
 * URL-encoded, as a forward parameter and loads the result in the same WebView.
 * Constants.LOGIN_TYPE is a shared static holding the last login path (1 or 2), and switchAccount
 * reads it.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cs.wexin.sdk.ConfigUtils;
import cs.wexin.sdk.QQInfo;
import cs.wexin.sdk.QQLoginCallBack;
import cs.wexin.sdk.WXLoginCallBack;
import cs.wexin.sdk.WXUserInfo;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.LogUtil;
import rendavik.cs.com.rendavik.util.ThirdPartyLoginUtils;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class JSUtils {
    private final static String TAG = "-----JSUtils-----";
    private WebView mWebview;
    private Activity mActivity;
    private String loginUrl;

    public JSUtils(Activity activity, WebView webView, String loginUrl) {
        this.mActivity = activity;
        this.loginUrl = loginUrl;
        this.mWebview = webView;
    }

    /** 
     * @function：头条注册收集
     */
    @JavascriptInterface
    public void todayCollectRegister() {
        LogUtil.getInstance(TAG).e("头条注册");
        ToutiaoSDKUtil.collectToutiaoRegister("mobile");
    }

    @JavascriptInterface
    public void QQLogin() {
        LogUtil.getInstance(TAG).d("=======QQLogin=======");
        // This is set before the login flow starts, so switchAccount sees 1 even when the user
        // cancels.
        Constants.LOGIN_TYPE = 1;
        ThirdPartyLoginUtils.QQLogin(mActivity, new QQLoginCallBack() {
            @Override
            public void onResponse(QQInfo qqInfo) {
                Constants.LOGIN_TYPE = 1;
                try {
                    // Only loginUrl is encoded, so its own "?" and "&" cannot split the outer
                    // query; the token and app id are inserted as they are.
                    String qqUrl = "https://wvw.h5game.example/api/qq.php?_qq_action=login&access_token=" + qqInfo.getAccess_token() + "&appid="
                            + ConfigUtils.loadProConfig(mActivity).getQQAppId() + "&_9377_forward=" + URLEncoder.encode(loginUrl, "utf-8");
                    LogUtil.getInstance(TAG).e("qqUrl loaded");
                    mWebview.loadUrl(qqUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                // A cancel is only logged; LOGIN_TYPE stays 1.
                LogUtil.getInstance(TAG).e("登录失败");
            }
        });
    }

    @JavascriptInterface
    public void WXLogin() {
        LogUtil.getInstance(TAG).d("=======WXLogin=======");
        LogUtil.getInstance(TAG).e("微信登录");
        ThirdPartyLoginUtils.WXLogin(new WXLoginCallBack() {

            @Override
            public void onWxLoginSuccess(WXUserInfo wxinfo) {
                // Only a successful login sets type 2; no failure handler is overridden here, so
                // on failure LOGIN_TYPE keeps its earlier value.
                Constants.LOGIN_TYPE = 2;
                try {
                    String wxUrl = "https://wvw.h5game.example/api/wx_login.php?_wx_action=login&access_token=" + wxinfo.getAccess_token() + "&openid="
                            + wxinfo.getOpenId() + "&appid=" + ConfigUtils.loadProConfig(mActivity).getWXAppId() + "&scope=snsapi_userinfo&mini=0&_9377_forward="
                            + URLEncoder.encode(loginUrl, "utf-8");
                    LogUtil.getInstance(TAG).e("wxUrl loaded");
                    mWebview.loadUrl(wxUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }


        });
    }

    //切换账号
    @JavascriptInterface
    public void switchAccount() {
        // Only type 1 has a logout; for 2 or any other value this does nothing.
        if (Constants.LOGIN_TYPE == 1) {//qq登录注销
            ThirdPartyLoginUtils.qqLogout(mActivity);
        }
    }
}
