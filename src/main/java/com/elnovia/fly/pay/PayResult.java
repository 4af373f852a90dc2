package com.elnovia.fly.pay;

/**
 * Alipay's pay result, parsed from the SDK's string {@code resultStatus={...};memo={...};result={...}}; the
 * status and the result are kept.
 */
public class PayResult {
    /** 9000 paid, 8000 being confirmed, anything else failed; "" when absent. */
    String resultStatus = "";
    private String result = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        int pos = 0;
        while (pos < rawResult.length()) {
            int open = rawResult.indexOf("={", pos);
            if (open < 0) {
                break;
            }
            String key = rawResult.substring(pos, open);
            // a value ends at the "}" followed by ";" or by the end of the string
            int close = rawResult.indexOf("};", open + 2);
            if (close < 0) {
                close = rawResult.lastIndexOf('}');
                if (close < open + 2) {
                    break;
                }
            }
            String value = rawResult.substring(open + 2, close);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            }
            pos = close + 2;
        }
    }

    public String getResult() {
        return result;
    }
}
