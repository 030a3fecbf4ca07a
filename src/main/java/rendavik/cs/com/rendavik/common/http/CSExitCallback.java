package rendavik.cs.com.rendavik.common.http;

/**
 * 退出游戏回调
 */
public interface CSExitCallback {

    /**
     * 确认退出
     */
    void onExit();
}
