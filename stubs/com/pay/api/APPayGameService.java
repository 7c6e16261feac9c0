/*
 * Stand-in for Tencent Midas (billing), which no registry serves: not the SDK, only the members that
 * this project calls, written from those callers. It takes no payment: every purchase answers unpaid.
 */
package com.pay.api;

import com.pay.http.IAPHttpAnsObserver;
import com.pay.network.modle.APMpAns;
import com.pay.tool.APProductItem;

import java.util.ArrayList;

public class APPayGameService {
    /** The result code of an answer to a call without a login token. */
    private static final int RESULT_NEED_LOGIN = 1;
    /** The result code of a purchase that was not paid. */
    private static final int RESULT_NOT_PAID = 2;

    private static IAPPayGameServiceCallBack sDelegate;

    public static void SetDelegate(IAPPayGameServiceCallBack delegate) {
        sDelegate = delegate;
    }

    /**
     * Without a login token asks for a new login; else answers that nothing was paid.
     */
    public static void LaunchSaveGoodsViewWithoutToken(String openId, String openKey, String sessionId,
            String sessionType, String zoneId, String pf, String pfKey, String productId, String saveValue,
            boolean isCanChange, String resId) {
        if (openKey == null || openKey.length() == 0) {
            sDelegate.PayGameNeedLogin();
            return;
        }
        APPayResponseInfo info = new APPayResponseInfo();
        info.resultCode = RESULT_NOT_PAID;
        info.resultMsg = "not paid";
        info.realSaveNum = 0;
        sDelegate.PayGameServiceCallBack(info);
    }

    /**
     * Without a login token answers an error; else the product list, which is empty here.
     */
    public static void LaunchMp(String openId, String openKey, String sessionId, String sessionType,
            String zoneId, String pf, String pfKey, IAPHttpAnsObserver observer) {
        if (openKey == null || openKey.length() == 0) {
            observer.onError(new APMpAns(RESULT_NEED_LOGIN, new ArrayList<APProductItem>()));
        } else {
            observer.onFinish(new APMpAns(0, new ArrayList<APProductItem>()));
        }
    }
}
