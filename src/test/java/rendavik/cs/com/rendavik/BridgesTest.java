/*
 * Exercises the objects MainActivity registers as JavaScript interfaces, taking them from the
 * shadow WebView by name and calling them as the page would. Each test starts MainActivity with
 * the H5 page flag off and canned answers from TestSupport.SERVER. It then checks what Robolectric
 * records: started activities and services, clipboard text, toasts, shown dialogs, written files
 * and the requests the server received. tearDown puts the static flag back so other test classes
 * see its usual value.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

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

import rendavik.cs.com.rendavik.app.CSContact;
import rendavik.cs.com.rendavik.app.CSDownloadGame;
import rendavik.cs.com.rendavik.app.CSExitWebview;
import rendavik.cs.com.rendavik.app.CopyCard;
import rendavik.cs.com.rendavik.app.UpdateService;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.dialog.CSGitCodeDialog;
import rendavik.cs.com.rendavik.util.CSBulletinDialog;
import sdkserver.SdkServer;

/** The page's bridges, called as the page calls them, with the app started as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    /**
     * Gift list answer. The card fetch is expected to send ext1 as cardType, and the gift dialog
     * shows title and ext4.
     */
    static final String GIFTS = "[{\"url\":\"1001\",\"ext1\":\"9\",\"title\":\"新手礼包\",\"thumb\":\"gift\",\"ext4\":\"元宝x100\",\"ext2\":\"\"}]";
    /**
     * Bulletin answer read by showBulletln, as the tests below check. ext1 and ext2 bound the
     * registration window, ext3 is set against the user's gamepay, and ext4 is the HTML body. ext7
     * gives the seconds before the close button appears, and ext8 the action button's label.
     */
    static final String BULLETIN = "[{\"title\":\"春节\",\"url\":\"https://game.h5sdk.example/notice\",\"ext1\":\"2026-01-01 00:00:00\","
            + "\"ext2\":\"2026-12-31 00:00:00\",\"ext3\":\"10\",\"ext4\":\"<p>活动开启</p>\",\"ext5\":\"1\",\"ext6\":\"1\",\"ext7\":\"3\",\"ext8\":\"去看看\"}]";

    MainActivity activity;
    ShadowWebView web;

    @Before
    public void setUp() {
        // The server keeps requests between tests, so clearing them first lets lookups by path and
        // postfix find only this test's traffic.
        TestSupport.SERVER.requests().clear();
        // A static flag shared by all tests; it is turned off here and restored in tearDown.
        Constants.ISH5PAGESDK = false;
        // The game address answer used in this mode is keyed to the aclick4 postfix, with the
        // address in ext4.
        TestSupport.SERVER.answer("/h5/api/sdk.php#aclick4", "[{\"ext4\":\"https://game.h5sdk.example/?gid=1001\",\"ext3\":\"1001\",\"ext1\":\"1\",\"ext8\":\"\"}]");
        TestSupport.SERVER.answer("/api/sdk.php#sdk_gift", GIFTS);
        TestSupport.SERVER.answer("/getcard_content_data.php", "{\"card\":\"VIP-2026\"}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf((WebView) activity.findViewById(R.id.webview));
        // The bridges are read from the WebView only after its first page load.
        TestSupport.waitFor(() -> web.getLastLoadedUrl() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the permission request
    }

    @After
    public void tearDown() {
        Constants.ISH5PAGESDK = true;
    }

    private String clipboard() {
        // Reads the first item of the primary clip; with no clip at all the call chain throws and
        // the test fails.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private Intent nextStarted() {
        // Takes the oldest activity intent the application has started, or null when none is
        // queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void contactCallsCopiesAndOpens() {
        CSContact contact = (CSContact) web.getJavascriptInterface("Contact");
        // A number is dialed with ACTION_DIAL and a tel: URI, which opens the dialer without
        // placing a call; an empty number only toasts.
        contact.callPhone("4001234567");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4001234567"), dial.getData());
        contact.callPhone("");
        assertEquals("该功能有待完善", ShadowToast.getTextOfLatestToast());

        // weChat copies the id and then starts an intent addressed to the messenger's package.
        contact.weChat("h5game");
        assertEquals("h5game", clipboard());
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        // With activity checking on, Robolectric throws for an intent nothing resolves, which
        // makes the package count as not installed. Checking is switched off again so later starts
        // in this test are not refused.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        contact.weChat("h5game");
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        contact.clientCopy("客服QQ 10000");
        assertEquals("客服QQ 10000", clipboard());
        contact.openBrowser("https://game.h5sdk.example/help");
        assertEquals(Uri.parse("https://game.h5sdk.example/help"), nextStarted().getData());
        contact.toastShow("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bulletinShowsThenTheGiftRequestFollows() {
        CSContact contact = (CSContact) web.getJavascriptInterface("Contact");
        TestSupport.SERVER.answer("/api/sdk.php#android_sdk_notice", BULLETIN);
        // A gamepay of 20 is above the bulletin's ext3 of 10, and the registration time lies
        // inside the ext1 to ext2 window, so a dialog is expected.
        contact.showBulletln("{\"regtime\":\"2026-06-01 12:00:00\",\"referer\":\"\",\"session\":\"s1\",\"gamepay\":\"20\"}");
        // The notice request carries the game id 1001 in map[thumb].
        assertEquals("1001", TestSupport.request("/api/sdk.php", "android_sdk_notice").params.get("map[thumb]"));
        // The dialog appears only after the answer is handled, so it is polled for rather than
        // read at once.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CSBulletinDialog);
        Dialog bulletin = ShadowDialog.getLatestDialog();
        // The title shown is the notice title with 公告 appended.
        assertEquals("春节公告", ((TextView) bulletin.findViewById(R.id.txt_bulletin_title)).getText().toString());
        assertEquals("去看看", ((TextView) bulletin.findViewById(R.id.btn_click)).getText().toString());
        assertTrue(shadowOf((WebView) bulletin.findViewById(R.id.wb_notice)).getLastLoadDataWithBaseURL().data.contains("<p>活动开启</p>"));
        View close = bulletin.findViewById(R.id.cs_bulletin_close);
        // Close starts hidden and appears once the main looper has advanced 3 seconds, matching
        // ext7.
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, close.getVisibility());

        // The action button starts CSExitWebview for the notice url and title. That activity is
        // built from the started intent to check what it received, and that its back button
        // finishes it.
        bulletin.findViewById(R.id.btn_click).performClick();
        Intent detail = nextStarted();
        CSExitWebview page = Robolectric.buildActivity(CSExitWebview.class, detail).setup().get();
        assertEquals("春节", ((TextView) page.findViewById(R.id.agreement_title)).getText().toString());
        assertEquals("https://game.h5sdk.example/notice", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());

        // While the bulletin is open no gift request has gone out; closing it sends the request,
        // and request() is expected to find it.
        assertTrue(TestSupport.SERVER.requests().stream().noneMatch(r -> "sdk_gift".equals(r.params.get("postfix"))));
        close.performClick();
        TestSupport.request("/api/sdk.php", "sdk_gift");

        // below the bulletin's money: no bulletin, the gift request follows at once
        TestSupport.SERVER.requests().clear();
        contact.showBulletln("{\"regtime\":\"2026-06-01 12:00:00\",\"referer\":\"\",\"session\":\"s1\",\"gamepay\":\"\"}");
        TestSupport.request("/api/sdk.php", "sdk_gift");
        // Across the whole test, only the first call showed a bulletin dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CSBulletinDialog).count());
    }

    @Test
    public void unreadableLateOrUnreachableBulletinStillLeadsToOneGiftRequest() {
        CSContact contact = (CSContact) web.getJavascriptInterface("Contact");
        // The same user as the shown case, so each step below differs from it in one respect.
        String user = "{\"regtime\":\"2026-06-01 12:00:00\",\"referer\":\"\",\"session\":\"s1\",\"gamepay\":\"20\"}";
        // With ext7 empty the close delay cannot be read; no dialog is expected, and the gift
        // request follows at once.
        TestSupport.SERVER.answer("/api/sdk.php#android_sdk_notice", BULLETIN.replace("\"ext7\":\"3\"", "\"ext7\":\"\""));
        contact.showBulletln(user);
        TestSupport.request("/api/sdk.php", "sdk_gift");

        TestSupport.SERVER.requests().clear();
        TestSupport.SERVER.answer("/api/sdk.php#android_sdk_notice", BULLETIN);
        contact.showBulletln(user.replace("2026-06-01", "2025-06-01")); // registered before the notice's window
        // The later check that no bulletin dialog was shown covers both this case and the one
        // above.
        TestSupport.request("/api/sdk.php", "sdk_gift");
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CSBulletinDialog));

        TestSupport.SERVER.requests().clear();
        String bulletin = Constants.BULLETIN;
        Constants.BULLETIN = "http://127.0.0.1:1/api/sdk.php"; // nothing answers there
        try {
            contact.showBulletln(user);
            TestSupport.request("/api/sdk.php", "sdk_gift");
            // settle lets pending work finish. A count of exactly one gift request then shows that
            // the failure path does not send a second.
            TestSupport.settle();
            assertEquals(1, TestSupport.SERVER.requests().stream().filter(r -> "sdk_gift".equals(r.params.get("postfix"))).count());
        } finally {
            // Restored in finally because the static address is shared with every later test.
            Constants.BULLETIN = bulletin;
        }
    }

    @Test
    public void giftCodeShowsTheFetchedCardOncePerCard() {
        CSContact contact = (CSContact) web.getJavascriptInterface("Contact");
        // The session is sess-1; the fetch is expected to send cardType 9, taken from the gift's
        // ext1, and the passed session as session_id.
        contact.getGitCode("", "sess-1");
        SdkServer.Request fetch = TestSupport.request("/getcard_content_data.php", null);
        assertEquals("9", fetch.params.get("cardType"));
        assertEquals("sess-1", fetch.params.get("session_id"));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CSGitCodeDialog);
        Dialog gift = ShadowDialog.getLatestDialog();
        assertEquals("新手礼包", ((TextView) gift.findViewById(R.id.tv_gittitle)).getText().toString());
        assertEquals("元宝x100", ((TextView) gift.findViewById(R.id.tv_gitdes)).getText().toString());
        assertEquals("VIP-2026", ((TextView) gift.findViewById(R.id.tv_gitcode)).getText().toString());
        // Submitting copies the code and dismisses the dialog.
        gift.findViewById(R.id.tv_submit).performClick();
        assertEquals("VIP-2026", clipboard());
        assertFalse(gift.isShowing());

        TestSupport.SERVER.requests().clear();
        // With the same session and card, the fetch still goes out. Once pending work settles, the
        // latest dialog is still the first one, so a card already shown is not shown again.
        contact.getGitCode("", "sess-1");
        TestSupport.request("/getcard_content_data.php", null);
        TestSupport.settle();
        assertSame(gift, ShadowDialog.getLatestDialog());
    }

    @Test
    public void qqGroupOpensTheJoinLinkOrSaysThereIsNone() throws Exception {
        CSContact contact = (CSContact) web.getJavascriptInterface("Contact");
        // The server's plain-text answer is the group key.
        TestSupport.SERVER.answer("/api/qq_group.php", "k3y");
        contact.qqGroup("");
        // The request names the game as demo.
        assertEquals("demo", TestSupport.request("/api/qq_group.php", null).params.get("game"));
        Intent[] join = new Intent[1];
        // The intent is started only after the answer is handled, so it is polled for; the
        // one-slot array lets the lambda hand it out.
        TestSupport.waitFor(() -> (join[0] = nextStarted()) != null);
        assertTrue(join[0].getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        // The join link ends with the key k3y as a URL-encoded k parameter.
        assertTrue(join[0].getDataString().endsWith("%26k%3Dk3y"));

        // An empty answer means no group. The message comes in a custom toast view, so its text is
        // read from that view's message field.
        TestSupport.SERVER.answer("/api/qq_group.php", "");
        contact.qqGroup("");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
        assertEquals("游戏暂未创建QQ群", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());

        // A config with gameId but no game entry makes qqGroup toast that nothing is initialised.
        TestSupport.config("gameId=1001\n");
        TestSupport.ConfiguredActivity unconfigured = Robolectric.buildActivity(TestSupport.ConfiguredActivity.class).setup().get();
        new CSContact(unconfigured).qqGroup("");
        assertEquals("尚未初始化", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameDownloadSavesTheApkUnderItsNameAndOpensTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CSDownloadGame download = (CSDownloadGame) web.getJavascriptInterface("DownloadGame");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Created because the third case writes a file into this folder first.
        downloads.mkdirs();

        // A url query parameter names the apk: other.apk is taken from its last path segment.
        download.getGameUrl("https://game.h5sdk.example/down.php?id=3&url=https://cdn.h5sdk.example/apk/other.apk");
        Intent[] service = new Intent[1];
        TestSupport.waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals("other.apk", service[0].getStringExtra("apkName"));
        // Without that parameter, the name ends in a fixed default.
        download.getGameUrl("https://game.h5sdk.example/down.php?id=4");
        TestSupport.waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        assertTrue(service[0].getStringExtra("apkName").endsWith("qiyouworld.apk"));

        // A stale game.apk is written first. Starting the download must already have deleted it,
        // so the check runs right after the call.
        File old = new File(downloads, "game.apk");
        Files.write(old.toPath(), "old".getBytes("UTF-8"));
        TestSupport.SERVER.answer("/apk/game.apk", "apk-bytes");
        download.getGameUrl(TestSupport.SERVER.url() + "/apk/game.apk");
        assertFalse(old.exists());
        TestSupport.waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        // Running the service's command fetches apk-bytes into the same file and then starts the
        // installer on it with the package-archive MIME type.
        Robolectric.buildService(UpdateService.class, service[0]).create().startCommand(0, 1);

        Intent[] install = new Intent[1];
        TestSupport.waitFor(() -> (install[0] = nextStarted()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(Uri.fromFile(old), install[0].getData());
        assertEquals("apk-bytes", new String(Files.readAllBytes(old.toPath()), "UTF-8"));
    }

    @Test
    public void prtScFunCopiesAndSavesTheAccountPicture() {
        CopyCard card = (CopyCard) web.getJavascriptInterface("PrtScFun");
        card.copyCard("VIP-2026");
        assertEquals("VIP-2026", clipboard());

        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // screenShot is expected to write exactly one non-empty png into DCIM/Camera; if the
        // folder was never created, listFiles returns null and the test fails.
        card.screenShot("u10086", "pa55");
        File[] saved = camera.listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }
}
