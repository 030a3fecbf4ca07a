package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import rendavik.cs.com.rendavik.app.CSPay;
import rendavik.cs.com.rendavik.app.CSPayDialog;
import rendavik.cs.com.rendavik.app.CSQQPay;
import rendavik.cs.com.rendavik.app.WebViewActivity;
import rendavik.cs.com.rendavik.common.Broacast;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import sdkserver.SdkServer;

/** Paying: the QQ pay page, Alipay and WeChat pay through its Pay bridge, the pay dialog. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Loaded unchanged as the pay page's first URL.
     */
    static final String PAGE = "https://pay.h5sdk.example/h5/pay.php?order=1";
    /**
     * The order each pay call receives: total_fee 600 reaches the server as amount "600", and
     * userID reaches it as username "u1".
     */
    static final String ORDER = "{\"total_fee\":600,\"sid\":\"s1\",\"game\":\"demo\",\"extra_info\":\"x\",\"userID\":\"u1\",\"gid\":\"1001\"}";
    /**
     * The server's answer to the WeChat order request. Its out_trade_no T100 goes into the gateway
     * request. The PayPlugin request instead takes order_id A100 as its trade number and amount
     * "6" as money 6.0, not total_fee 600.
     */
    static final String WX_ORDER = "{\"body\":\"元宝\",\"mch_create_ip\":\"127.0.0.1\",\"order_id\":\"A100\",\"order_name\":\"元宝\",\"mch_id\":\"m1\","
            + "\"nonce_str\":\"n1\",\"notify_url\":\"https://pay.h5sdk.example/notify\",\"out_trade_no\":\"T100\",\"service\":\"pay.weixin.wappay\","
            + "\"total_fee\":\"600\",\"version\":\"2.0\",\"sign\":\"S1\",\"amount\":\"6\",\"mchId\":\"m1\",\"discount_money\":\"0\"}";

    MainActivity main;

    @Before
    public void setUp() {
        // SERVER is static and shared by every test class, so its request log is cleared here.
        // Otherwise TestSupport.request, which returns the first match, could return a request
        // from an earlier test. The resets drop any answer set with setNextResult or setNextReply,
        // and any last value that an earlier test recorded.
        TestSupport.SERVER.requests().clear();
        PayTask.reset();
        Util.reset();
        PayPlugin.reset();
        // setup() runs the activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens the pay URL the way the app does, with CSQQPay starting an activity from main, and
     * builds the WebViewActivity it targets.
     */
    private WebViewActivity payPage() {
        new CSQQPay(main).getPayUrl(PAGE);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Intents that name no component, such as the one the permission request starts, are
        // skipped until the explicit intent for WebViewActivity appears.
        while (intent.getComponent() == null) {
            intent = shadowOf(main).getNextStartedActivity(); // after the permission request
        }
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    /**
     * Returns the page client's own answer for the URL, so a test can simulate a link without
     * loading anything.
     */
    private static boolean link(Activity activity, String url) {
        WebView view = activity.findViewById(R.id.webview);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** Runs the calls with the pay server address where nothing answers, and sets it back. */
    private static void payServerUnreachable(Runnable calls) {
        String payUrl = Constants.ALIPAYURL;
        Constants.ALIPAYURL = "http://127.0.0.1:1/h5/pay.php";
        try {
            calls.run();
        } finally {
            Constants.ALIPAYURL = payUrl;
        }
    }

    @Test
    public void qqPayPageLoadsWithThePayBridgeAndFollowsItsLinkRules() {
        WebViewActivity page = payPage();
        assertEquals(PAGE, web(page).getLastLoadedUrl());
        assertTrue(web(page).getJavascriptInterface("Pay") instanceof CSPay);

        assertEquals(View.GONE, page.findViewById(R.id.rl_cancel).getVisibility());
        link(page, "https://myun.tenpay.com/mqq/pay/qrcode.html?_wv=1027");
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_cancel).getVisibility());
        assertNull(web(page).getJavascriptInterface("Pay"));
        link(page, "https://pay.h5sdk.example/next");
        assertTrue(web(page).getJavascriptInterface("Pay") instanceof CSPay);
        assertEquals("https://pay.h5sdk.example/next", web(page).getLastLoadedUrl());
        assertEquals(TestSupport.SERVER.url(), web(page).getLastAdditionalHttpHeaders().get("Referer"));
        // An alipays: link becomes an ACTION_VIEW intent carrying the same URI, and the page stays
        // open. Only last_server.php finishes it.
        link(page, "alipays://platformapi/startapp?appId=1");
        Intent alipay = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals(Uri.parse("alipays://platformapi/startapp?appId=1"), alipay.getData());
        assertFalse(page.isFinishing());
        link(page, "https://pay.h5sdk.example/last_server.php");
        assertTrue(page.isFinishing());
    }

    @Test
    public void qqPayPageClosesOnCancelBroadcastAndResult() {
        WebViewActivity page = payPage();
        page.findViewById(R.id.tv_cancel).performClick();
        assertTrue(page.isFinishing());

        page = payPage();
        // waitFor(() -> true) idles the main looper once, which delivers the broadcast before the
        // check.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Broacast.WEB_RESPONE));
        TestSupport.waitFor(() -> true);
        assertTrue(page.isFinishing());

        page = payPage();
        // The resultCode extra picks the toast: "success" and "cancel" each give their own text,
        // and both finish the page.
        shadowOf(page).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("resultCode", "success"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        page = payPage();
        shadowOf(page).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("resultCode", "cancel"));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void alipayHandsTheOrderToPayTaskAndAnswersItsResult() {
        // Answers and requests are both matched by path plus postfix or pid "67". The "query"
        // value of the answer is what PayTask receives as order info.
        TestSupport.SERVER.answer("/h5/pay.php#67", "{\"query\":\"app_id=2021&biz=abc\"}");
        WebViewActivity page = payPage();
        CSPay pay = (CSPay) web(page).getJavascriptInterface("Pay");
        pay.doAliPay(ORDER);
        SdkServer.Request order = TestSupport.request("/h5/pay.php", "67");
        assertEquals("600", order.params.get("amount"));
        assertEquals("u1", order.params.get("username"));
        assertEquals(600, SharedPreferenceUtil.getPreference(page, "game_amount", 0));
        // PayTask by default answers 6001, so the page finishes with the failure toast.
        TestSupport.waitFor(page::isFinishing);
        assertEquals("app_id=2021&biz=abc", PayTask.lastOrderInfo());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // Status 9000 gives the success toast and makes the page call closePayWindows().
        PayTask.setNextResult("9000", "ok", "");
        page = payPage();
        ((CSPay) web(page).getJavascriptInterface("Pay")).doAliPay(ORDER);
        TestSupport.waitFor(page::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:closePayWindows()", web(page).getLastLoadedUrl());

        // a next order on the same page whose answer lacks it: no pay with the last order's
        PayTask.reset();
        // This answer has no query, so PayTask must not be called. settle() waits out the answer
        // because nothing visible changes, and lastOrderInfo stays null after the reset.
        TestSupport.SERVER.answer("/h5/pay.php#67", "{\"code\":1}");
        ((CSPay) web(page).getJavascriptInterface("Pay")).doAliPay(ORDER);
        TestSupport.waitFor(() -> "获取订单信息失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.settle();
        assertNull(PayTask.lastOrderInfo());

        // A connection failure gives the same frequent-request toast as the non-JSON answer "busy"
        // below.
        payServerUnreachable(() -> {
            ((CSPay) web(payPage()).getJavascriptInterface("Pay")).doAliPay(ORDER);
            TestSupport.waitFor(() -> "订单请求频繁，请等待十秒后重试".equals(ShadowToast.getTextOfLatestToast()));
        });

        TestSupport.SERVER.answer("/h5/pay.php#67", "busy");
        page = payPage();
        ((CSPay) web(page).getJavascriptInterface("Pay")).doAliPay(ORDER);
        TestSupport.waitFor(() -> "订单请求频繁，请等待十秒后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void weChatPaySendsTheGatewayRequestAndHandsOnItsToken() {
        // Key "#85" identifies the WeChat order request, as "#67" does the Alipay one.
        TestSupport.SERVER.answer("/h5/pay.php#85", WX_ORDER);
        WebViewActivity page = payPage();
        ((CSPay) web(page).getJavascriptInterface("Pay")).doWXPay(ORDER);
        assertEquals("600", TestSupport.request("/h5/pay.php", "85").params.get("amount"));
        // Util records the gateway request body, an XML entity that carries T100 and the app's
        // package as mch_app_id.
        TestSupport.waitFor(() -> Util.lastEntity() != null);
        assertTrue(Util.lastEntity(), Util.lastEntity().contains("<out_trade_no>T100</out_trade_no>"));
        assertTrue(Util.lastEntity().contains("<mch_app_id>rendavik.cs.com.rendavik</mch_app_id>"));
        // With Util's default reply, no PayPlugin request follows.
        TestSupport.settle();
        assertNull(PayPlugin.lastRequest());

        // A reply with status 0 and a token_id lets the flow reach PayPlugin with token tok-1.
        Util.setNextReply("<xml><status>0</status><token_id>tok-1</token_id></xml>");
        page = payPage();
        ((CSPay) web(page).getJavascriptInterface("Pay")).doWXPay(ORDER);
        TestSupport.waitFor(() -> PayPlugin.lastRequest() != null);
        assertEquals("tok-1", PayPlugin.lastRequest().getTokenId());
        assertEquals("A100", PayPlugin.lastRequest().getOutTradeNo());
        assertEquals(6.0, PayPlugin.lastRequest().getMoney(), 0);

        // A plain-text answer is shown as the toast, and the page finishes.
        TestSupport.SERVER.answer("/h5/pay.php#85", "游戏服充值已经关闭");
        page = payPage();
        ((CSPay) web(page).getJavascriptInterface("Pay")).doWXPay(ORDER);
        TestSupport.waitFor(page::isFinishing);
        assertEquals("游戏服充值已经关闭", ShadowToast.getTextOfLatestToast());

        payServerUnreachable(() -> {
            WebViewActivity unanswered = payPage();
            ((CSPay) web(unanswered).getJavascriptInterface("Pay")).doWXPay(ORDER);
            TestSupport.waitFor(unanswered::isFinishing);
            assertEquals("订单请求频繁，请等待十秒后重试", ShadowToast.getTextOfLatestToast());
        });

        // The bridge's closePayUI finishes the page directly, with no looper wait.
        page = payPage();
        ((CSPay) web(page).getJavascriptInterface("Pay")).closePayUI();
        assertTrue(page.isFinishing());
    }

    @Test
    public void payDialogLoadsFullScreenAndReleasesItsWebViewWhenDismissed() {
        // The dialog hosts the same CSPay bridge in wv_pay and fills the window width.
        CSPayDialog dialog = new CSPayDialog(main, PAGE);
        dialog.show();
        WebView view = dialog.findViewById(R.id.wv_pay);
        ShadowWebView web = shadowOf(view);
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("Pay") instanceof CSPay);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);

        WebViewClient client = web.getWebViewClient();
        client.shouldOverrideUrlLoading(view, "https://pay.h5sdk.example/next");
        assertEquals("https://pay.h5sdk.example/next", web.getLastLoadedUrl());
        // A link to another host removes the bridge, and a link back to the pay host registers it
        // again.
        client.shouldOverrideUrlLoading(view, "https://shop.other.example/");
        assertNull(web.getJavascriptInterface("Pay"));
        client.shouldOverrideUrlLoading(view, "https://pay.h5sdk.example/back");
        assertTrue(web.getJavascriptInterface("Pay") instanceof CSPay);
        // An mqqapi: link is started as a view intent from main, dismisses the dialog and destroys
        // its WebView. The destroy is awaited because it may only run once the looper idles.
        client.shouldOverrideUrlLoading(view, "mqqapi://forward/url?src_type=web");
        assertEquals(Uri.parse("mqqapi://forward/url?src_type=web"), shadowOf(main).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());
        TestSupport.waitFor(web::wasDestroyCalled);

        dialog = new CSPayDialog(main, PAGE);
        dialog.show();
        view = dialog.findViewById(R.id.wv_pay);
        // last_server.php dismisses the dialog as it finishes the pay page.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://pay.h5sdk.example/last_server.php");
        assertFalse(dialog.isShowing());
    }
}
