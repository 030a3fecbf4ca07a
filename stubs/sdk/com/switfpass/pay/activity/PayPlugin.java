// Stand-in for the SwiftPass payment SDK's PayPlugin (billing): opens no payment page and takes
// no payment; it logs the request and keeps the last one for tests to read.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.util.Log;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
    private static final String TAG = "PayPluginStandIn";

    private static volatile RequestMsg lastRequest;

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        lastRequest = msg;
        Log.d(TAG, "unifiedH5Pay from " + (activity == null ? "null" : activity.getClass().getName()) + ": " + msg);
    }

    /** For tests: the request handed to the last unifiedH5Pay call, or null if none since reset. */
    public static RequestMsg lastRequest() {
        return lastRequest;
    }

    /** For tests: forgets the last request. */
    public static void reset() {
        lastRequest = null;
    }
}
