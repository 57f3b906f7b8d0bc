package com.mivivel.voice.business.payment;

import java.util.Map;

/**
 * The result map the Alipay SDK hands back from payV2: "resultStatus" ("9000" is paid), "result"
 * and "memo".
 */
public class PayResult {

    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /** Reads the three fields of the map; a null map leaves them null. */
    public void parseResult() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
