/*
 * Tells whether a registration time falls inside a start-to-end window. All three strings are
 * parsed with the pattern yyyy-MM-dd HH:mm:ss.
 */
package rendavik.cs.com.rendavik.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公告时间判断
 */
public class DateCompareUtil {
    private static final String TAG = "-----DateCompareUtil-----";

    /**
     * 注册时间是否在活动时间内（含首尾）
     *
     * @param startTime 活动开始时间
     * @param endTime 活动结束时间
     * @param registerTime 注册时间
     * @return 在活动时间内返回true，时间无法解析时返回false
     */
    public static boolean isShowBulletin(String startTime, String endTime, String registerTime) {
        // A new formatter is made on every call, because a SimpleDateFormat instance can't be
        // shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date register = format.parse(registerTime);
            // Both ends count as inside: a registration time equal to the start or the end returns
            // true. A null or malformed string throws and falls into the catch, which returns
            // false.
            return !register.before(format.parse(startTime)) && !register.after(format.parse(endTime));
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("时间解析出错：" + e.toString());
            return false;
        }
    }
}
