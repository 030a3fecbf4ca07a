/*
 * Shows a short toast built from the app's own toast layout. The work is posted to the activity's
 * UI thread, so callers on any thread can use it.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.R;

/**
 * 通用工具类
 */
public class CommonUtil {

    /**
     * 显示自定义样式的Toast
     *
     * @param activity 当前页面
     * @param message 提示内容
     */
    public static void showMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The layout is inflated with no parent because the Toast holds the view itself.
                // The message goes into the layout's "message" TextView.
                View view = activity.getLayoutInflater().inflate(R.layout.toast, null);
                TextView tvMessage = view.findViewById(R.id.message);
                tvMessage.setText(message);
                // The Toast is built on the application context; the activity only supplies the
                // layout inflater.
                Toast toast = new Toast(activity.getApplicationContext());
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
