/*
 * Holds the broadcast action string for messages sent toward the webview.
 */
package rendavik.cs.com.rendavik.common;

/**
 * 广播类
 */

public class Broacast {
    public final static String  WEB_RESPONE = "www.h5sdk.example.web_respone";//向webview发送广播
}
