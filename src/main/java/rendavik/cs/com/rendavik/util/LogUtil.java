/*
 * Keeps one logger per tag in a shared map. Each logger writes error and debug lines to Android's
 * Log under its tag while the DEBUG switch is on.
 */
package rendavik.cs.com.rendavik.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志工具类，按tag复用实例
 */
public class LogUtil {
    /**
     * 日志开关，上线时可关闭
     */
    private static final boolean DEBUG = true;

    /**
     * Shared by all threads; getInstance synchronizes on this map, so two threads asking for the
     * same tag get the same logger.
     */
    private static final Map<String, LogUtil> loggers = new HashMap<String, LogUtil>();

    private final String tag;

    private LogUtil(String tag) {
        this.tag = tag;
    }

    public static LogUtil getInstance(String tag) {
        // A null tag is replaced with "LogUtil", so neither the map key nor the log tag is ever
        // null.
        String key = tag == null ? "LogUtil" : tag;
        synchronized (loggers) {
            LogUtil logUtil = loggers.get(key);
            if (logUtil == null) {
                logUtil = new LogUtil(key);
                loggers.put(key, logUtil);
            }
            return logUtil;
        }
    }

    /**
     * 错误日志
     */
    public void e(String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into the text "null" rather than passing null to
            // Log.
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * 调试日志
     */
    public void d(String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
