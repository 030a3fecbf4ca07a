package rendavik.cs.com.rendavik;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * The start (README): MainActivity under Robolectric against the SDK server stand-in with the
 * answers in stubs/server/sdk-data.properties; prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The answers must be in place before the activity is built, because starting it sends the
        // requests.
        SdkServer.load("stubs/server/sdk-data.properties").forEach((k, v) -> TestSupport.SERVER.answer((String) k, (String) v));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // Either condition ends the wait, because a failed start shows a toast instead of loading
        // a game address.
        TestSupport.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null || ShadowToast.getLatestToast() != null);
        System.out.println("=== screen ===");
        System.out.println("game address loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        for (String bridge : new String[]{"PrtScFun", "QQPay", "AndroidUtils", "Contact", "DownloadGame"}) {
            System.out.println("bridge " + bridge + ": " + (shadowOf(webView).getJavascriptInterface(bridge) != null ? "registered" : "-"));
        }
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Only ids whose top byte is 0x7f, the app package's own resources, are looked up by name.
        // Generated or framework ids print blank.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + (view.getVisibility() == View.VISIBLE ? " shown" : " hidden") + text);
        // A WebView is a ViewGroup, but its children are not walked.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
