package rendavik.cs.com.rendavik.common.http;

/**
 * 网络请求回调
 */
public interface CSMasterHttpCallBack {

    /**
     * 请求返回
     *
     * @param response 返回内容
     */
    void onResponse(String response);

    /**
     * 请求失败或被取消
     */
    void onCancel();
}
