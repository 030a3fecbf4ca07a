/*
 * Gives page JavaScript a set of native actions once an instance is registered on a WebView, each
 * one using the activity passed to the constructor. Most act locally: dialing, copying text to the
 * clipboard, opening a URL or another app, and showing toasts. showBulletln parses a JSON string
 * and hands its fields to BulletInUtil. getGitCode and qqGroup post requests and act on the
 * response in a callback. Methods marked JavascriptInterface are called on a WebView background
 * thread, not the main thread.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterAsyTask;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;
import rendavik.cs.com.rendavik.util.BulletInUtil;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.CommonUtil;
import rendavik.cs.com.rendavik.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CSContact {
    private static final String TAG  = "-----CSContact-----";
    private Activity activity;
    public CSContact(Activity activity){
        this.activity = activity;
    }

    @JavascriptInterface
    public void callPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // ACTION_DIAL opens the dialer with the number already filled in and needs no call
            // permission.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "该功能有待完善", Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void weChat(String massnum) {
        if (!TextUtils.isEmpty(massnum)) {
            ClipboardManager tvCopy = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The text is copied before the launch attempt, so it stays on the clipboard even when
            // the app below cannot be started.
            tvCopy.setText(massnum);
            Toast.makeText(activity, "公众号已复制", Toast.LENGTH_SHORT).show();
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Targets a fixed package and launcher activity. If that package is not installed,
                // startActivity throws ActivityNotFoundException, which is caught below.
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "微信未安装", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "该功能有待完善", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void clientCopy(String text) {
        if (!TextUtils.isEmpty(text)) {
            LogUtil.getInstance(TAG).e("fuzhi:"+text);
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
            Toast.makeText(activity, "复制成功", Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        // An empty or null URL does nothing; otherwise any app able to view the URI is started.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void toastShow(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void showBulletln(String data) {
        LogUtil.getInstance(TAG).e("--" + data);
        try {
            // Each getString throws JSONException when its key is missing, which ends the method
            // without a bulletin. So regtime, referer, session and gamepay are all required.
            JSONObject json = new JSONObject(data);
            String registTime = json.getString("regtime");
            String referer = json.getString("referer");
            String sessionId = json.getString("session");
            float money;
            // An empty gamepay becomes 0.0; other text goes through Float.valueOf, so "12.5" gives
            // 12.5f. Non-numeric text throws NumberFormatException, which is not a JSONException
            // and so leaves the method.
            if (json.getString("gamepay").equals("")) {
                money = 0.0f;
            } else {
                money = Float.valueOf(json.getString("gamepay"));
            }
            BulletInUtil.bulletin(activity, registTime, referer, sessionId, money);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getGitCode(String referer, final String sessionId) {
        // Form parameters for the filter_data action. map[ext2] carries the referer, and map[url]
        // carries the same config value that MainActivity uses as its game id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("do", "filter_data");
        params.put("postfix", "sdk_gift");
        try {
            // The name is URL-encoded before it goes into the map; if encoding fails, the stack
            // trace is printed and name is left out.
            params.put("name", URLEncoder.encode("SDK游戏礼包", "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("map[ext2]", referer);
        params.put("map[url]", ChannelUtil.loadConfig(activity));
        CSHttpRequestAsyTask.newInstance().doPost(Constants.REQUEST_GIT_CODE, params, new CSMasterHttpCallBack() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onResponse(String response) {

                try {
                    // An empty body or an empty JSON array "[]" means there is nothing to show, so
                    // BulletInUtil.getGitCode is skipped. sessionId is final so that this callback
                    // can use it.
                    if (!TextUtils.isEmpty(response) && !response.equals("[]")) {
                        BulletInUtil.getGitCode(activity, response, sessionId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void qqGroup(String qq){
        // loadGameConfig supplies the game parameter. If it is null or empty, no request is sent
        // and a toast is shown instead.
        String game = ChannelUtil.loadGameConfig(activity);
        if(game != null && !game.equals("")){
            HashMap<String,Object> params = new HashMap<>();
            // The game value travels in the query string, while the params map stays empty.
            CSMasterAsyTask.newInstance().doPost(Constants.QQ_GROUP + "?game=" + game, params, new CSMasterHttpCallBack() {
                @Override
                public void onCancel() {
                    LogUtil.getInstance(TAG).e("请求中断");
                }

                @Override
                public void onResponse(String response) {
                    try{
                        // An empty response is taken to mean that no group exists for this game.
                        if(TextUtils.isEmpty(response)){
                            CommonUtil.showMessage(activity,"游戏暂未创建QQ群");
                        }else{
                            Intent intent = new Intent();
                            // The response is appended as the final k parameter of a fixed
                            // deep-link URI whose embedded URL is already percent-encoded.
                            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+response));

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {

                                // Any failure to start, such as no app handling the scheme, is
                                // caught here and shown as a toast rather than reaching the outer
                                // catch.
                                activity.startActivity(intent);

                            } catch (Exception e) {
                                // 未安装手Q或安装的版本不支持

                        Toast.makeText(activity,"未安装手Q或安装的版本不支持",Toast.LENGTH_LONG).show();

                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });


        }else{
            Toast.makeText(activity,"尚未初始化",Toast.LENGTH_LONG).show();
        }


    }
}
