/*
 * Exposes one method to page JavaScript that opens WebViewActivity on the payment URL passed in;
 * the activity reads it from the "url" extra.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import rendavik.cs.com.rendavik.util.LogUtil;

public class CSQQPay {
    private static final String TAG = "-----CSQQPay-----";
    private Activity activity;

    public CSQQPay(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void getPayUrl(String payUrl) {
        LogUtil.getInstance(TAG).e("payUrl:" + payUrl);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", payUrl);
        activity.startActivity(intent);
    }

}
