// Stand-in for the Toutiao analytics SDK's EventUtils: sends nothing; each event is logged and
// recorded in TeaAgent.CALLS.
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {

    public static void setLogin(String method, boolean isSuccess) {
        TeaAgent.record("setLogin " + method + " " + isSuccess);
    }

    public static void setRegister(String method, boolean isSuccess) {
        TeaAgent.record("setRegister " + method + " " + isSuccess);
    }

    /** Only the success flag and the amount are recorded: "setPurchase <isSuccess> <amount>". */
    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        TeaAgent.record("setPurchase " + isSuccess + " " + currencyAmount);
    }
}
