/*
 * Converts dp values to pixels and reads the system status bar height from the framework's
 * resources.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DensityUtil {

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values: 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28.0, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取状态栏高度（px），获取不到时返回0
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimen "status_bar_height". An id of 0 means it wasn't found, and
        // 0 is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
