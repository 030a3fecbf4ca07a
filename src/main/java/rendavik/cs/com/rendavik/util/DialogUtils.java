/*
 * Builds, shows and returns a loading dialog with a message and an animated image, and dismisses a
 * dialog only if it is showing. Callers keep the returned Dialog and later pass it to dismiss. The
 * listener given to showProgress runs on every dismissal, including one caused by the back key.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import rendavik.cs.com.rendavik.R;

/**
 * 加载框工具类
 */
public class DialogUtils {

    /**
     * 显示加载框
     *
     * @param context 上下文
     * @param msg 提示文字
     * @param listener 关闭监听
     * @return 加载框
     */
    public static Dialog showProgress(Context context, String msg, DialogInterface.OnDismissListener listener) {
        Dialog loadingDialog = new Dialog(context, R.style.cs_loading_dialog);
        loadingDialog.setContentView(R.layout.cs_loading_dialog);
        // The dialog's findViewById only finds views after setContentView, so the two lookups come
        // after it.
        ImageView imLoading = loadingDialog.findViewById(R.id.im_loding);
        TextView tipTextView = loadingDialog.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
        //旋转动画
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.cs_loading_animation);
        // The animation starts before show(), so it is already running when the dialog appears.
        imLoading.startAnimation(animation);

        // Touches outside the dialog don't dismiss it, so the loading state can't be tapped away.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnDismissListener(listener);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * 关闭加载框
     */
    public static void dismiss(Dialog dialog) {
        // A null dialog or one that is already hidden is skipped, so calling this twice, or with
        // nothing shown, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
