/*
 * Starts MainActivity under Robolectric for each main-screen feature and checks what the user or
 * server would see. Covered: the one-off activation report and its sign, the channel read from the
 * package, and back-key handling in both modes. So are notch padding by brand, the page file
 * chooser, saving a long-pressed picture and the pay result toasts. setUp clears recorded requests
 * and answers the game lookup; tearDown restores the static H5 page flag that one test turns off.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.MD5;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import sdkserver.SdkServer;

/** What the main screen offers, each from MainActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() {
        TestSupport.SERVER.requests().clear();
        TestSupport.answerGame();
    }

    @After
    public void tearDown() {
        Constants.ISH5PAGESDK = true;
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static void back(MainActivity activity) {
        // Only the key-down event is sent, which is what onKeyDown handles.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void activationIsReportedOnceWithItsSign() {
        String activeUrl = Constants.URL_ACTIVE;
        Constants.URL_ACTIVE = "http://127.0.0.1:1/h5/api/tj.php?"; // nothing answers there
        try {
            start();
            TestSupport.settle();
            // A failed report leaves data_active false, so the next start reports again.
            assertEquals(false, SharedPreferenceUtil.getPreference(RuntimeEnvironment.getApplication(), "data_active", false));
        } finally {
            Constants.URL_ACTIVE = activeUrl;
        }

        MainActivity activity = start();
        SdkServer.Request active = TestSupport.request("/h5/api/tj.php", null);
        String imei = DevicesUtil.getIMEI(activity);
        // The sign is the MD5 of the sign key, game id 1001, the device IMEI, an empty string and
        // the request's own time parameter, concatenated. The test recomputes it from the time the
        // request carried.
        assertEquals(MD5.getMD5("YOUR_SIGN_KEY" + "1001" + imei + "" + active.params.get("time")), active.params.get("sign"));
        assertEquals("device_data", active.params.get("do"));
        assertEquals("1001", active.params.get("game"));
        TestSupport.waitFor(() -> shadowOf(webView(activity)).getLastLoadedUrl() != null);

        // After a successful report, a third start must send none. Waiting for its aclick2 request
        // shows that start has run far enough.
        TestSupport.SERVER.requests().clear();
        start();
        TestSupport.request("/h5/api/sdk.php", "aclick2");
        assertTrue(TestSupport.SERVER.requests().stream().noneMatch(r -> r.path.equals("/h5/api/tj.php")));
    }

    @Test
    public void channelEntryInThePackageGivesTheReferer() throws Exception {
        File apk = File.createTempFile("channel", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            // A package whose zip holds the entry META-INF/mtchannel_77 gives channel 77; the
            // entry needs no content.
            out.putNextEntry(new ZipEntry("META-INF/mtchannel_77"));
        }
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        String sourceDir = info.sourceDir;
        // sourceDir points the app at the temporary zip, and is restored in finally for later
        // tests.
        info.sourceDir = apk.getPath();
        try {
            MainActivity activity = start();
            TestSupport.waitFor(() -> shadowOf(webView(activity)).getLastLoadedUrl() != null);
            assertEquals("77", Constants.CHANNID);
            // The channel goes into both referer and lm of the game address.
            assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().contains("&referer=77&lm=77&"));
        } finally {
            info.sourceDir = sourceDir;
        }
    }

    @Test
    public void backKeyInH5ModeAsksTwice() {
        MainActivity activity = start();
        // The first back press only toasts; a second finishes the activity.
        back(activity);
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyOpensTheExitDialogOutsideH5Mode() {
        // Outside H5 mode, back opens the exit dialog. It fetches sdk_game_quit with game id 1001
        // in map[title] and shows ext4 in its WebView.
        Constants.ISH5PAGESDK = false;
        TestSupport.SERVER.answer("/api/sdk.php#sdk_game_quit", "[{\"ext4\":\"<p>明天再来</p>\",\"url\":\"https://game.h5sdk.example/more\"}]");
        MainActivity activity = start();
        back(activity);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        SdkServer.Request request = TestSupport.request("/api/sdk.php", "sdk_game_quit");
        assertEquals("1001", request.params.get("map[title]"));
        ShadowWebView page = shadowOf((WebView) exit.findViewById(R.id.wv_exit));
        TestSupport.waitFor(() -> page.getLastLoadDataWithBaseURL() != null);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("明天再来"));

        // The close icon only dismisses the dialog; the activity stays.
        exit.findViewById(R.id.iv_exit_close).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // a touch on a page without a link opens the platform's site
        TestSupport.SERVER.answer("/api/sdk.php#sdk_game_quit", "[{\"ext4\":\"<p>明天再来</p>\",\"url\":\"\"}]");
        back(activity);
        WebView bare = ShadowDialog.getLatestDialog().findViewById(R.id.wv_exit);
        TestSupport.waitFor(() -> shadowOf(bare).getLastLoadDataWithBaseURL() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A single ACTION_DOWN at point (1, 1), with both times 0 and no meta state, is enough to
        // open Constants.SDKURL.
        shadowOf(bare).getOnTouchListener().onTouch(bare, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(Uri.parse(Constants.SDKURL), shadowOf(activity).getNextStartedActivity().getData());
        // The exit button finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notchFitFollowsTheBrand() {
        // The first brand, with its notch feature flag on, gets an 80-pixel spacer. The second
        // brand hides it, and the third leaves it visible at height 0.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "OPPO");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        TextView fit = start().findViewById(R.id.tv_fit);
        assertEquals(80, fit.getLayoutParams().height);
        assertEquals(View.VISIBLE, fit.getVisibility());

        ReflectionHelpers.setStaticField(Build.class, "BRAND", "HONOR");
        assertEquals(View.GONE, start().findViewById(R.id.tv_fit).getVisibility());

        ReflectionHelpers.setStaticField(Build.class, "BRAND", "google");
        fit = start().findViewById(R.id.tv_fit);
        assertEquals(View.VISIBLE, fit.getVisibility());
        assertEquals(0, fit.getLayoutParams().height);
    }

    @Test
    public void pageFileChooserGetsThePickedImageOrNull() {
        MainActivity activity = start();
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> page = value -> got[0] = value;
        Uri picked = Uri.parse("content://media/external/images/1");

        // onShowFileChooser starts a chooser for a result. Delivering RESULT_OK with a data Uri
        // hands the page an array holding just that Uri.
        chrome.onShowFileChooser(webView(activity), page, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);

        chrome.onShowFileChooser(webView(activity), page, null);
        // The request code is 10001. A cancel with no intent answers the page with null,
        // overwriting the earlier array.
        assertEquals(10001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    @Test
    public void longPressOnAPictureSavesIt() throws Exception {
        TestSupport.SERVER.answer("/img/hero.png", "picture-bytes");
        MainActivity activity = start();
        WebView web = webView(activity);
        View.OnLongClickListener press = shadowOf(web).getOnLongClickListener();

        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        // A long press on an edit field is not handled.
        assertFalse(press.onLongClick(web));

        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, TestSupport.SERVER.url() + "/img/hero.png"));
        // On an image, the press is handled and the picture is downloaded into Constants.FILE_PATH
        // under the url's last segment.
        assertTrue(press.onLongClick(web));
        File saved = new File(Constants.FILE_PATH, "hero.png");
        // The save is awaited through its toast before the file is read.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("图片已保存"));
        assertEquals("picture-bytes", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void payResultToastsSuccessOrCancel() {
        MainActivity activity = start();
        // Request code 1 with a resultCode extra: success gives the success toast, and fail gives
        // the cancel toast.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("resultCode", "success"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("resultCode", "fail"));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
    }
}
