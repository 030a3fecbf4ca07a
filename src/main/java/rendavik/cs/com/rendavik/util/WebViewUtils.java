/*
 * Configures game WebViews through a lazily created singleton. webviewSetting applies one fixed
 * set of settings. bridgesForHost adds or removes a map of JavaScript interface objects, depending
 * on whether a link shares the page's host. Neither method keeps state between calls, so the
 * instance holds nothing of its own.
 */
package rendavik.cs.com.rendavik.util;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Map;

/**
 * 游戏webview配置
 */
public class WebViewUtils {
    private static final String TAG = "-----WebViewUtils-----";
    private static WebViewUtils webViewUtils;
    /**
     * An empty array used only as the monitor for the creation check in getIntance.
     */
    private static Object[] lock = new Object[0];

    private WebViewUtils() {
    }

    public static WebViewUtils getIntance() {
        if (webViewUtils == null) {
            synchronized (lock) {
                // Checking null again inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (webViewUtils == null) {
                    webViewUtils = new WebViewUtils();
                }
            }
        }
        return webViewUtils;
    }

    /**
     * @function：配置webview支持项
     */
    public void webviewSetting(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        //支持js及本地存储
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //禁止访问本地文件
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //页面自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        //游戏音视频无需手势即可播放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // JELLY_BEAN_MR1 is API 17, the level that added this setting; older devices skip it.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        //https页面允许加载http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content modes exist from API 21. Compatibility mode lets some http content
            // load on an https page.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        LogUtil.getInstance(TAG).e("webview配置完成");
    }

    /**
     * @function：页面的原生桥接只给它自己的站点：链接与页面同一站点时挂上，其它站点的页面取下
     */
    public void bridgesForHost(WebView webView, String link, String page, Map<String, Object> bridges) {
        boolean own = TextUtils.equals(Uri.parse(link).getHost(), Uri.parse(page).getHost());
        // Every map entry is added or removed under its key as the JavaScript name. By WebView's
        // contract, interface changes reach JavaScript from the next page load, so this must run
        // before the new page loads.
        for (Map.Entry<String, Object> bridge : bridges.entrySet()) {
            if (own) {
                webView.addJavascriptInterface(bridge.getValue(), bridge.getKey());
            } else {
                webView.removeJavascriptInterface(bridge.getKey());
            }
        }
    }
}
