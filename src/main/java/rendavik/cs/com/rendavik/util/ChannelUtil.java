/*
 * Reads settings from the h5game.properties asset and the distribution channel from the installed
 * APK. loadConfig and loadGameConfig reopen the asset on each call and return an empty string when
 * it or the key is missing. getChannelId scans the APK's zip entries for a META-INF marker file
 * and returns the text after the first underscore in its name, or an empty string when no marker
 * exists.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道及本地配置读取
 *
 */
public class ChannelUtil {
    private static final String TAG = "-----ChannelUtil-----";





    /**
     * 读取本地properties的gameId
     * @param act
     * @return
     */
    public static String loadConfig(Context act) {
        Properties pro = new Properties();
        // try-with-resources closes the asset stream; a missing asset only logs, and the lookup
        // below returns its "" default.
        try (InputStream is = act.getAssets().open("h5game.properties")) {
            pro.load(is);
        } catch (IOException e) {
            LogUtil.getInstance(TAG).e("找不到配置文件");

        }
        return pro.getProperty("gameId","");
    }

    /**
     * 打包平台每个平台的渠道号
     * @param context
     * @return
     */
    public static String getChannelId(Context context)
    {
        String channelId = "";
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            // The APK at sourceDir is opened as a zip archive to read its entry names.
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // Stops at the first matching entry and keeps its full path as the raw channel
                // string.
                if (entryName.startsWith("META-INF/mtchannel")) {
                    channelId = entryName; //渠道号位于第一个下划线之后
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after both the break and an IOException, so the archive is always released.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String ret = "";
        if(channelId !=null){
            // Everything after the first underscore is kept: "META-INF/mtchannel_abc_1" gives
            // "abc_1". With no marker, channelId stays "", split gives one element, and "" is
            // returned.
            String[] strings = channelId.split("_");
            if(strings !=null && strings.length>=2){
                ret = channelId.substring(strings[0].length()+1);
                LogUtil.getInstance(TAG).e("渠道："+ret);
            }
        }
        return ret;
    }


    /**
     * 读取本地properties的game
     */
    public static String loadGameConfig(Context act) {
        Properties pro = new Properties();
        try (InputStream is = act.getAssets().open("h5game.properties")) {
            pro.load(is);
        } catch (IOException e) {
            LogUtil.getInstance(TAG).e("找不到配置文件");

        }
        // Same read as loadConfig, but returns the "game" key.
        return pro.getProperty("game","");
    }
}
