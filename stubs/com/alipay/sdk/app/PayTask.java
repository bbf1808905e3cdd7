/*
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt). pay answers unpaid,
 * status 6001 (cancelled), unless a test has called setPaidForTest(true), when it answers 9000
 * with the order as the result. The answer has the form resultStatus={..};memo={..};result={..}.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean paid;

    /** For tests only: makes every later pay answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    /**
     * The activity is ignored here; the Alipay SDK's PayTask shows its payment screen over it.
     */
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={cancelled};result={}";
    }
}
