/*
 * Reads and writes Integer, Boolean and String values in one private preferences file. The typed
 * call is chosen from the runtime class of the value being saved, or of the default when reading.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取工具类
 */
public class SharedPreferenceUtil {
    private static final String TAG = "-----SharedPreferenceUtil-----";

    /**
     * 保存的文件名
     */
    private static final String FILE_NAME = "cs_h5game_share_data";

    /**
     * 保存数据，支持Integer、Boolean、String
     */
    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // A value of any other type, or null, matches no branch, so apply() commits an empty edit
        // and nothing is stored.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        // apply() updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * 读取数据，返回值类型与默认值类型一致；没有保存过或类型不符时返回默认值
     */
    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSharedPreferences(context);
        // A missing key returns the default object itself, without any typed read.
        if (!sp.contains(key)) {
            return defaultValue;
        }
        try {
            if (defaultValue instanceof Integer) {
                // The type is taken from the default. A key saved as Boolean but read with an
                // Integer default throws ClassCastException, which is caught below, and the
                // default is returned.
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof String) {
                return sp.getString(key, (String) defaultValue);
            }
        } catch (ClassCastException e) {
            LogUtil.getInstance(TAG).e(key + "保存的类型与默认值不符：" + e.toString());
        }
        // Also reached when the default is null or of another type: a Long default, for example,
        // always comes back unchanged even if a value is stored.
        return defaultValue;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
