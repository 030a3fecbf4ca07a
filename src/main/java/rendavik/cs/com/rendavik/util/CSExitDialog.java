/*
 * An exit dialog for an H5 game. It fetches a single promo entry and renders its HTML in a
 * WebView; touching the WebView opens the entry's URL in an external viewer, and the exit button
 * hands control to a caller-supplied callback. The response fields text and url are written by the
 * request callback and read by the touch listener, so a touch made before the response arrives
 * uses Constants.SDKURL instead.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSExitCallback;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc h5游戏退出dialog
 */
public class CSExitDialog extends BaseDialog {
    private static final String TAG = "-----CSExitDialog-----";
    private Button btnExit;
    private ImageView ivClose;
    private Activity mActivity;
    /**
     * Set through setExiCallback; onClick calls it without a null check, so it must be set before
     * the exit button can be pressed.
     */
    private CSExitCallback callback;
    private String text,title;
    private WebView webView;
    private String url;

    public CSExitDialog(Activity activity) {
        super(activity, 1f);
        this.mActivity = activity;
    }

    public void setExiCallback(CSExitCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void findViewById() {
        btnExit = findViewById(R.id.btn_exit);
        ivClose = findViewById(R.id.iv_exit_close);
        webView = findViewById(R.id.wv_exit);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Each press-down starts an ACTION_VIEW intent; returning false still lets the
                // WebView handle the touch itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        if (!TextUtils.isEmpty(url)) {
                            intent.setData(Uri.parse(url));
                        } else {
                            intent.setData(Uri.parse(Constants.SDKURL));
                        }
                        mActivity.startActivity(intent);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });

    }

    @Override
    protected void processLogic() {
        WebViewUtils.getIntance().webviewSetting(webView);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Installs the client below, which cancels any page load that hits an SSL certificate
        // error.
        webView.setWebViewClient(webViewClient);
        Map<String, Object> map = new HashMap<>();
        map.put("do", "filter_data");
        map.put("page", "game");
        // Filters the exit entry by the gameId from the properties asset.
        map.put("map[title]", ChannelUtil.loadConfig(mActivity));
        map.put("postfix", "sdk_game_quit");
        try {
            map.put("name", URLEncoder.encode("SDK游戏退出","utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        CSHttpRequestAsyTask.newInstance().doPost(Constants.URL_PAGE_EXIT_GAME, map, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        // The response is a JSON array, so the first and last characters (the
                        // brackets) are cut off to parse a single object: "[{...}]" becomes
                        // "{...}".
                        JSONObject jb=new JSONObject(response.substring(1,response.length()-1));
                        // getString throws if ext4 or url is missing; the catch leaves the WebView
                        // empty and url unset.
                        text = jb.getString("ext4");
                        url = jb.getString("url");
                        LogUtil.getInstance(TAG).e("tuichu:"+response);
                      if (!TextUtils.isEmpty(text)){
                          // Same rule as the announcement dialog: HTML with "img" loads as-is, and
                          // other text is wrapped in a grey div, here with a 30px font.
                          if (text.contains("img")){
                          LogUtil.getInstance(TAG).e("加载图片："+text);
                          webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
                      }else{
                            webView.loadDataWithBaseURL(null, "<style>body{margin:0; padding:6px;}</style> <div style=\"background:#f0f0f0; font-size: 30px;\">"+text+"</div>","text/html", "UTF-8", null);
                          }
                       }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A cancelled request leaves the WebView blank; touches then open Constants.SDKURL.
            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void setListener() {
        btnExit.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cs_exit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_exit_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_exit) {
            callback.onExit();
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses pages with certificate errors instead of proceeding with them.
            handler.cancel();
        }
    };


}
