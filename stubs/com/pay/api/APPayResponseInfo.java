/*
 * Stand-in for Tencent Midas (billing), which no registry serves: not the SDK, only the members that
 * this project calls, written from those callers. It takes no payment: every purchase answers unpaid.
 */
package com.pay.api;

/**
 * The answer to a purchase. resultCode 0 is a payment made; realSaveNum is what was bought.
 */
public class APPayResponseInfo {
    public int resultCode;
    public String resultMsg;
    public int realSaveNum;
}
