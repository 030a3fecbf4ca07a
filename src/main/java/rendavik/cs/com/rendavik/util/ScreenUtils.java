/*
 * Builds an off-screen view from the cs_screenshot layout showing an account, password and app
 * name, renders it to a bitmap and writes it as a timestamp-named PNG twice: once under external
 * storage (or the app files directory) and once under DCIM/Camera. After the second write it
 * broadcasts a media-scan intent so the image appears in the gallery.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import rendavik.cs.com.rendavik.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenUtils
{
    private static final String TAG = "-----ScreenUtils-----";

    /**
     * The inflated view is never attached to a window, so it must be measured (bounded by screen
     * size with AT_MOST) and laid out before getDrawingCache can produce a bitmap of the right
     * size.
     */
    public static void screenShot(Activity activity,String account,String password)
    {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int newWidth = dm.widthPixels;//屏幕宽度px
        int newHeight = dm.heightPixels;//屏幕高度px
        View view = activity.getLayoutInflater().inflate(R.layout.cs_screenshot, null);
        initView(view,activity,account,password);
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        try
        {
            Bitmap bitmap = view.getDrawingCache();
            String filePath = getSDCardPath(activity);
            String fileName = getFileName()+".png";
            filePath = filePath + "/"+fileName;
            // A failure of this first write is only logged; the gallery copy below is still
            // attempted with the same bitmap.
            try (FileOutputStream out = new FileOutputStream(filePath))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            catch (IOException e)
            {
                LogUtil.getInstance(TAG).e("保存出错："+e.toString());
            }
            // An empty path places the file directly in DCIM/Camera.
            saveForCamera(activity,bitmap, fileName, "");
        }
        catch (Exception e)
        {
            LogUtil.getInstance(TAG).e("保存出错："+e.toString());
        }
    }

    /**
     * Uses the external storage root when media is mounted; otherwise it falls back to the app's
     * private files directory.
     */
    private static String getSDCardPath(Context mContext) {
        File sdcardDir = null;

        // if there is a sdcard, return sdcard's path
        // if not, return this file directory
        boolean sdcardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            sdcardDir = Environment.getExternalStorageDirectory();
        }

        if (sdcardDir == null || sdcardDir.equals("")) {
            sdcardDir = mContext.getFilesDir();
        }

        return sdcardDir.toString();
    }

    private static String getFileName() {
        return getTimeStamp();
    }

    /**
     * Fourteen digits at one-second resolution, so two screenshots in the same second get the same
     * name and the later write replaces the earlier file.
     */
    private static String getTimeStamp()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * Fills the three TextViews; the message is HTML so that Html.fromHtml renders the app name in
     * yellow between the two plain parts.
     */
    private static void initView(View view,Activity activity,String user,String pass)
    {
        String appname = getApplicationName(activity);
        TextView account = view.findViewById(R.id.tv_account);
        TextView password = view.findViewById(R.id.tv_password);
        TextView gamemsg = view.findViewById(R.id.tv_gamemsg);
        account.setText(user);
        password.setText(pass);
        String msg = "<font size=\"5\">此图为您在</font><font size=\"5\" color=\"yellow\">" + appname + "</font><font size=\"5\">中创建的临时帐号密码，请妥善保管</font>";
        gamemsg.setText(Html.fromHtml(msg));
    }

    /**
     * 得到应用程序的名字
     */
    private static String getApplicationName(Activity context) {
        // Reads the label the package manager reports for this app's own package and casts it to
        // String.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    private static Bitmap zoomImg(Activity activity, Bitmap bm) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int newWidth = dm.widthPixels;//屏幕宽度px
        int newHeight = dm.heightPixels;//屏幕高度px
        LogUtil.getInstance(TAG).e("newWidth:"+newWidth+"   /newHeight:"+newHeight);
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

    }

    private static Bitmap getBitmap(File file)
    {
        Bitmap bitmap = null;
        try {
            FileInputStream in = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Rewritten on every saveForCamera call from the current external storage directory; they hold
     * no state between calls.
     */
    private static String SAVE_PIC_PATH ;// 保存到SD卡
    private static String SAVE_REAL_PATH;
    /**
     * Creates the target directory and file when missing and writes the bitmap as PNG. The
     * media-scan broadcast is sent only after the write succeeds, because an IOException returns
     * first.
     */
    private static void saveForCamera(Activity activity, Bitmap bitmap, String fileName, String path)
    {
        SAVE_PIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        SAVE_REAL_PATH = SAVE_PIC_PATH + "/DCIM/Camera/";
        File appDir = new File(SAVE_REAL_PATH+path);
        if (!appDir.exists())
        {
            appDir.mkdirs();
        }
        File file = new File(SAVE_REAL_PATH+path, fileName);
        if (!file.exists())
        {
            try
            {
                file.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        try (BufferedOutputStream bf = new BufferedOutputStream(new FileOutputStream(file)))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bf);
            bf.flush();
        } catch (IOException e)
        {
            e.printStackTrace();
            return;
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        activity.sendBroadcast(intent);
    }
}
