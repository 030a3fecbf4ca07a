/*
 * Connects a page's file input to the system picker. onShowFileChooser keeps the page's callback
 * and starts a chooser for one image under REQUEST_CODE_PICK_IMAGE. uploadImgFromSysPhotos, fed
 * the activity result, answers that callback and clears it. At most one callback is pending at a
 * time; mFilePathCallback holds it between the two calls.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页上传图片：打开系统相册选择图片并回传给网页
 */
public class WebViewUpload extends WebChromeClient {
    private static final String TAG = "-----WebViewUpload-----";

    /**
     * 选择图片的请求码，MainActivity.onActivityResult中据此回传
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 10001;

    private Activity mActivity;

    /**
     * 网页等待结果的回调
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public WebViewUpload(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        //上一次的选择还没有返回，先结束它
        if (mFilePathCallback != null) {
            // The earlier callback gets null, the same answer a cancel gives, before it is
            // replaced.
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            mActivity.startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            LogUtil.getInstance(TAG).e("打开相册失败：" + e.toString());
            // Returning false tells the WebView the callback will not be called, so the field is
            // cleared as well and a later result has nothing to answer.
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * 把相册选择的结果回传给网页
     *
     * @param resultCode onActivityResult的结果码
     * @param data 返回的数据
     */
    public void uploadImgFromSysPhotos(int resultCode, Intent data) {
        if (mFilePathCallback == null) {
            return;
        }
        // Only data.getData() is read. The page gets an array of one Uri on RESULT_OK, and null
        // for a cancel, a missing intent or a result without data.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            results = new Uri[]{data.getData()};
            LogUtil.getInstance(TAG).e("选择图片：" + data.getData());
        } else {
            LogUtil.getInstance(TAG).e("取消选择图片");
        }
        mFilePathCallback.onReceiveValue(results);
        // Clearing after answering makes a repeated result a no-op, because the early return above
        // catches it.
        mFilePathCallback = null;
    }
}
