/*
 * Fetches the game-launch configuration with a POST request, then decides what the given WebView
 * shows: an empty "[]" reply reloads the login URL saved by an earlier run, while a real reply is
 * unwrapped, parsed, turned into a login URL carrying device parameters, saved, and loaded with
 * JavaScript bridge objects attached. The welcome image and the WebView are always toggled in
 * opposite directions: a success shows the page and a failure shows the image with a toast. The
 * progress dialog field is set before the request and dismissed by the response or cancel
 * callback.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.app.CSContact;
import rendavik.cs.com.rendavik.app.CSDownloadGame;
import rendavik.cs.com.rendavik.app.CSQQPay;
import rendavik.cs.com.rendavik.app.CopyCard;
import rendavik.cs.com.rendavik.app.JSUtils;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils
{
    private static final String TAG = "-----LoginUtils-----";
    /**
     * Set by each startLogin call before its request starts and dismissed in onResponse or
     * onCancel, so a second call before the first finishes replaces the dialog that those
     * callbacks dismiss.
     */
    private Dialog progressDialog;
    private String appId;
    private static LoginUtils loginUtils;
    private static Object[] lock = new Object[0];

    /**
     * Lazily creates the shared instance on first use and returns the same object afterwards.
     */
    public static LoginUtils getIntance()
    {
        if(loginUtils==null)
        {
            synchronized (lock)
            {
                loginUtils = new LoginUtils();
            }
        }

        return loginUtils;
    }

    /**
     * device_imei and referer are later appended to the login URL as given, while carrier and
     * model are URL-encoded first.
     */
    public void startLogin(final Activity context, final ImageView iv_welcome, final WebView contentWebView,String device_imei,String referer)
    {
        LogUtil.getInstance(TAG).e("版本号："+ DevicesUtil.getVersionCode(context));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("do","filter_data");

        try
        {
            // Constants.ISH5PAGESDK picks which name/postfix pair is sent. It also decides later
            // whether "&platform=3" is added and whether the Contact/DownloadGame bridges and the
            // version check apply.
            if(!Constants.ISH5PAGESDK)
            {
                map.put("name","游戏启动HA4");
                map.put("postfix","aclick4");

            }
            else
            {
                map.put("name","%E6%B8%B8%E6%88%8F%E5%90%AF%E5%8A%A8HA2");
                map.put("postfix","aclick2");
            }
            // "utf-8" is a charset every Java platform supports, so the catch below is not
            // expected to run.
            map.put("map[title]", URLEncoder.encode(context.getPackageName(), "utf-8"));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        progressDialog = DialogUtils.showProgress(context,"数据加载ing...", new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {

            }
        });
        // Every response, whether null, "[]" or data, first dismisses the progress dialog before
        // anything else is decided.
        CSHttpRequestAsyTask.newInstance().doPost(Constants.URL_GET_GAMEURL, map, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                DialogUtils.dismiss(progressDialog);
                //当系统为5.0及5.0以上是，需要额外设置cookie支持第三方跨域
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // Enabled before any URL is loaded, so cross-site cookies set by the game page
                    // are accepted on API 21 and above.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(contentWebView,true);
                }
                if (response != null) {
                    // "[]" means the server sent no record; the fallback is the URL stored under
                    // "loginUrl" by the success path of a previous run, and without one the
                    // welcome image stays with a toast.
                    if (response.equals("[]")) {
                        String saveUrl = (String) SharedPreferenceUtil.getPreference(context, "loginUrl", "");
                        if(saveUrl!=null&&!saveUrl.equals(""))
                        {
                            LogUtil.getInstance(TAG).e("保存url:"+saveUrl);
                            contentWebView.loadUrl(saveUrl);
                            iv_welcome.setVisibility(View.GONE);
                            contentWebView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Toast.makeText(context,"请求失败，请检查网络重试!", Toast.LENGTH_LONG).show();
                            iv_welcome.setVisibility(View.VISIBLE);
                            contentWebView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        try
                        {
                            ToutiaoSDKUtil.collectToutiaoLogin("mobile");
                            // Views are switched to the WebView before parsing; if parsing throws
                            // JSONException, the catch below switches them back.
                            iv_welcome.setVisibility(View.GONE);
                            contentWebView.setVisibility(View.VISIBLE);
                            // Drops the first and last characters, i.e. the brackets of a
                            // one-element JSON array: [{"ext3":"a"}] becomes {"ext3":"a"}.
                            String result = response.substring(1, response.length() - 1);
                            LogUtil.getInstance(TAG).e(result);
                            JSONObject jsonObject = new JSONObject(result);
                            String device_carrier = "";
                            String device_model = "";
                            String url = "";
                            LogUtil.getInstance(TAG).e(jsonObject.getString("ext4"));
                            // getString throws JSONException when ext3 or ext4 is absent, which
                            // sends control to the failure branch below.
                            appId = jsonObject.getString("ext3");
                            SharedPreferenceUtil.savePreference(context,"appId",appId);
                            try
                            {
                                device_carrier = URLEncoder.encode(DevicesUtil.getCarrierType(context),"utf-8");
                                device_model = URLEncoder.encode(DevicesUtil.getPhoneModel(),"utf-8");
                                if(Constants.ISH5PAGESDK)
                                {
                                    // Parameters are joined with "&" only, so the ext4 base URL is
                                    // used as if it already has a query part; this branch differs
                                    // from the other only by omitting "&platform=3".
                                    url = jsonObject.getString("ext4") + "&device_imei=" + device_imei + "&referer=" + referer + "&lm=" + referer + "&device_carrier=" + device_carrier + "&device_model=" + device_model + "&device_network=" + DevicesUtil.buildNetworkState(context) + "&device_os=android&game=" + ChannelUtil.loadConfig(context);
                                }
                                else
                                {
                                    url = jsonObject.getString("ext4") + "&device_imei=" + device_imei + "&referer=" + referer + "&lm=" + referer + "&device_carrier=" + device_carrier + "&device_model=" + device_model + "&device_network=" + DevicesUtil.buildNetworkState(context) + "&device_os=android&game=" + ChannelUtil.loadConfig(context)+"&platform=3";
                                }

                            } catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                            LogUtil.getInstance(TAG).e("登录链接："+url);
                            // Saved before loading so a later "[]" reply can fall back to this
                            // same URL.
                            SharedPreferenceUtil.savePreference(context,"loginUrl",url);
                            final String gameUrl = url;
                            final Map<String, Object> bridges = new HashMap<String, Object>();
                            // In non-H5 mode the Contact and DownloadGame bridges are attached
                            // first. If ext1 differs from the app's version code, the ext8 URL is
                            // loaded and the method returns, so the remaining bridges and the
                            // WebViewClient below are not set up. For example, ext1=5 with
                            // versionCode 4 loads ext8.
                            if(!Constants.ISH5PAGESDK)
                            {
                                bridges.put("Contact", new CSContact(context));//游戏中心拨号
                                bridges.put("DownloadGame", new CSDownloadGame(context));//游戏下载
                                WebViewUtils.getIntance().bridgesForHost(contentWebView, gameUrl, gameUrl, bridges);
                                int netWordVersionCode = jsonObject.getInt("ext1");
                                if (netWordVersionCode != DevicesUtil.getVersionCode(context))///判断H5版本号，不是最新加载更新链接
                                {
                                    contentWebView.loadUrl(jsonObject.getString("ext8"));
                                    return;
                                }
                            }
                            // The page is loaded first and the remaining bridges are added
                            // afterwards. bridgesForHost is then called again with the full map,
                            // which in non-H5 mode still holds Contact and DownloadGame.
                            contentWebView.loadUrl(url);
                            bridges.put("PrtScFun", new CopyCard(context));//游戏复制剪贴板
                            bridges.put("QQPay", new CSQQPay(context));
                            bridges.put("AndroidUtils", new JSUtils(context,contentWebView,url));//游戏H5方法
                            WebViewUtils.getIntance().bridgesForHost(contentWebView, gameUrl, gameUrl, bridges);
                            // On every navigation the same bridge map is re-applied for the new
                            // URL, with gameUrl passed alongside. Returning the superclass result
                            // lets the WebView continue loading the URL itself.
                            contentWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    LogUtil.getInstance(TAG).e("登录成功拦截："+url);
                                    WebViewUtils.getIntance().bridgesForHost(view, url, gameUrl, bridges);
                                    return super.shouldOverrideUrlLoading(view, url);
                                }
                            });
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            Toast.makeText(context,"请求失败，请检查网络重试!", Toast.LENGTH_LONG).show();
                            iv_welcome.setVisibility(View.VISIBLE);
                            contentWebView.setVisibility(View.GONE);
                        }
                    }
                } else
                {
                    Toast.makeText(context,"请求失败，请检查网络重试!", Toast.LENGTH_LONG).show();
                    iv_welcome.setVisibility(View.VISIBLE);
                    contentWebView.setVisibility(View.GONE);
                }
            }

            // Only closes the dialog; the welcome image and WebView keep whatever visibility they
            // already had.
            @Override
            public void onCancel()
            {
                if(progressDialog!=null)
                {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
