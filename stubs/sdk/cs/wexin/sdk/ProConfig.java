// Stand-in for the sign-in SDK's config object: the QQ and WeChat app ids ConfigUtils read.
package cs.wexin.sdk;

public class ProConfig {
    private final String qqAppId;
    private final String wxAppId;

    public ProConfig(String qqAppId, String wxAppId) {
        this.qqAppId = qqAppId;
        this.wxAppId = wxAppId;
    }

    public String getQQAppId() {
        return qqAppId;
    }

    public String getWXAppId() {
        return wxAppId;
    }
}
