/*
 * Holds the SDK's shared endpoint URLs, channel settings and payment-type ids as static fields,
 * most of them built by appending paths to SDKURL.
 */
package rendavik.cs.com.rendavik.common;

import android.os.Environment;

/**
 * 用来存放一些常量
 */
public class Constants {
    /**
     * Read from the system property h5sdk.url when the class loads, falling back to the default;
     * every URL below is concatenated once at that moment, so reassigning SDKURL later does not
     * change them.
     */
    public static String SDKURL=System.getProperty("h5sdk.url", "https://wvw.h5sdk.example");
    
    private static String H5SDKURL = SDKURL+"/h5/";
    
    public static boolean ISH5PAGESDK = true;
    //退出游戏
    public static String URL_PAGE_EXIT_GAME = SDKURL+"/api/sdk.php?";
    //参数部分
    public static String CHANNID = "";

    /**
     * These start empty or zero and are not final, so they can be reassigned at runtime.
     */
    public static String SERVICE_URL = "";
    public static int LOGIN_TYPE = 0;
    //支付宝支付
    public static String ALIPAYURL = H5SDKURL + "pay.php";
    //测试支付
    public static String TESTPAYURL = "http://test.h5pay.example/h5/pay.php";
    //提交log
    public static String URL_COMMIT_LOG = H5SDKURL + "form/submit.php?";
    //获取游戏地址
    public static String URL_GET_GAMEURL = H5SDKURL + "api/sdk.php?";
    //激活接口
    public static String URL_ACTIVE = H5SDKURL + "api/tj.php?";
    //公告
    public static String BULLETIN = SDKURL + "/api/sdk.php";
    //QQ群
    public final static String QQ_GROUP = SDKURL+"/api/qq_group.php";
    //请求兑换码
    public final static String REQUEST_GIT_CODE = SDKURL + "/api/sdk.php?";
    //获取兑换码
    public final static String GET_GIT_CODE = SDKURL + "/getcard_content_data.php?";
    //支付方式id
    public static String H5PAGE_WXID = "85";
    public static String H5PAGE_ALIPAYID = "67";
    public static String GAMEPAGE_WXID = "176";
    public static String GAMEPAGE_ALIPAYID = "30";
    //文件路径
    public final static String FILE_PATH= Environment.getExternalStorageDirectory().getAbsolutePath();

}
