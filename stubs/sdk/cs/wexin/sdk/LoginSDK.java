// Stand-in for the QQ/WeChat sign-in SDK's entry points: contacts no network and opens no app.
// It answers as a user who cancels, unless a test's own call gave it a signed-in account
// (setSignedInQQ / setSignedInWX), which later login calls then answer with, synchronously.
package cs.wexin.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class LoginSDK {
    private static final String TAG = "LoginSDKStandIn";

    private static QQInfo signedInQQ;
    private static WXUserInfo signedInWX;
    private static int qqLogoutCount;

    public static void init(Activity act) {
        Log.d(TAG, "init from " + (act == null ? "null" : act.getClass().getName()));
    }

    /** Calls back onResponse with the signed-in QQ account if a test set one, else onCancel. */
    public static void qqLogin(Activity act, QQLoginCallBack callBack) {
        QQInfo account;
        synchronized (LoginSDK.class) {
            account = signedInQQ;
        }
        if (account != null) {
            Log.d(TAG, "qqLogin: signed in");
            callBack.onResponse(account);
        } else {
            Log.d(TAG, "qqLogin: user cancelled");
            callBack.onCancel();
        }
    }

    /** Calls back onWxLoginSuccess with the signed-in WeChat account if a test set one, else only logs. */
    public static void wxLogin(WXLoginCallBack callBack) {
        WXUserInfo account;
        synchronized (LoginSDK.class) {
            account = signedInWX;
        }
        if (account != null) {
            Log.d(TAG, "wxLogin: signed in");
            callBack.onWxLoginSuccess(account);
        } else {
            Log.d(TAG, "wxLogin: user cancelled");
        }
    }

    /** Forgets the signed-in QQ account and counts the logout. */
    public static synchronized void qqLogout(Activity act) {
        signedInQQ = null;
        qqLogoutCount++;
        Log.d(TAG, "qqLogout");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    /** For tests only: the QQ account later qqLogin calls sign in as; null means the user cancels. */
    public static synchronized void setSignedInQQ(QQInfo account) {
        signedInQQ = account;
    }

    /** For tests only: the WeChat account later wxLogin calls sign in as; null means the user cancels. */
    public static synchronized void setSignedInWX(WXUserInfo account) {
        signedInWX = account;
    }

    /** For tests: how many qqLogout calls happened since reset. */
    public static synchronized int qqLogoutCount() {
        return qqLogoutCount;
    }

    /** For tests: no signed-in accounts and a logout count of 0. */
    public static synchronized void reset() {
        signedInQQ = null;
        signedInWX = null;
        qqLogoutCount = 0;
    }
}
