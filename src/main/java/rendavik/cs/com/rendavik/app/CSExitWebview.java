/*
 * Shows one web page inside a window with no title bar. The page address and heading come from the
 * launching intent's "url" and "title" extras, and a back button closes the activity. JavaScript
 * and DOM storage are switched on before the page loads, and the WebView is destroyed together
 * with the activity.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.util.LogUtil;

/**
 * 公告详情页面
 */
public class CSExitWebview extends Activity implements View.OnClickListener {
    private static final String TAG = "-----CSExitWebview-----";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exit_webview_layout);
        TextView tvTitle = findViewById(R.id.agreement_title);
        webView = findViewById(R.id.webview);
        findViewById(R.id.back).setOnClickListener(this);

        String url = getIntent().getStringExtra("url");
        LogUtil.getInstance(TAG).e("公告url:" + url);
        tvTitle.setText(getIntent().getStringExtra("title"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The load comes after the settings calls, so the page starts with JavaScript and DOM
        // storage already enabled.
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, so the WebView's resources are released while the
        // activity is still being torn down.
        webView.destroy();
        super.onDestroy();
    }
}
