// Stand-in for the SwiftPass payment SDK's Util.httpPost (the payment gateway): contacts no network.
// It keeps the last request body and answers a not-paid reply, unless a test's own call to
// setNextReply gave the reply for the next call.
package com.switfpass.pay.utils;

import android.util.Log;

import java.nio.charset.StandardCharsets;

public class Util {
    private static final String TAG = "SwiftPassGatewayStandIn";

    private static final String NOT_PAID_REPLY =
            "<xml><status>400</status><message>stand-in gateway: no payment made</message></xml>";

    private static String nextReply;
    private static String lastEntity;

    /** Returns the reply as UTF-8 bytes; url is only logged. */
    public static byte[] httpPost(String url, String entity) {
        String reply;
        synchronized (Util.class) {
            lastEntity = entity;
            reply = nextReply != null ? nextReply : NOT_PAID_REPLY;
            nextReply = null;
        }
        Log.d(TAG, "httpPost url=" + url + " entity=" + entity + " -> " + reply);
        return reply.getBytes(StandardCharsets.UTF_8);
    }

    /** For tests only: the reply of the next httpPost call; later calls answer not-paid again. */
    public static synchronized void setNextReply(String xml) {
        nextReply = xml;
    }

    /** For tests: the body handed to the last httpPost call, or null if none since reset. */
    public static synchronized String lastEntity() {
        return lastEntity;
    }

    /** For tests: forgets the last body and any reply set with setNextReply. */
    public static synchronized void reset() {
        nextReply = null;
        lastEntity = null;
    }
}
