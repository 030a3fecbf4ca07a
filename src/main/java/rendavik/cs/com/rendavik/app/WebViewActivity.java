/*
 * Hosts a WebView for a payment page whose URL arrives in the "url" intent extra, and routes the
 * page's navigations to external payment apps. onCreate registers a receiver that finishes the
 * activity on Broacast.WEB_RESPONE. It then configures the WebView, loads the URL, exposes a CSPay
 * object as "Pay", and installs a client that handles every navigation itself. The cancel button,
 * a returning activity result and that broadcast can each finish the activity. onDestroy
 * unregisters the receiver that onCreate registered.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.common.Broacast;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.LogUtil;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtil;
import rendavik.cs.com.rendavik.util.WebViewUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "-----WebViewActivity-----";
    private Button btn;
    private WebView webView;
    private String url;
    private RelativeLayout rlCancel;
    private TextView tvCancel;
    /**
     * The receiver is created with the activity, so onCreate registers and onDestroy unregisters
     * the same instance.
     */
    private UpBroadCast broad = new UpBroadCast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Broacast.WEB_RESPONE);
        registerReceiver(broad, filter);
        rlCancel = findViewById(R.id.rl_cancel);
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        webView = findViewById(R.id.webview);
        url = getIntent().getStringExtra("url");
        LogUtil.getInstance(TAG).e("获取加载url:" + url);
        webviewSetting();
        webView.loadUrl(url);
        // This uses CSPay's two-argument constructor, unlike the dialog, which also passes itself.
        final CSPay pay = new CSPay(this, webView);
        webView.addJavascriptInterface(pay, "Pay");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.getInstance(TAG).e("webviewUrl:" + url);
                // finish does not return; the remaining checks still run for this URL.
                if (url.contains("last_server.php")) {
                    finish();
                }
                // On this QR-code pay page the cancel bar is shown; its tv_cancel finishes the
                // activity through onClick.
                if (url.contains("https://myun.tenpay.com/mqq/pay/qrcode.html?")) {
                    rlCancel.setVisibility(View.VISIBLE);
                }
                // A pay event with true is reported for any URL containing "alipay" anywhere,
                // before the launch is tried, so it is also reported when no app opens.
                if (url.contains("alipay")) {
                    ToutiaoSDKUtil.collectToutiaoPay(true);
                }
                // After a successful launch the activity stays open, unlike the weixin branch
                // below.
                if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("qq") || url.startsWith("mqqapi:")) {
                    LogUtil.getInstance(TAG).e("处理url:" + url);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(WebViewActivity.this, "not found alipay", Toast.LENGTH_SHORT).show();
                    }
                } else if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        // The pay event is reported before startActivity, so it is reported even
                        // when the launch throws. finish only runs after a successful launch; on
                        // failure the page stays with a toast.
                        ToutiaoSDKUtil.collectToutiaoPay(true);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (url.startsWith("weixin://")) {
                            LogUtil.getInstance(TAG).e("not found Weixin");
                            Toast.makeText(WebViewActivity.this, "not found Weixin", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    WebViewUtils.getIntance().bridgesForHost(view, url, WebViewActivity.this.url, Collections.<String, Object>singletonMap("Pay", pay));
                    Map<String, String> headerMap = new HashMap<>();
                    headerMap.put("Referer", Constants.SDKURL);
                    // Unlike the dialog, reloads here carry a Referer header set to
                    // Constants.SDKURL.
                    view.loadUrl(url, headerMap);
                }
                // Returning true keeps all navigation under this method; URLs matching no branch
                // are dropped.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load.
                handler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    public void webviewSetting() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setMediaPlaybackRequiresUserGesture exists from API 17 on, so older devices skip it;
        // with false, media may play without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.getInstance(TAG).e("微信支付回调dd");
        // A null result is reported as a failed pay and returns early, without finishing and
        // without calling super.
        if (data == null) {
            ToutiaoSDKUtil.collectToutiaoPay(false);
            return;
        }
        String respCode = data.getExtras().getString("resultCode");
        // The comparison ignores case, so "SUCCESS" or "Success" count as success; an empty or
        // missing code, or any other value, is reported as cancelled.
        if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
            LogUtil.getInstance(TAG).e("Webactivity回调支付成功");
            Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_LONG).show();
            ToutiaoSDKUtil.collectToutiaoPay(true);
            finish();
        } else {
            Toast.makeText(WebViewActivity.this, "支付取消", Toast.LENGTH_LONG).show();
            ToutiaoSDKUtil.collectToutiaoPay(false);
            finish();
        }
        // super runs only on the non-null paths, after finish has been requested.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This must pair with registerReceiver in onCreate; the receiver is registered exactly
        // once per instance.
        unregisterReceiver(broad);
    }

    class UpBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, so every broadcast delivered here finishes the
            // activity.
            if (intent.getAction().equals(Broacast.WEB_RESPONE)) {
                finish();
            }
        }
    }

}
