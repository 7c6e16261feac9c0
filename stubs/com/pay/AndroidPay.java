/*
 * Stand-in for Tencent Midas (billing), which no registry serves: not the SDK, only the members that
 * this project calls, written from those callers. It takes no payment: every purchase answers unpaid.
 */
package com.pay;

import android.app.Activity;

/**
 * Keeps the payment settings.
 */
public class AndroidPay {
    private static Activity sActivity;
    private static String sOfferId;
    private static String sEnv;
    private static boolean sLogEnable;

    public static void Initialize(Activity activity) {
        sActivity = activity;
    }

    public static void setOfferId(String offerId) {
        sOfferId = offerId;
    }

    public static void setEnv(String env) {
        sEnv = env;
    }

    public static void setLogEnable(boolean logEnable) {
        sLogEnable = logEnable;
    }
}
