// Stand-in for the sign-in SDK's QQInfo: the access token of a QQ sign-in.
package cs.wexin.sdk;

public class QQInfo {
    private final String access_token;

    public QQInfo(String access_token) {
        this.access_token = access_token;
    }

    public String getAccess_token() {
        return access_token;
    }
}
