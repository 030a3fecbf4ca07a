/*
 * Covers third-party login through the AndroidUtils bridge, the analytics calls recorded in
 * TeaAgent.CALLS, and the log report posted by CSMasterLogTrackInfo. setUp clears recorded
 * requests, answers the game lookup, and resets LoginSDK and the recorded calls, so each test
 * starts with no signed-in account and no earlier events. tearDown puts the static login type back
 * to 0.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.WebView;

import com.ss.android.common.applog.TeaAgent;

import cs.wexin.sdk.LoginSDK;
import cs.wexin.sdk.QQInfo;
import cs.wexin.sdk.WXUserInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import rendavik.cs.com.rendavik.app.JSUtils;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.log.CSMasterLogTrackInfo;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import sdkserver.SdkServer;

/** Third-party login through the page's AndroidUtils bridge, analytics, and the log report. */
@RunWith(RobolectricTestRunner.class)
public class LoginAnalyticsLogTest {
    @Before
    public void setUp() {
        TestSupport.SERVER.requests().clear();
        TestSupport.answerGame();
        LoginSDK.reset();
        TeaAgent.CALLS.clear();
    }

    @After
    public void tearDown() {
        Constants.LOGIN_TYPE = 0;
    }

    /**
     * Waits until the WebView has loaded its first address, after which the bridges can be read.
     */
    private static ShadowWebView started(Activity activity) {
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        TestSupport.waitFor(() -> web.getLastLoadedUrl() != null);
        return web;
    }

    @Test
    public void qqAndWeChatLoginLoadThePlatformsLoginAddress() throws Exception {
        ShadowWebView web = started(Robolectric.buildActivity(MainActivity.class).setup().get());
        String game = web.getLastLoadedUrl();
        JSUtils page = (JSUtils) web.getJavascriptInterface("AndroidUtils");

        // With nobody signed in, QQLogin loads nothing new.
        page.QQLogin();
        assertEquals(game, web.getLastLoadedUrl());
        LoginSDK.setSignedInQQ(new QQInfo("qq-token"));
        // Once an account is signed in, the page is sent to the login address with the access
        // token, the app id, and the game address URL-encoded in _9377_forward.
        page.QQLogin();
        assertEquals("https://wvw.h5game.example/api/qq.php?_qq_action=login&access_token=qq-token&appid=1106000001&_9377_forward="
                + URLEncoder.encode(game, "utf-8"), web.getLastLoadedUrl());
        // switchAccount signs out once, as counted by LoginSDK.qqLogoutCount.
        page.switchAccount();
        assertEquals(1, LoginSDK.qqLogoutCount());

        LoginSDK.setSignedInWX(new WXUserInfo("wx-token", "open-1"));
        // WXLogin builds the same kind of address from token and openid, adding scope and mini=0.
        page.WXLogin();
        assertEquals("https://wvw.h5game.example/api/wx_login.php?_wx_action=login&access_token=wx-token&openid=open-1&appid=wx0000000000000001"
                + "&scope=snsapi_userinfo&mini=0&_9377_forward=" + URLEncoder.encode(game, "utf-8"), web.getLastLoadedUrl());
    }

    @Test
    public void analyticsFollowTheSwitch() throws Exception {
        // A config with the analytics switch on, an app id and an app name; init is expected with
        // those values and channel H5_9377.
        TestSupport.config("gameId=1001\ngame=demo\ntoday_is_switch=true\ntoday_appId=164001\ntoday_appName=h5game\n");
        ActivityController<TestSupport.ConfiguredActivity> controller = Robolectric.buildActivity(TestSupport.ConfiguredActivity.class).setup();
        ShadowWebView web = started(controller.get());
        ((JSUtils) web.getJavascriptInterface("AndroidUtils")).todayCollectRegister();
        // The amount is saved before the pay result arrives, because setPurchase reports the value
        // under game_amount, 600 here.
        SharedPreferenceUtil.savePreference(controller.get(), "game_amount", 600);
        shadowOf(controller.get()).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("resultCode", "success"));
        controller.pause();
        // Order matters. init and setDebug come at creation and onResume from setup. setLogin and
        // setRegister follow from the registration call, then setPurchase from the successful
        // result, and onPause comes last.
        assertEquals(Arrays.asList("init aid=164001 appName=h5game channel=H5_9377", "setDebug false", "onResume",
                "setLogin mobile true", "setRegister mobile true", "setPurchase true 600", "onPause"), new ArrayList<>(TeaAgent.CALLS));

        TeaAgent.CALLS.clear();
        // The default MainActivity config leaves the switch off, so neither the lifecycle nor the
        // registration call records anything.
        ActivityController<MainActivity> off = Robolectric.buildActivity(MainActivity.class).setup();
        ((JSUtils) started(off.get()).getJavascriptInterface("AndroidUtils")).todayCollectRegister();
        off.pause();
        assertTrue(TeaAgent.CALLS.isEmpty());
    }

    @Test
    public void logReportPostsTheDeviceFieldsAndContent() throws Exception {
        // Logs method doAliPay with arguments 600 and 3.
        CSMasterLogTrackInfo.getInstance(RuntimeEnvironment.getApplication(), "pay", "doAliPay", new ArrayList<Object>(Arrays.asList("600", 3))).commit();
        // the answer would end the process, as written: the main looper is not run, so only the request is
        // read, and once the request is done its queued answer is dropped
        long end = System.currentTimeMillis() + 10000;
        List<SdkServer.Request> got = TestSupport.SERVER.requests();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls every 20 ms, for up to 10 seconds, until the submit request has arrived and no
        // AsyncTask pool thread is busy.
        while ((got.stream().noneMatch(r -> r.path.equals("/h5/form/submit.php")) || tasks.getActiveCount() > 0)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ((Handler) ReflectionHelpers.getStaticField(AsyncTask.class, "sHandler")).removeCallbacksAndMessages(null);
        SdkServer.Request log = got.stream().filter(r -> r.path.equals("/h5/form/submit.php")).findFirst().get();
        assertEquals("sdk_log", log.params.get("name"));
        // The content is the method name followed by each argument, joined by tabs.
        assertEquals("doAliPay\t600\t3", log.params.get("field#[content]"));
        // gid is the configured game 1001, platform is 3, and device_model is the running
        // Build.MODEL.
        assertEquals("1001", log.params.get("field#[gid]"));
        assertEquals("3", log.params.get("field#[platform]"));
        assertEquals(android.os.Build.MODEL, log.params.get("field#[device_model]"));
    }
}
