// Stand-in for the Toutiao analytics SDK's TeaAgent: sends nothing; it logs each call and records
// it in CALLS so tests can see which calls reached the SDK.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeaAgent {
    private static final String TAG = "TeaAgentStandIn";

    /**
     * For tests: every call received by TeaAgent and EventUtils, oldest first, e.g.
     * "init aid=123 appName=x channel=y", "setDebug false", "onResume", "onPause",
     * "setLogin mobile true", "setRegister mobile true", "setPurchase true 600".
     * Tests may clear it.
     */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static void init(TeaConfig config) {
        record("init aid=" + config.getAid() + " appName=" + config.getAppName() + " channel=" + config.getChannel());
    }

    public static void setDebug(boolean debug) {
        record("setDebug " + debug);
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    /** Logs the call and adds it to CALLS; EventUtils records through here too. */
    public static void record(String call) {
        Log.d(TAG, call);
        CALLS.add(call);
    }
}
