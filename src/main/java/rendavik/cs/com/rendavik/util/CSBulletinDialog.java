/*
 * A modal announcement dialog that renders server-supplied HTML in a WebView. Its close icon is
 * made visible once a countdown ends, and its main button either opens CSExitWebview with the
 * announcement or closes the dialog. findViewById, processLogic and setListener all use views from
 * the layout set in loadLayout, so that layout must be loaded first. The back key is swallowed, so
 * only the close icon or the main button can end the dialog.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.app.CSExitWebview;

/**
 * desc 公告
 *
 */
public class CSBulletinDialog extends BaseDialog {
    private static final String  TAG="-----CSBulletinDialog-----";

    /**标题**/
    private TextView mTitle;
    /**公告内容**/
    private TextView mBulletin;
    /**关闭按钮**/
    private ImageView mClose;
    /**明白了**/
    private Button btnGo;
    /**公告标题及富文本**/
    private String title,url,ext4,btName;
    /**公告前端富文本div标签**/
    private WebView webView;
    /**倒计时**/
    private int closeTime=0;


    /**
     * Main constructor used by BulletInUtil: title, link URL, HTML body (ext4), button label and
     * countdown in seconds.
     */
    public CSBulletinDialog(Context context,String title,String url,String ext4,String btname,int time) {
        super(context, 1f);
        this.ext4=ext4;
        this.url=url;
        this.title=title;
        this.btName=btname;
        this.closeTime=time;
    }

    public CSBulletinDialog(Context context, boolean isfullScreen) {
        super(context, isfullScreen);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cs_bulletin_close://关闭按钮
                dismiss();
                break;
            case R.id.btn_click://知道了
                // With a link, the main button opens CSExitWebview with the URL, title and HTML
                // and leaves this dialog open; without a link it just closes the dialog.
                if (url!=null && !url.equals("")){
                    Intent intent = new Intent(getContext(), CSExitWebview.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("data", ext4);
                    getContext().startActivity(intent);
                }else {
                    this.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void findViewById() {
        mTitle = findViewById(R.id.txt_bulletin_title);
        mBulletin = findViewById(R.id.txt_bulletin);
        btnGo = findViewById(R.id.btn_click);
        mClose = findViewById(R.id.cs_bulletin_close);
        webView = findViewById(R.id.wb_notice);

        // Appends the announcement suffix to the server title.
        mTitle.setText(title+"公告");

        LogUtil.getInstance(TAG).e(ext4);
        // Falls back to the default label when the server sent no button name.
        if (btName!=null && !btName.equals("")){
            btnGo.setText(btName);
        }else {
            btnGo.setText("我知道了");
        }

    }

    @Override
    protected void processLogic() {
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setBlockNetworkImage(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        LogUtil.getInstance(TAG).e(url);
        LogUtil.getInstance(TAG).e("返回html:"+ext4);
        // HTML that contains "img" is loaded as-is; other text is wrapped in a padded grey div
        // with an 18px font.
        if (ext4.contains("img")){
            LogUtil.getInstance(TAG).e("image");
            webView.loadDataWithBaseURL(null, ext4, "text/html", "UTF-8", null);
        }else{
            LogUtil.getInstance(TAG).e("样式："+ext4);
            webView.loadDataWithBaseURL(null, "<style>body{margin:0; padding:6px;}</style> <div style=\"background:#f0f0f0; font-size: 18px;\">"+ext4+"</div>","text/html", "UTF-8", null);
        }

        // The interval equals the total time, so only onFinish matters. For example, closeTime 5
        // gives a 5000 ms timer, after which the close icon becomes visible; closeTime 0 finishes
        // at once.
        if (closeTime>=0){
            new CountDownTimer(closeTime*1000,closeTime*1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    mClose.setVisibility(View.VISIBLE);
                }
            }.start();
        }


    }

    @Override
    protected void setListener() {
        mClose.setOnClickListener(this);
        btnGo.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cs_dialog_bulletin);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back-key press so the dialog cannot be dismissed that way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }

    }

}
