/*
 * Splits a raw payment result on ';' and takes the text inside each key's braces.
 */
package com.dallevan.dc.beans;

/**
 * 支付宝支付结果，解析 "resultStatus={..};result={..};memo={..}" 形式的字符串。
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String item : rawResult.split(";")) {
            // resultStatus is tested before result because it also starts with "result"; in the
            // other order its value would land in result.
            if (item.startsWith("resultStatus")) {
                resultStatus = getValue(item, "resultStatus");
            } else if (item.startsWith("result")) {
                result = getValue(item, "result");
            } else if (item.startsWith("memo")) {
                memo = getValue(item, "memo");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes everything from after "key={" up to the last '}', so "memo={ab}" gives "ab"; a
        // value containing ';' has already been split apart before this runs.
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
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
}
