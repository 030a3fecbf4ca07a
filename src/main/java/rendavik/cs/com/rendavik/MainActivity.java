/*
 * Hosts the game page in a full-screen WebView and connects the activity lifecycle to it. onCreate
 * asks for the phone-state permission, reads the device id and loads the game id from config. Only
 * when that id is non-empty does it configure the WebView, its clients, the channel id in
 * Constants, the analytics calls and the login flow. onResume and onPause pass through to the
 * WebView and ToutiaoSDKUtil. onActivityResult sends image-pick results to the chrome client and
 * every other result to payment handling. The back key either needs a second press within two
 * seconds or opens an exit dialog, depending on Constants.ISH5PAGESDK.
 */
package rendavik.cs.com.rendavik;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.app.GameWebviewClient;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSExitCallback;
import rendavik.cs.com.rendavik.impl.ImageDowload;
import rendavik.cs.com.rendavik.util.CSDataUtils;
import rendavik.cs.com.rendavik.util.CSExitDialog;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.LogUtil;
import rendavik.cs.com.rendavik.util.LoginUtils;
import rendavik.cs.com.rendavik.util.ScrnFitUtil;
import rendavik.cs.com.rendavik.util.ThirdPartyLoginUtils;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtil;
import rendavik.cs.com.rendavik.util.WebViewUpload;
import rendavik.cs.com.rendavik.util.WebViewUtils;

