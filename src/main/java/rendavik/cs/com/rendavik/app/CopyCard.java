/*
 * Receives calls from page script and acts on them in the app: one call copies a gift code to the
 * clipboard, the other asks ScreenUtils to save an image of an account and its password. Methods
 * marked JavascriptInterface are called off the UI thread. For that reason each one posts its work
 * to the activity through runOnUiThread. The activity passed to the constructor is held for the
 * object's whole lifetime.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import rendavik.cs.com.rendavik.util.LogUtil;
import rendavik.cs.com.rendavik.util.ScreenUtils;

/**
 * 网页"PrtScFun"接口：复制礼包码、保存新账号截图
 */
public class CopyCard {
    private static final String TAG = "-----CopyCard-----";
    private Activity activity;

    public CopyCard(Activity activity) {
        this.activity = activity;
    }

    /**
     * 复制卡号到剪贴板
     *
     * @param card 卡号
     */
    @JavascriptInterface
    public void copyCard(final String card) {
        LogUtil.getInstance(TAG).e("复制：" + card);
        // A null or empty code returns here, so there is no clipboard write and no toast.
        if (TextUtils.isEmpty(card)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clipboard and Toast are only touched inside the posted Runnable, so they run on
                // the UI thread. The label "card" just names the clip.
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("card", card));
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 保存新账号的账号密码图片到相册
     *
     * @param account 账号
     * @param password 密码
     */
    @JavascriptInterface
    public void screenShot(final String account, final String password) {
        LogUtil.getInstance(TAG).e("保存账号截图：" + account);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is checked here, so whatever strings the page passes, null included, go
                // straight to ScreenUtils.
                ScreenUtils.screenShot(activity, account, password);
            }
        });
    }
}
