/*
 * Lets a long press save a web image. The hit-test target must be an image, or an image inside a
 * link, with an http or https address. A new thread then downloads it into Constants.FILE_PATH
 * with UpdateService.download, broadcasts a media scan for the new file and shows a toast. Every
 * other press returns false, leaving the event to the WebView's default handling.
 */
package rendavik.cs.com.rendavik.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.app.UpdateService;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 长按网页图片保存到本地
 */
public class ImageDowload implements View.OnLongClickListener {
    private static final String TAG = "-----ImageDowload-----";

    private Activity mActivity;
    private WebView mWebView;

    public ImageDowload(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = mWebView.getHitTestResult();
        if (result == null) {
            return false;
        }
        int type = result.getType();
        // Presses on text, plain links or empty space return false, so the event is not consumed.
        if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        final String imgUrl = result.getExtra();
        if (TextUtils.isEmpty(imgUrl)
                || !(imgUrl.toLowerCase().startsWith("http://") || imgUrl.toLowerCase().startsWith("https://"))) {
            LogUtil.getInstance(TAG).e("不支持保存的图片地址：" + imgUrl);
            return false;
        }
        LogUtil.getInstance(TAG).e("保存图片：" + imgUrl);
        // The download runs off the UI thread, and true is returned at once so the press counts as
        // handled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveImage(imgUrl);
            }
        }).start();
        return true;
    }

    /**
     * 下载图片并通知图库更新
     */
    private void saveImage(String imgUrl) {
        File dir = new File(Constants.FILE_PATH);
        dir.mkdirs();
        File file = new File(dir, getFileName(imgUrl));
        try {
            UpdateService.download(imgUrl, file);
            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            mActivity.sendBroadcast(intent);
            LogUtil.getInstance(TAG).e("图片已保存至" + file.getAbsolutePath());
            showToast("图片已保存至" + file.getAbsolutePath());
        } catch (IOException e) {
            LogUtil.getInstance(TAG).e("保存图片出错：" + e.toString());
            // Removes a partly written or empty file before the failure toast is shown.
            file.delete();
            showToast("图片保存失败");
        }
    }

    /**
     * 取url最后一段作为文件名，取不到时用时间戳命名
     */
    private static String getFileName(String imgUrl) {
        // Examples: ".../a b.png?x=1" has the segment "a b.png" and becomes "a_b.png"; ".../photo"
        // becomes "photo.jpg"; a url with no path gets a timestamp name.
        String name = Uri.parse(imgUrl).getLastPathSegment();
        if (name != null) {
            //去掉路径分隔符等非法字符
            name = name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
        }
        // A name starting with "." would be a hidden file, so it gets the timestamp name "IMG_"
        // plus yyyyMMddHHmmss plus ".jpg" as well.
        if (TextUtils.isEmpty(name) || name.startsWith(".")) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            name = "IMG_" + formatter.format(new Date(System.currentTimeMillis())) + ".jpg";
        } else if (!name.contains(".")) {
            name = name + ".jpg";
        }
        return name;
    }

    private void showToast(final String msg) {
        // saveImage runs on a worker thread, so the toast is posted to the activity's UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
