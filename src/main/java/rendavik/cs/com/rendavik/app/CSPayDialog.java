/*
 * Shows a payment page in a WebView inside a dialog and hands payment-app links off to other apps.
 * The hooks depend on each other: findViewById needs the layout set by loadLayout, and
 * processLogic needs the WebView bound and configured by findViewById. Page script reaches native
 * code through a CSPay object exposed as "Pay". The shared webViewClient decides every navigation
 * itself: it dismisses on a last_server.php URL, launches app-scheme URLs through an ACTION_VIEW
 * intent, and reloads http(s) URLs in place. Dismissing the dialog destroys the WebView.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.util.BaseDialog;
import rendavik.cs.com.rendavik.util.DensityUtil;
import rendavik.cs.com.rendavik.util.LogUtil;
import rendavik.cs.com.rendavik.util.WebViewUtils;

import java.util.Collections;

public class CSPayDialog extends BaseDialog {
    private static final String TAG = "-----CSPayDialog-----";
    private Activity mActivity;
    private WebView webView;
    private String url;
    private ImageView ivclose;
    private TextView tvpayhint;
    private CSPay csPay;
    private RelativeLayout rl_paybar;

    public CSPayDialog(Activity activity, String url) {
        super(activity, true);
        this.mActivity = activity;
        // The url is only stored here; nothing loads until processLogic runs.
        this.url = url;

    }

    @Override
    protected void findViewById() {
        webView = findViewById(R.id.wv_pay);
        // This runs right after binding, so the client and the Pay bridge are in place before
        // processLogic loads the first page.
        webviewSetting();
    }

    @Override
    protected void processLogic() {
        webView.loadUrl(url);
    }

    @Override
    protected void setListener() {

        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // webView is destroyed and set to null here, so no code in this dialog may touch
                // it after dismissal.
                webView.removeAllViews();
                webView.destroy();
                webView = null;

            }
        });
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cs_pay_dialog);
    }

    @Override
    public void onClick(View v) {

    }

    /** 
     * @function：配置webview支持项
     *
     */
    private void webviewSetting() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // File access is turned off, so page script cannot read file: URLs, while JavaScript and
        // DOM storage stay on for the payment page.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(webViewClient);
        // The same csPay instance is later passed to bridgesForHost under the name "Pay", so page
        // script sees one object on every host.
        csPay = new CSPay(this, webView, mActivity);
        webView.addJavascriptInterface(csPay, "Pay");
        WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
        int flag = mActivity.getResources().getConfiguration().orientation;
        // Fullscreen activity in landscape makes the dialog window fullscreen too; a fullscreen
        // activity in portrait changes nothing.
        if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            if (flag == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            // For a non-fullscreen activity in landscape, the WebView gets a bottom margin equal
            // to the status bar height; in portrait it keeps its layout params.
            if (flag == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParam.setMargins(0, 0, 0, DensityUtil.getStatusBarHeight(mActivity));
                webView.setLayoutParams(layoutParam);
            }
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.getInstance(TAG).e("pay:" + url);
            // Dismissing does not end the method, so the URL still goes through the scheme checks
            // below.
            if (url.contains("last_server.php")) {
                dismiss();
            }
            // Any URL starting with "qq" matches, and so does "mqqapi:..."; the dialog is
            // dismissed only after startActivity succeeds, otherwise it stays open and a toast is
            // shown.
            if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("qq")
                    || url.startsWith("mqqapi:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.startActivity(intent);
                    dismiss();
                } catch (Exception e) {
                    Toast.makeText(mActivity, "not found alipay", Toast.LENGTH_SHORT).show();
                }
            } else if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (url.startsWith("weixin://")) {
                        Toast.makeText(mActivity, "not found Weixin", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (url.startsWith("http") || url.startsWith("https")) {
                // Before reloading in place, bridgesForHost gets the new URL, the dialog's first
                // url and the Pay mapping.
                WebViewUtils.getIntance().bridgesForHost(view, url, CSPayDialog.this.url, Collections.<String, Object>singletonMap("Pay", csPay));
                view.loadUrl(url);
            }
            // Returning true means the WebView never navigates by itself; a URL that matches no
            // branch, such as "tel:", is dropped.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load; there is no per-certificate exception.
            handler.cancel();
        }

        // These three overrides only call the superclass and change nothing.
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

    };

}
