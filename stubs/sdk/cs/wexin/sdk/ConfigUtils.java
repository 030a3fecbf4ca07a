// Stand-in for the sign-in SDK's ConfigUtils: reads the QQ and WeChat app ids from the app's
// assets file h5game.properties (keys qq_appId and wx_appId).
package cs.wexin.sdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigUtils {
    private static final String TAG = "ConfigUtilsStandIn";

    /** A missing file or key gives "" for that id. */
    public static ProConfig loadProConfig(Context context) {
        Properties pro = new Properties();
        try (InputStream is = context.getAssets().open("h5game.properties")) {
            pro.load(is);
        } catch (IOException e) {
            Log.w(TAG, "cannot read h5game.properties: " + e);
        }
        return new ProConfig(pro.getProperty("qq_appId", ""), pro.getProperty("wx_appId", ""));
    }
}
