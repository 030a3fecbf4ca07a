/*
 * Holds the "result" and "resultStatus" entries of a raw payment result map. They are read once in
 * the constructor and are only exposed through getters.
 */
package rendavik.cs.com.rendavik.beans;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {
    /**
     * 支付结果内容
     */
    private String result;
    /**
     * 支付状态码，9000为支付成功
     */
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        // A key that is missing leaves its field null, and a null map throws here.
        result = rawResult.get("result");
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
