// Stand-in for the sign-in SDK's WXUserInfo: the access token and open id of a WeChat sign-in.
package cs.wexin.sdk;

public class WXUserInfo {
    private final String access_token;
    private final String openId;

    public WXUserInfo(String access_token, String openId) {
        this.access_token = access_token;
        this.openId = openId;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenId() {
        return openId;
    }
}
