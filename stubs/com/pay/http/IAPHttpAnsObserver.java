/*
 * Stand-in for Tencent Midas (billing), which no registry serves: not the SDK, only the members that
 * this project calls, written from those callers. It takes no payment: every purchase answers unpaid.
 */
package com.pay.http;

public interface IAPHttpAnsObserver {
    void onFinish(APBaseHttpAns ans);

    void onError(APBaseHttpAns ans);

    void onStop(APBaseHttpAns ans);
}
