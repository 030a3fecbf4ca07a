/*
 * Lets page JavaScript start a game download. getGameUrl derives a file name from the URL and
 * deletes any existing file with that name in the public Downloads directory. It then starts
 * UpdateService on a new thread, passing the URL and name as extras.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import rendavik.cs.com.rendavik.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class CSDownloadGame {

  private Activity activity;
  private static final String TAG = "-----CSDownloadGame-----";
  public CSDownloadGame(Activity activity) {
    this.activity = activity;
  }

  /**
   * Holds the name chosen by the latest getGameUrl call; the Runnable reads this field at the time
   * it runs.
   */
  String apkName;

  @JavascriptInterface
  public void getGameUrl(final String url) {
    LogUtil.getInstance(TAG).e("downUrl:" + url);
    if (!TextUtils.isEmpty(url)) {
      try {
        if (url.contains("php")) {
          apkName = randomApkName();
          String[] parts = url.split("&");
          for (String part : parts) {
            if (part.contains("url")) {
              apkName = part.split("/")[part.split("/").length - 1];
            }
          }
        } else {
          apkName = url.split("/")[url.split("/").length - 1];
        }

      } catch (Exception e) {
        LogUtil.getInstance(TAG).e("游戏下载出错");
        apkName = randomApkName();
      }
      String apk = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
              .getAbsolutePath();
      File file = new File(apk, apkName);
      // A name such as ../x.apk resolves outside Downloads, so its canonical parent differs from
      // the directory and a random name replaces it.
      if (!isDirectChild(new File(apk), file)) {
        LogUtil.getInstance(TAG).e("游戏下载出错");
        apkName = randomApkName();
        file = new File(apk, apkName);
      }
      if (file.exists()) {
        file.delete();
        LogUtil.getInstance(TAG).e("存在文件");
      } else {
        LogUtil.getInstance(TAG).e("不存在文件");
      }
      Toast.makeText(activity, "正在下载", Toast.LENGTH_LONG).show();
      //开启线程,开启更新服务
      new Thread(new Runnable() {
        @Override
        public void run() {
          Intent service = new Intent(activity, UpdateService.class);
          service.putExtra("url", url);
          service.putExtra("apkName", apkName);
          activity.startService(service);
        }
      }).start();

    }
  }

  /**
   * 取不到安装包名时用的随机名
   */
  private static String randomApkName() {
    // Puts a number from 0 to 99 in front of a fixed suffix.
    return new Random().nextInt(100) + "qiyouworld.apk";
  }

  private static boolean isDirectChild(File dir, File file) {
    try {
      File parent = file.getCanonicalFile().getParentFile();
      // An IOException while resolving canonical paths counts as not a direct child, so the caller
      // falls back to the random name.
      return parent != null && parent.equals(dir.getCanonicalFile());
    } catch (IOException e) {
      return false;
    }
  }
}
