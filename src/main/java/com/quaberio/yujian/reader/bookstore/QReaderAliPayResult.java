/*
 * Splits the result text into key parts with a lookahead split, then cuts each part between its
 * first "={" and its last "}". Only resultStatus and result are kept; memo is dropped.
 */
package com.quaberio.yujian.reader.bookstore;

import android.text.TextUtils;

/**
 * Parses an Alipay result string of the form "resultStatus={9000};memo={...};result={...}".
 * Parts are split only at a ";" that starts the next of these three keys, so a value may itself
 * hold ";" and braces. Missing keys, or a null or empty string, give null.
 */
public class QReaderAliPayResult {
    private String resultStatus;
    private String result;

    public QReaderAliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // The lookahead keeps each key in the part that follows:
        // "resultStatus={9000};memo={a;b};result={x}" splits into three parts, and the ";" inside
        // memo stays where it is.
        for (String part : rawResult.split(";(?=(resultStatus|memo|result)=\\{)")) {
            int open = part.indexOf("={");
            int close = part.lastIndexOf("}");
            // Skips a part whose key before "={" is missing or empty, or that has no "}" after
            // "={".
            if (open <= 0 || close < open + 1) {
                continue;
            }
            String key = part.substring(0, open).trim();
            String value = part.substring(open + 2, close);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    /** e.g. "9000" paid, "8000" being confirmed, "6001" cancelled. */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
