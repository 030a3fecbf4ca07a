/*
 * Follows MainActivity's start-up. It sends the aclick2 lookup to the SDK server, builds the game
 * address from the answer and loads it into the WebView, and saves it as loginUrl. It also covers
 * the fallbacks when the answer is empty or no game id is configured. setUp answers aclick2 with
 * an empty list, so only tests that call answerGame get a game address.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import rendavik.cs.com.rendavik.app.CSQQPay;
import rendavik.cs.com.rendavik.app.CopyCard;
import rendavik.cs.com.rendavik.app.JSUtils;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtil;
import sdkserver.SdkServer;

/** The start: the game address from the SDK server, loaded into the game WebView. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        TestSupport.SERVER.requests().clear();
        // An empty list is the default answer; answerGame overrides it where a test needs a game.
        TestSupport.SERVER.answer("/h5/api/sdk.php#aclick2", "[]");
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void loadsTheGameAddressFromTheServer() {
        TestSupport.answerGame();
        MainActivity activity = start();
        // The loading dialog is already shown before the answer is handled.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("数据加载ing...", ((TextView) loading.findViewById(R.id.tipTextView)).getText().toString());

        SdkServer.Request request = TestSupport.request("/h5/api/sdk.php", "aclick2");
        // map[title] carries the package name.
        assertEquals("rendavik.cs.com.rendavik", request.params.get("map[title]"));
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        TestSupport.waitFor(() -> web.getLastLoadedUrl() != null);

        String url = web.getLastLoadedUrl();
        // The loaded address is the answered game address followed by device fields: empty imei,
        // referer, lm and carrier, then the device model and network, and finally
        // device_os=android and game=1001.
        assertTrue(url, url.startsWith(TestSupport.GAME + "&device_imei=&referer=&lm=&device_carrier=&device_model=" + Build.MODEL + "&device_network="));
        assertTrue(url, url.endsWith("&device_os=android&game=1001"));
        assertTrue(!loading.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_welcome).getVisibility());
        assertTrue(web.getJavascriptInterface("PrtScFun") instanceof CopyCard);
        assertTrue(web.getJavascriptInterface("QQPay") instanceof CSQQPay);
        assertTrue(web.getJavascriptInterface("AndroidUtils") instanceof JSUtils);
        // The final address is saved as loginUrl, the value the empty-answer case loads back.
        assertEquals(url, SharedPreferenceUtil.getPreference(activity, "loginUrl", ""));

        // the bridges stay with the game's own site
        WebView view = activity.findViewById(R.id.webview);
        // Navigating to another host removes the AndroidUtils bridge; coming back to the game host
        // adds it again.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://ads.other.example/promo");
        assertNull(web.getJavascriptInterface("AndroidUtils"));
        web.getWebViewClient().shouldOverrideUrlLoading(view, TestSupport.GAME + "&page=2");
        assertTrue(web.getJavascriptInterface("AndroidUtils") instanceof JSUtils);
    }

    @Test
    public void emptyGameIdToastsAndTheActivitySurvivesResumeAndPause() throws Exception {
        TestSupport.config("gameId=\n");
        ReflectionHelpers.setStaticField(ToutiaoSDKUtil.class, "mContext", null); // as on a first start
        ActivityController<TestSupport.ConfiguredActivity> controller = Robolectric.buildActivity(TestSupport.ConfiguredActivity.class).setup();
        // An empty gameId only toasts. The pause, resume and pause cycle must not throw, and no
        // request is sent.
        assertEquals("游戏id不能为空,请在配置中填写", ShadowToast.getTextOfLatestToast());
        controller.pause().resume().pause();
        assertTrue(TestSupport.SERVER.requests().isEmpty());
    }

    @Test
    public void emptyAnswerLoadsTheSavedAddress() {
        // An address saved earlier; with setUp's empty answer, it is loaded as is.
        SharedPreferenceUtil.savePreference(org.robolectric.RuntimeEnvironment.getApplication(), "loginUrl", TestSupport.GAME + "&saved=1");
        MainActivity activity = start();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        TestSupport.waitFor(() -> web.getLastLoadedUrl() != null);
        assertEquals(TestSupport.GAME + "&saved=1", web.getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_welcome).getVisibility());
    }

    @Test
    public void emptyAnswerWithNothingSavedShowsTheWelcomePicture() {
        MainActivity activity = start();
        // With nothing saved and an empty answer, the toast appears, the welcome picture stays,
        // the WebView is hidden and nothing is loaded.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请求失败，请检查网络重试!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_welcome).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
