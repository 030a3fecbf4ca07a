package rendavik.cs.com.rendavik.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公告时间判断
 */
public class DateCompareUtil {
    private static final String TAG = "-----DateCompareUtil-----";

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 注册时间是否在活动时间内（含首尾）
     *
     * @param startTime 活动开始时间
     * @param endTime 活动结束时间
     * @param registerTime 注册时间
     * @return 在活动时间内返回true，时间无法解析时返回false
     */
    public static boolean isShowBulletin(String startTime, String endTime, String registerTime) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setLenient(false);
        try {
            Date start = parse(format, startTime);
            Date end = parse(format, endTime);
            Date register = parse(format, registerTime);
            return !register.before(start) && !register.after(end);
        } catch (ParseException e) {
            LogUtil.getInstance(TAG).e("时间解析出错：" + e.toString());
            return false;
        }
    }

    private static Date parse(SimpleDateFormat format, String time) throws ParseException {
        if (time == null) {
            throw new ParseException("time is null", 0);
        }
        String text = time.trim();
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        // 整串都须符合格式，多余字符视为无法解析
        if (date == null || position.getIndex() != text.length()) {
            throw new ParseException("Unparseable date: " + time, position.getErrorIndex());
        }
        return date;
    }
}
