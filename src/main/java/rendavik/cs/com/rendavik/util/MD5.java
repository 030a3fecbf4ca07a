/*
 * Turns a string into the lowercase hex form of its MD5 digest, or returns "" if hashing fails.
 */
package rendavik.cs.com.rendavik.util;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MD5 {
    private static final String TAG = "-----MD5-----";

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 获取字符串的MD5值
     *
     * @param content 原文（按UTF-8编码）
     * @return 32位小写十六进制字符串，出错时返回空字符串
     */
    public static String getMD5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The encoding is fixed to UTF-8, so the same text gives the same digest on every
            // device. A null content throws, and the method returns "".
            byte[] bytes = digest.digest(content.getBytes("UTF-8"));
            char[] hex = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // Each byte becomes two characters, high nibble first. The 0x0f mask drops the
                // sign bits, so byte -1 (0xff) gives "ff". A 16-byte digest gives 32 characters.
                hex[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
            }
            return new String(hex);
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("MD5加密出错：" + e.toString());
            return "";
        }
    }
}
