// Stand-in for the SwiftPass payment SDK's GetPrepayIdResult: reads the error code and message
// from the payment gateway's XML reply.
package com.switfpass.pay.service;

import com.switfpass.pay.utils.XmlUtils;

import java.util.Map;

public class GetPrepayIdResult {
    /** err_msg of the reply, else its message; null before parseFrom. */
    public String errMsg;
    /** err_code of the reply, else its status; null before parseFrom. */
    public String errCode;

    /** Fills errCode and errMsg from the reply; if the reply is not XML, errMsg says why. */
    public void parseFrom(String content) {
        Map<String, String> reply;
        try {
            reply = XmlUtils.parse(content);
        } catch (Exception e) {
            errCode = null;
            errMsg = e.getMessage();
            return;
        }
        errCode = reply.containsKey("err_code") ? reply.get("err_code") : reply.get("status");
        errMsg = reply.containsKey("err_msg") ? reply.get("err_msg") : reply.get("message");
    }
}
