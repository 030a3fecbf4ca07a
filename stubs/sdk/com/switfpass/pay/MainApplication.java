// Stand-in for the SwiftPass payment SDK's MainApplication: only the trade-type constant the app reads.
package com.switfpass.pay;

public final class MainApplication {
    /** Trade type of a WeChat H5 (wap) payment. */
    public static final String PAY_WX_WAP = "pay.weixin.wappay";

    private MainApplication() {
    }
}