public class MainActivity extends Activity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not check it and
     * re-reads the device id for any result.
     */
    final int REQUEST_PHONE_STATE = 1;

    protected Activity mContext;
    private WebView contentWebView = null;
    private WebViewUpload chromeClient;
    private ImageView iv_welcome;
    /**
     * The value handed to CSDataUtils.active and startLogin in onCreate is the one read before the
     * user has answered the permission request.
     */
    private String device_imei;
    private String channel;
    private String gameId;
    private String referer;
    private static final String TAG = "-----MainActivity-----";
    private TextView tv_fit;

    private CSExitDialog exitDialog;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] mPermissionList = new String[]{Manifest.permission.READ_PHONE_STATE};
        // When the permission is missing the request runs asynchronously, and onCreate carries on
        // at once instead of waiting for the answer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, mPermissionList, REQUEST_PHONE_STATE); //申请权限
        }

        ThirdPartyLoginUtils.initSDK(this);//初始化第三方

        device_imei = DevicesUtil.getIMEI(this);
        LogUtil.getInstance(TAG).e("设备号：" + device_imei);

        mContext = this;
        // Must run before setContentView, because requestWindowFeature cannot be called once
        // content has been set.
        setTranslucentStatus();

        setContentView(R.layout.activity_main);

        contentWebView = findViewById(R.id.webview);
        iv_welcome = findViewById(R.id.iv_welcome);
        tv_fit = findViewById(R.id.tv_fit);

        gameId = ChannelUtil.loadConfig(this);
        LogUtil.getInstance(TAG).e("gameid:" + gameId);
        // An empty or null game id skips all of the setup below, so the WebView gets no settings,
        // clients or login and only the toast is shown.
        if (TextUtils.isEmpty(gameId)) {
            Toast.makeText(this, "游戏id不能为空,请在配置中填写", Toast.LENGTH_LONG).show();
        } else {

            WebViewUtils.getIntance().webviewSetting(contentWebView);//配置webview的一些设置

            referer = ChannelUtil.getChannelId(this);
            // Keeps the channel id in the static Constants field, where code outside this activity
            // can read it.
            Constants.CHANNID = referer;
            LogUtil.getInstance(TAG).e("渠道id:" + referer);

            ToutiaoSDKUtil.initToutiao(this, referer);//配置头条
            CSDataUtils.active(this, gameId, device_imei, referer);//收集active数据


            contentWebView.setWebViewClient(new GameWebviewClient(this));

            chromeClient = new WebViewUpload(this);
            contentWebView.setWebChromeClient(chromeClient);

            contentWebView.setOnLongClickListener(new ImageDowload(this, contentWebView));
            // startLogin receives the welcome image, the WebView, the device id and the channel id
            // gathered above, so all of them must be set before this call.
            LoginUtils.getIntance().startLogin(this, iv_welcome, contentWebView, device_imei, referer);

            //异形屏适配
            scrnFitConf();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.getInstance(TAG).e("onResume");
        ToutiaoSDKUtil.toutiaoResume(mContext);
        contentWebView.onResume();
        if (contentWebView != null) {
            contentWebView.resumeTimers();
        }

    }

    @Override
    public void onStop() {
        LogUtil.getInstance(TAG).e("stop");
        super.onStop();
    }

    private void setTranslucentStatus() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Time of the last back press that showed the toast. Starting at 0 means the first press
     * always shows the toast, because the current time minus 0 exceeds 2000 ms.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (Constants.ISH5PAGESDK) {
                // For example, a press at t=10000 stores 10000. A second press at 11500 gives
                // 1500, which is within 2000, so the activity finishes. A press at 12500 instead
                // gives 2500, so the toast shows again and the window restarts from 12500.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出游戏", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            } else {
                // A new dialog is built on every back press and kept in exitDialog so that
                // onDestroy can dismiss it.
                exitDialog = new CSExitDialog(this);
                exitDialog.setExiCallback(new CSExitCallback() {
                    @Override
                    public void onExit() {
                        finish();
                    }
                });
                exitDialog.show();
            }

            // Returning true consumes the back key, so the default handling that would finish the
            // activity does not run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        device_imei = DevicesUtil.getIMEI(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentWebView != null) {
            contentWebView.destroy();
        }
        // Dismisses any dialog still held here as the activity goes away and drops the reference
        // to it.
        if (exitDialog!=null){
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.getInstance(TAG).e("微信支付activity回调");
        // Only the image-pick request code goes to the chrome client. Every other code is treated
        // as a payment result carried in a resultCode extra.
        if (requestCode == WebViewUpload.REQUEST_CODE_PICK_IMAGE) {
            if (chromeClient != null)
                chromeClient.uploadImgFromSysPhotos(resultCode, data);
        } else {
            if (data == null) {
                return;
            }
            String respCode = data.getExtras().getString("resultCode");
            // The comparison ignores case, so SUCCESS also counts as paid. Any other value,
            // including a missing extra, is treated as not paid.
            if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
                ToutiaoSDKUtil.collectToutiaoPay(true);
            } else {
                // The cancel toast appears only when Constants.LOGIN_TYPE is 0. Otherwise a failed
                // or cancelled payment gives no message here.
                if (Constants.LOGIN_TYPE == 0)
                    Toast.makeText(this, "支付取消", Toast.LENGTH_LONG).show();
            }
        }
        // Reached for every request code, except on the payment path when data is null, because
        // that path returns early.
        ThirdPartyLoginUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        LogUtil.getInstance(TAG).e("onPause");
        super.onPause();
        ToutiaoSDKUtil.toutiaoPause(mContext);
        contentWebView.onPause();
    }

    /**
     * Sizes the tv_fit spacer to the notch height that ScrnFitUtil reports, so the content below
     * it is pushed down. When no notch is detected, the view keeps the visibility it has in the
     * layout.
     */
    private void scrnFitConf() {
        if (ScrnFitUtil.isExistBang(this)) {
            int bangHeight = ScrnFitUtil.gainBangHeight(this);
            if (bangHeight > 0) {
                // The cast holds only while tv_fit's parent in activity_main is a LinearLayout;
                // any other parent type would throw ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_fit.getLayoutParams();
                layoutParams.height = bangHeight;
                tv_fit.setLayoutParams(layoutParams);
                tv_fit.setVisibility(View.VISIBLE);
                LogUtil.getInstance(TAG).e("height:" + bangHeight);
            } else {
                tv_fit.setVisibility(View.GONE);
            }
        }
    }
}
