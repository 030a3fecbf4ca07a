// Stand-in for the Alipay SDK's PayTask (billing): takes no payment and contacts no network.
// By default every payV2 call answers "unpaid" (resultStatus 6001, user cancelled); only a
// test's own call to setNextResult can make the next call answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String TAG = "PayTaskStandIn";

    private static final String UNPAID_STATUS = "6001";
    private static final String UNPAID_MEMO = "user cancelled";

    private static String nextStatus;
    private static String nextResult;
    private static String nextMemo;
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
        Log.d(TAG, "new PayTask for " + (activity == null ? "null" : activity.getClass().getName()));
    }

    /**
     * Returns a map with keys resultStatus, result and memo: the answer set by setNextResult if a
     * test set one (used once), else the unpaid answer.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = new HashMap<>();
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            if (nextStatus != null) {
                answer.put("resultStatus", nextStatus);
                answer.put("result", nextResult);
                answer.put("memo", nextMemo);
            } else {
                answer.put("resultStatus", UNPAID_STATUS);
                answer.put("result", "");
                answer.put("memo", UNPAID_MEMO);
            }
            nextStatus = null;
            nextResult = null;
            nextMemo = null;
        }
        Log.d(TAG, "payV2 orderInfo=" + orderInfo + " isShowPayLoading=" + isShowPayLoading + " -> " + answer);
        return answer;
    }

    /** For tests only: the answer the next payV2 call returns; later calls answer unpaid again. */
    public static synchronized void setNextResult(String resultStatus, String result, String memo) {
        nextStatus = resultStatus;
        nextResult = result;
        nextMemo = memo;
    }

    /** For tests: the order string handed to the last payV2 call, or null if none since reset. */
    public static synchronized String lastOrderInfo() {
        return lastOrderInfo;
    }

    /** For tests: forgets the last order string and any answer set with setNextResult. */
    public static synchronized void reset() {
        lastOrderInfo = null;
        nextStatus = null;
        nextResult = null;
        nextMemo = null;
    }
}
