/*
 * Downloads the file named by the "url" extra into the public Downloads directory on a worker
 * thread. It then opens the package installer on the file, or shows a toast if the download
 * failed. Each start command gets its own thread and stops only its own startId. The static
 * download(String, File) is public and is also used by ImageDowload to save images.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import rendavik.cs.com.rendavik.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 游戏下载服务：下载apk到Download目录后打开安装
 */
public class UpdateService extends Service {
    private static final String TAG = "-----UpdateService-----";

    /**
     * Milliseconds, used for both the connect timeout and the read timeout (30 s each).
     */
    private static final int TIME_OUT = 30 * 1000;

    /**
     * Tied to the main looper so that showToast can post to it from the download thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("url");
        final String apkName = intent.getStringExtra("apkName");
        LogUtil.getInstance(TAG).e("开始下载：" + url);
        // A missing or empty url ends this start request at once, and no thread is started.
        if (TextUtils.isEmpty(url)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Network I/O can't run on the main thread, so the download and the install step run on a
        // new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = download(url, apkName);
                if (file != null) {
                    install(file);
                } else {
                    showToast("下载失败");
                }
                // stopSelf(startId) only stops the service if this was the latest start request,
                // so a newer download that is still running keeps the service alive.
                stopSelf(startId);
            }
        }).start();
        // NOT_STICKY means that if the process is killed, the system does not restart the service
        // to repeat the download.
        return START_NOT_STICKY;
    }

    /**
     * 下载apk
     *
     * @return 下载好的文件，失败时返回null
     */
    private File download(String url, String apkName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File file = new File(dir, TextUtils.isEmpty(apkName) ? Uri.parse(url).getLastPathSegment() : apkName);
        try {
            download(url, file);
            LogUtil.getInstance(TAG).e("下载完成：" + file.getAbsolutePath());
            return file;
        } catch (IOException e) {
            LogUtil.getInstance(TAG).e("下载出错：" + e.toString());
            // Deleting on failure removes a partly written file, so the Downloads directory
            // doesn't keep a truncated package.
            file.delete();
            return null;
        }
    }

    /**
     * 把url的内容下载到文件
     */
    public static void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        try {
            // Any status other than 200 counts as failure and becomes an IOException that carries
            // the code; callers log it and delete the target file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("responseCode=" + conn.getResponseCode());
            }
            // try-with-resources closes both streams before the finally block disconnects. An
            // existing file with the same name is overwritten.
            try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[8 * 1024];
                int len;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream. Each write
                // uses only len bytes, so a short last chunk adds no stale data.
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 打开安装界面
     */
    private void install(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The Android package MIME type makes the system open its installer.
            // FLAG_ACTIVITY_NEW_TASK is needed because a Service has no task of its own to start
            // an activity in.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("打开安装失败：" + e.toString());
            // If the installer can't be opened, the download is kept and the toast tells the user
            // where it is.
            showToast("安装包已保存至" + file.getAbsolutePath());
        }
    }

    private void showToast(final String msg) {
        // Toasts have to be created on a looper thread, so posting to mainHandler lets the worker
        // thread call this method.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
