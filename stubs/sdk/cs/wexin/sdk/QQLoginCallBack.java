// Stand-in for the sign-in SDK's QQLoginCallBack: the answer to a QQ sign-in.
package cs.wexin.sdk;

public interface QQLoginCallBack {
    void onResponse(QQInfo qqInfo);

    void onCancel();
}
