package rendavik.cs.com.rendavik.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 长按网页图片保存到本地
 */
public class ImageDowload implements View.OnLongClickListener {
    private static final String TAG = "-----ImageDowload-----";

    private static final int TIME_OUT = 20 * 1000;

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
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        File file = null;
        try {
            File dir = new File(Constants.FILE_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, getFileName(imgUrl));

            conn = (HttpURLConnection) new URL(imgUrl).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setInstanceFollowRedirects(true);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("responseCode=" + conn.getResponseCode());
            }
            is = conn.getInputStream();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();

            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            mActivity.sendBroadcast(intent);

            final String path = file.getAbsolutePath();
            LogUtil.getInstance(TAG).e("图片已保存至" + path);
            showToast("图片已保存至" + path);
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("保存图片出错：" + e.toString());
            if (file != null && file.exists()) {
                file.delete();
            }
            showToast("图片保存失败");
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                LogUtil.getInstance(TAG).e("关闭流出错：" + e.toString());
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 取url最后一段作为文件名，取不到时用时间戳命名
     */
    private static String getFileName(String imgUrl) {
        String name = Uri.parse(imgUrl).getLastPathSegment();
        if (name != null) {
            //去掉路径分隔符等非法字符
            name = name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
        }
        if (TextUtils.isEmpty(name) || name.startsWith(".")) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            name = "IMG_" + formatter.format(new Date(System.currentTimeMillis())) + ".jpg";
        } else if (!name.contains(".")) {
            name = name + ".jpg";
        }
        return name;
    }

    private void showToast(final String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
