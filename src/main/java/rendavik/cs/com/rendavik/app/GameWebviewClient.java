/*
 * Decides where navigations from the game WebView go. An address starting with "http" is loaded in
 * the same view; any other scheme is handed to the system as an ACTION_VIEW intent, with a toast
 * if no app accepts it. Both branches return true, so the WebView never follows a link by itself
 * through this method. SSL errors cancel the load.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import rendavik.cs.com.rendavik.util.LogUtil;

/**
 * 游戏页面的WebViewClient：网页链接留在webview中打开，其他协议（支付宝、微信、QQ等）交给系统处理
 */
public class GameWebviewClient extends WebViewClient {
    private static final String TAG = "-----GameWebviewClient-----";
    private Activity mActivity;

    public GameWebviewClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.getInstance(TAG).e("游戏url:" + url);
        if (url.startsWith("http")) {
            view.loadUrl(url);
            return true;
        }
        //alipays:、weixin:、mqqapi:等交给系统打开
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // startActivity throws when no installed app handles the scheme, and the catch turns
            // that into a log line and a toast.
            mActivity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("没有可以打开的应用：" + url);
            Toast.makeText(mActivity, "未安装相应的客户端", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops the page that has the certificate problem instead of going ahead with
        // it.
        handler.cancel();
    }
}
