/*
 * Bridges payment requests from a WebView page to two payment paths. The page calls doAliPay or
 * doWXPay through the JavaScript interface with a JSON string. Each method posts an order request
 * to the game server, and the callback forwards the JSON reply to mHandler as an ALIPAY or WXPAY
 * message. For ALIPAY, the handler runs the Alipay PayTask on a worker thread and gets the outcome
 * back as SDK_PAY_FLAG. For WXPAY, the handler copies the reply into the instance fields;
 * GetPrepayIdTask then reads those fields through getParams, posts them as XML, and hands the
 * returned token to PayPlugin.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.switfpass.pay.service.GetPrepayIdResult;
import com.switfpass.pay.utils.Util;
import com.switfpass.pay.utils.XmlUtils;

import rendavik.cs.com.rendavik.beans.PayResult;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterAsyTask;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.hlr.IBaseHlr;
import rendavik.cs.com.rendavik.http.MyHandler;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.LogUtil;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import rendavik.cs.com.rendavik.util.SignsUtils;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSPay {
    /**
     * The page-facing methods and the handler use this field; the one-argument constructor sets
     * only mainActivity, so this stays null for instances built that way.
     */
    private Activity activity;
    private Activity mainActivity;
    /**
     * This field and the order fields after it are filled only by the WXPAY branch of mHandler and
     * read later by getParams and GetPrepayIdTask, so they hold the most recent order response.
     */
    private String payamount;
    private String body;
    private String mch_create_ip;
    private String order_id;
    private String order_name;
    private String mch_id;
    private String nonce_str;
    private String notify_url;
    private String out_trade_no;
    private String service;
    private String version;
    private String wxsign;
    private String mchId;
    private String discount_amount;
    private CSPayDialog dialog;
    private WebView mWebView;
    private IBaseHlr mIBaseHlr;
    private String param;
    private String weixinkey;
    // 商户私钥，pkcs8格式
    private String pkcs8;
    private String query;
    private int wxAmount, aliPayAmount;

    /**
     * Leaves activity and mWebView null.
     */
    public CSPay(Activity activity) {
        this.mainActivity = activity;
    }

    public CSPay(Activity activity, WebView webView) {
        this.activity = activity;
        this.mWebView = webView;
    }

    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries the result map from PayTask, ALIPAY carries
     * the server's order reply, and WXPAY carries the wxpay order reply.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int WXPAY = 3;
    private static final int ALIPAY = 2;

    private static final String TAG = "-----CSPay-----";


    public CSPay(CSPayDialog dialog, WebView webView, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
        this.mWebView = webView;
    }

    /**
     * 支付宝支付业务
     *
     * @param info 网页传入的支付参数
     */
    @JavascriptInterface
    public void doAliPay(String info) {

        // The amount, server id, game, extra info, user and gid come from the page JSON; pid
        // selects the Alipay channel.
        LogUtil.getInstance(TAG).e("支付宝传进来的参数：" + info);
        final String imei = DevicesUtil.getIMEI(activity);
        try {
            Map<String, Object> dataMap = new HashMap<>();
            JSONObject jsInfo = new JSONObject(info);
            // getInt throws JSONException when total_fee is missing or not numeric; the catch
            // below only logs it, so no request is sent and the page gets no reply.
            aliPayAmount = jsInfo.getInt("total_fee");
            // Stores the amount under "game_amount", overwriting any earlier value; doWXPay writes
            // the same key.
            SharedPreferenceUtil.savePreference(activity, "game_amount", jsInfo.getInt("total_fee"));
            dataMap.put("_server", jsInfo.getString("sid"));
            dataMap.put("uni", imei);
            dataMap.put("amount", jsInfo.getString("total_fee"));
            dataMap.put("game", jsInfo.getString("game"));
            dataMap.put("extra_info", jsInfo.getString("extra_info"));
            dataMap.put("paymode", "1");
            dataMap.put("json", "1");
            dataMap.put("new_sign", "1");

            // The channel id depends on the build-time Constants.ISH5PAGESDK flag.
            if (Constants.ISH5PAGESDK) {
                dataMap.put("pid", Constants.H5PAGE_ALIPAYID);
            } else {
                dataMap.put("pid", Constants.GAMEPAGE_ALIPAYID);
            }
            dataMap.put("username", jsInfo.getString("userID"));
            dataMap.put("gid", jsInfo.getString("gid"));
            LogUtil.getInstance(TAG).e("请求参数：" + dataMap.toString());
            // doPost is asynchronous, and onResponse receives the raw reply body.
            CSMasterAsyTask.newInstance().doPost(Constants.ALIPAYURL, dataMap, new CSMasterHttpCallBack() {

                @Override
                public void onResponse(String result) {
                    // A reply counts as JSON only if it contains a '{'. Anything else, including
                    // null, is treated as a rejected order and shown as a retry-later toast.
                    if (result != null && result.contains("{")) {
                        LogUtil.getInstance(TAG).e("支付宝成功返回：" + result);
                        Message message = new Message();
                        message.obj = result;
                        message.what = ALIPAY;
                        // Sends the reply through mHandler so that parsing and the UI steps run on
                        // the handler's thread, not inside the HTTP callback.
                        mHandler.sendMessage(message);

                    } else {
                        Toast.makeText(activity,
                                "订单请求频繁，请等待十秒后重试",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("请求报错：" + e.toString());
        }
    }

    /**
     * 异步通知处理
     */

    Handler mHandler = new MyHandler<Activity>(activity) {

        // Dispatches on msg.what; the ALIPAY and SDK_PAY_FLAG branches form a loop that starts
        // with the server reply and ends with the payment outcome.
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        ToutiaoSDKUtil.collectToutiaoPay(true);
                        // loadUrl must run on the WebView's thread, so the JavaScript call to
                        // closePayWindows is posted to the view.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:closePayWindows()");
                            }
                        });
                        if (activity != null) {
                            activity.finish();
                        }

                    } else {
                        // Any status other than "9000", such as a cancel, is reported as a failed
                        // payment and the activity is closed.
                        ToutiaoSDKUtil.collectToutiaoPay(false);
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                    break;
                case ALIPAY:
                    try {
                        LogUtil.getInstance(TAG).e("请求返回值：" + msg.obj);
                        // Clears the result of an earlier order first. Otherwise a reply without
                        // "query" would reuse the old order string and pay it again.
                        query = null;
                        // 请求返回后数据处理
                        JSONObject js = new JSONObject(String.valueOf(msg.obj));
                        // getString throws if "query" is absent; query then stays null and the
                        // else branch below shows the error toast.
                        query = js.getString("query");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (query != null) {
                        final String payInfo = query;

                        LogUtil.getInstance(TAG).e("传入参数：" + query);

                        // payV2 blocks until the user finishes or leaves the payment screen, so it
                        // runs on its own thread. Its result map comes back into this handler as
                        // SDK_PAY_FLAG.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {

                                PayTask alipay = new PayTask(activity);
                                Map<String, String> result = alipay.payV2(payInfo, true);

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                LogUtil.getInstance(TAG).e("支付宝结果：" + result);
                                mHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Toast.makeText(activity, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                        // Returning here has the same effect as the break below; no further work
                        // follows in this method.
                        return;
                    }

                    break;
                case WXPAY:
                    try {
                        LogUtil.getInstance(TAG).e("微信支付返回数据：" + msg.obj);
                        // Every field below is read with getString, which throws on a missing key.
                        // A single absent key, for example discount_money, sends the whole order
                        // to the failure path that closes the activity.
                        JSONObject js = new JSONObject(String.valueOf(msg.obj));
                        body = js.getString("body");
                        mch_create_ip = js.getString("mch_create_ip");
                        order_id = js.optString("order_id");
                        order_name = js.getString("order_name");
                        mch_id = js.getString("mch_id");
                        nonce_str = js.getString("nonce_str");
                        notify_url = js.getString("notify_url");
                        out_trade_no = js.getString("out_trade_no");
                        service = js.getString("service");
                        payamount = js.getString("total_fee");
                        version = js.getString("version");
                        wxsign = js.getString("sign");
                        // amount is the field declared after the handler; GetPrepayIdTask parses
                        // it as the payment money.
                        amount = js.getString("amount");
                        mchId = js.getString("mchId");
                        order_id = js.getString("order_id");
                        discount_amount = js.getString("discount_money");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.getInstance(TAG).e(e.toString());
                        ToutiaoSDKUtil.collectToutiaoPay(false);
                        Toast.makeText(activity, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                        activity.finish();
                        return;
                    }

                    // Starts the prepay request when at least one of these fields is non-null.
                    if (notify_url != null || order_id != null || order_name != null) {
                        LogUtil.getInstance(TAG).e("发送微信支付请求");
                        // The task's background step reads the fields set above through getParams,
                        // so they must not change before it runs.
                        new GetPrepayIdTask(activity).execute();
                    } else {
                        ToutiaoSDKUtil.collectToutiaoPay(false);
                        Toast.makeText(activity, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }

                    break;
            }
        }
    };
    private String amount;


    /**
     * Inner, non-static task that calls the outer instance's getParams and payOrderNo;
     * doInBackground posts the order XML, and onPostExecute starts the H5 payment on the UI
     * thread.
     */
    public class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {
        private ProgressDialog dialog;
        private Activity activity;
        BluetoothAdapter mBluetoothAdapter;
        private String accessToken;

        public GetPrepayIdTask(String accessToken) {
            this.accessToken = accessToken;
        }

        public GetPrepayIdTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. It needs a non-null activity to show
            // the progress dialog.
            dialog = ProgressDialog.show(activity, "提示", "正在获取预支付订单...");
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // A null result covers a network failure, an empty body and an XML parse error alike.
            if (result == null) {
                LogUtil.getInstance(TAG).e("获取prepayid失败，原因%s");
                Toast.makeText(activity, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();

                // Also closes the outer mProgressDialog if one is showing, and clears the
                // reference.
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            } else {
                // Only a "status" of "0" (case ignored) counts as success; any other status is
                // only logged.
                if (result.get("status").equalsIgnoreCase("0")) {
                    LogUtil.getInstance(TAG).e("获取prepayid成功" + result.toString());
                    RequestMsg msg = new RequestMsg();

                    // amount is a decimal string from the order reply, e.g. "6.00" becomes 6.0.
                    msg.setMoney(Double.parseDouble(amount));

                    msg.setTokenId(result.get("token_id"));
                    // payOrderNo was set by getParams during doInBackground, which always runs
                    // before onPostExecute.
                    msg.setOutTradeNo(payOrderNo);
                    msg.setTradeType(MainApplication.PAY_WX_WAP);
                    PayPlugin.unifiedH5Pay(activity, msg);


                } else {
                    LogUtil.getInstance(TAG).e("获取prepayid失败，原因%s");
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {

            // The gateway address is fixed; no server setting changes it.
            String url = "https://paya.swiftpass.cn/pay/gateway";
            // Builds the XML body from the fields that the WXPAY branch of mHandler filled.
            String entity = getParams();

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            LogUtil.getInstance(TAG).e("doInBackground, url = " + url);
            LogUtil.getInstance(TAG).e("doInBackground, entity = " + entity);
            GetPrepayIdResult result = new GetPrepayIdResult();
            LogUtil.getInstance(TAG).e("获取preid失败：" + result.errMsg + ",code==" + result.errCode);
            // Util.httpPost returns the raw response bytes; a null or empty array leads to the
            // null return at the end.
            byte[] buf = Util.httpPost(url, entity);
            if (buf != null && buf.length != 0) {
                // new String(buf) decodes with the platform default charset, which is UTF-8 on
                // Android.
                String content = new String(buf);
                LogUtil.getInstance(TAG).e("doInBackground, content = " + content);
                // Fills a GetPrepayIdResult from the reply, but the method returns only the map
                // that XmlUtils parses from the same content.
                result.parseFrom(content);
                try {
                    // A parse exception is swallowed here, so the method falls through and returns
                    // null.
                    return XmlUtils.parse(content);
                } catch (Exception e) {
                }

            }
            return null;
        }
    }


    ProgressDialog mProgressDialog;

    private String sign(String content) {
        LogUtil.getInstance(TAG).e("支付宝签名");
        // Signs with the PKCS#8 private key held in pkcs8 through SignsUtils.
        return SignsUtils.sign(content, pkcs8);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        // Returns a ready-made key="value" fragment that names RSA as the signature type.
        return "sign_type=\"RSA\"";
    }

    /**
     * Copies the server-supplied order fields into XML unchanged. sign is taken from the reply as
     * it is and is not computed here, so no field may be edited before sending.
     */
    public String getParams() {
        Map<String, String> params = new HashMap<String, String>();


        params.put("body", body);
        params.put("service", service);
        params.put("version", version);
        params.put("mch_id", mch_id);
        params.put("notify_url", notify_url);
        params.put("nonce_str", nonce_str);
        // Side effect: publishes the order id in the static payOrderNo for onPostExecute.
        payOrderNo = order_id;

        params.put("out_trade_no", out_trade_no);

        params.put("mch_create_ip", mch_create_ip);
        params.put("total_fee", payamount);

        params.put("device_info", "AND_SDK");
        params.put("mch_app_id", DevicesUtil.getPackgeName(activity));
        params.put("mch_app_name", DevicesUtil.getAppName(activity));
        params.put("sign", wxsign);
        return XmlUtils.toXml(params);
    }

    /**
     * Static, so every CSPay instance shares the latest order number.
     */
    static String payOrderNo;


    /**
     * 微信支付
     *
     * @param WxPayJsonParam 网页传入的支付参数
     */
    @JavascriptInterface
    public void doWXPay(String WxPayJsonParam) {
        // Same flow as doAliPay, with the wxpay channel id, added device and app fields, and
        // URL-encoded values.
        LogUtil.getInstance(TAG).e("微信js传进来参数:" + WxPayJsonParam);

        // Both payment types post to the same server address; the pid sent decides which payment
        // the server prepares.
        String wxPayRequestUrl = Constants.ALIPAYURL;
        final String imei = DevicesUtil.getIMEI(activity);
        try {
            Map<String, Object> dataMap = new HashMap<>();
            JSONObject jsInfo = new JSONObject(WxPayJsonParam);
            wxAmount = jsInfo.getInt("total_fee");

            SharedPreferenceUtil.savePreference(activity, "game_amount", jsInfo.getInt("total_fee"));

            dataMap.put("uni", imei);
            dataMap.put("username", jsInfo.getString("userID"));

            if (Constants.ISH5PAGESDK) {
                dataMap.put("pid", Constants.H5PAGE_WXID);
            } else {
                dataMap.put("pid", Constants.GAMEPAGE_WXID);
            }
            dataMap.put("amount", jsInfo.getString("total_fee"));
            dataMap.put("_server", jsInfo.getString("sid"));
            // extra_info is URL-encoded here but sent as it is in doAliPay. The server therefore
            // receives, for example, "a b" as "a+b" on this path only.
            dataMap.put("extra_info", URLEncoder.encode(jsInfo.getString("extra_info"), "utf-8"));
            dataMap.put("json", "1");
            dataMap.put("paymode", "1");
            dataMap.put("game", jsInfo.getString("game"));
            dataMap.put("gid", jsInfo.getString("gid"));
            dataMap.put("device_info", "AND_SDK");
            dataMap.put("mch_app_id", URLEncoder.encode(DevicesUtil.getPackgeName(activity), "utf-8"));
            dataMap.put("mch_app_name", URLEncoder.encode(DevicesUtil.getAppName(activity), "utf-8"));
            CSMasterAsyTask.newInstance().doPost(wxPayRequestUrl, dataMap, new CSMasterHttpCallBack() {

                @Override
                public void onResponse(String result) {

                    LogUtil.getInstance(TAG).e("微信返回：" + result);

                    // A JSON reply continues as WXPAY. Any other reply ends the flow: a reply that
                    // contains the closed-recharge text gets its own toast, everything else gets
                    // the rate-limit toast, and then the activity is closed.
                    if (result != null && result.contains("{")) {
                        Message message = new Message();
                        message.obj = result;
                        message.what = WXPAY;
                        mHandler.sendMessage(message);
                    } else {
                        String error = "游戏服充值已经关闭";
                        if (result != null && result.contains(error)) {
                            Toast.makeText(activity, "游戏服充值已经关闭", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity,
                                    "订单请求频繁，请等待十秒后重试",
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            // JSON and encoding errors are only logged; the page gets no error reply.
            LogUtil.getInstance(TAG).e("请求报错：" + e.toString());
        }


    }

    @JavascriptInterface
    public void closePayUI() {
        // Lets the page close the hosting activity; this requires an instance built with an
        // activity.
        activity.finish();
    }
}
