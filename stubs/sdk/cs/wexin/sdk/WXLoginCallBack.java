// Stand-in for the sign-in SDK's WXLoginCallBack: the answer to a successful WeChat sign-in.
package cs.wexin.sdk;

public interface WXLoginCallBack {
    void onWxLoginSuccess(WXUserInfo wxinfo);
}
