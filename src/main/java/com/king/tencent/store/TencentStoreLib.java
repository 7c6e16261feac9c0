/*
 * Connects a native store object to Tencent's payment SDK. Purchase and RequestOnlineProductList
 * move to the UI thread, read the saved MSDK login record, choose QQ or WeChat session keys and a
 * token, and call the pay service. SDK results are wrapped as Runnables in a concurrent queue and
 * reach native code only when update() drains it, so the owner must call update() repeatedly.
 * Failures found before a request is sent call onProductRequestFailed(-1) directly instead, on
 * whichever thread found them.
 */
package com.king.tencent.store;

import com.king.core.GameLib;
import com.king.tencent.TencentLib;
import com.pay.AndroidPay;
import com.pay.api.APPayGameService;
import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayGameServiceCallBack;
import com.pay.http.APBaseHttpAns;
import com.pay.http.IAPHttpAnsObserver;
import com.pay.network.modle.APMpAns;
import com.pay.tool.APProductItem;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Its two interface callbacks only queue work; the SDK delegate is set to this object inside
 * Purchase, so those callbacks can reach it only after a Purchase call.
 */
public class TencentStoreLib implements IAPPayGameServiceCallBack {

    public static final String TAG = "TencentStoreLib";

    //
    // Native dispatchers
    //

    private native void onProductRequestFailed(int errorCode);
    /**
     * Receives the price already divided by 100, plus that value formatted to two decimals.
     */
    private native void onProductRequestResponseReceived(String strProductKey, float localizedPrice, String productName, String localizedPriceString);
    private native void onAllProductsReceived();

    private native void onPurchaseFinished(APPayResponseInfo payResponseInfo);
    private native void onNeedRelogin();

    //private constants
    private final String sessionIdQQ = "openid";
    private final String sessionTypeQQ = "kp_actoken";
    private final String sessionIdWeChat = "hy_gameid";
    private final String sessionTypeWeChat = "wc_actoken";
    /**
     * Sent unchanged as the zone in both purchase and product-list requests.
     */
    private final String zoneId = "1";

    private long mStoreAndroidObject;
    /**
     * Filled from SDK callback threads and emptied by update(); a concurrent queue lets add and
     * poll overlap without locks.
     */
    private Queue<Runnable> mMainThreadCallbacks;

    private String mSessionIdQQ;
    private String mSessionTypeQQ;
    private String mSessionIdWeChat;
    private String mSessionTypeWeChat;

    public TencentStoreLib(long storeAndroidObject,
            String offerId,
            String targetEnvironment,
            boolean shouldLog) {

        // Logs under a different tag than the rest of the class.
        GameLib.logInfo("FictionFactory", "TencentStoreLib.TencentStoreLib");

        mStoreAndroidObject = storeAndroidObject;
        mMainThreadCallbacks = new ConcurrentLinkedQueue<Runnable>();

        // Set offerId
        AndroidPay.Initialize(GameLib.mActivity);
        AndroidPay.setOfferId(offerId);

        // Set env
        AndroidPay.setEnv(targetEnvironment);

        // Set log
        AndroidPay.setLogEnable(shouldLog);
    }

    //
    // Purchase product
    //

    public void Purchase(final String productId, final String saveValue) {
        GameLib.logInfo(TAG, "TencentStoreLib.Purchase ");

        // When MSDK is not ready, the failure is reported at once on the caller's thread, not
        // through the queue.
        if (TencentLib.isMsdkInitialized()) {
            GameLib.mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // called from UI-thread.
                    APPayGameService.SetDelegate(TencentStoreLib.this);

                    // Check token
                    LoginRet loginRet = new LoginRet();
                    int platform;
                    try {
                        // Fills loginRet and returns the platform id used for the session id and
                        // type; on an exception the failure goes straight to native from the UI
                        // thread.
                        platform = WGPlatform.WGGetLoginRecord(loginRet);
                    } catch (Exception e) {
                        GameLib.logInfo(TAG, "Unable to get the login information (" + e.getMessage() + ")");
                        onProductRequestFailed(-1);
                        return;
                    }

                    APPayGameService.LaunchSaveGoodsViewWithoutToken(
                            loginRet.open_id,
                            GetPlatformToken(loginRet),
                            GetPlatformSessionId(platform),
                            GetPlatformSessionType(platform),
                            zoneId,
                            loginRet.pf,
                            loginRet.pf_key,
                            productId,
                            saveValue,
                            false,
                            "");

                    // The session id and type are recomputed here; both are pure lookups, so they
                    // match the values sent above.
                    GameLib.logInfo(TAG, "Purchase sent with openId:" + loginRet.open_id
                            + ", sessionId:" + GetPlatformSessionId(platform)
                            + ", sessionType:" + GetPlatformSessionType(platform)
                            + ", zoneId:" + zoneId
                            + ", pf:" + loginRet.pf
                            + ", productId:" + productId
                            + ", saveValue:" + saveValue);

                    GameLib.logInfo(TAG, "Ran APPayGameService.LaunchSaveGoodsViewWithoutToken from UI-thread.");
                }
            });
        } else {
            GameLib.logInfo(TAG, "TencentStoreLib.Purchase (Can't purchase - MSDK is not initialized.)");
            onProductRequestFailed(-1);
        }
    }

    private String GetPlatformSessionId(int iPlatform) {
        // Only the QQ id selects QQ keys; every other value, including an unknown platform,
        // selects WeChat keys.
        return (iPlatform == WeGame.QQPLATID ? sessionIdQQ : sessionIdWeChat);
    }

    private String GetPlatformSessionType(int iPlatform) {
        return (iPlatform == WeGame.QQPLATID ? sessionTypeQQ : sessionTypeWeChat);
    }

    private String GetPlatformToken(LoginRet loginRet) {
        // get token
        // QQ access token is type 2
        // WeChat access token is type 3
        int tokenType = loginRet.platform == WeGame.QQPLATID ? 2 : 3;
        GameLib.logInfo(TAG, "token type: " + tokenType);
        return loginRet.getTokenByType(tokenType);
    }

    //
    // Launch Mobile Payment to get all products, loop all the callbacks and dispatch them
    //

    public void update() {
        // Runs callbacks on the calling thread until the queue is empty, so callbacks queued while
        // draining also run in the same call. If one throws, the rest stay queued for the next
        // call.
        while (true) {
            Runnable callback = mMainThreadCallbacks.poll();
            if (callback != null) {
                GameLib.logInfo(TAG, "Update callback called");
                callback.run();
            } else
                return;
        }
    }

    public void RequestOnlineProductList() {
        GameLib.logInfo(TAG, "TencentStoreLib.RequestOnlineProductList");

        if (TencentLib.isMsdkInitialized()) {
            // Follows the same login lookup as Purchase but does not set the SDK delegate.
            GameLib.mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // called from UI-thread.

                    // Check token
                    LoginRet loginRet = new LoginRet();
                    int platform;
                    try {
                        platform = WGPlatform.WGGetLoginRecord(loginRet);
                    } catch (Exception e) {
                        GameLib.logInfo(TAG, "Unable to get the login information (" + e.getMessage() + ")");
                        onProductRequestFailed(-1);
                        return;
                    }

                    // The reply arrives through the observer, which only queues work; native
                    // learns the result on a later update().
                    APPayGameService.LaunchMp(
                            loginRet.open_id,
                            GetPlatformToken(loginRet),
                            GetPlatformSessionId(platform),
                            GetPlatformSessionType(platform),
                            zoneId,
                            loginRet.pf,
                            loginRet.pf_key,
                            new IAPHttpAnsObserver() {

                                @Override
                                public void onStop(APBaseHttpAns httpAns) {
                                    // Queues nothing, so a stopped request sends neither success
                                    // nor failure to native.
                                    GameLib.logInfo(TAG, "RequestOnlineProductList: onStop");
                                }

                                @Override
                                public void onFinish(APBaseHttpAns httpAns) {
                                    // Return success result
                                    APMpAns mpAns = (APMpAns)httpAns;
                                    if (mpAns.getResultCode() == 0) {
                                        List<APProductItem> productList = mpAns.getProductList();
                                        // One by one
                                        for (int i = 0; i < productList.size(); ++i) {
                                            // Copied into finals because the Runnable runs later,
                                            // on update(), after this loop has finished. For each
                                            // product, one callback is queued in list order.
                                            final String productId = productList.get(i).productId;
                                            final String price = productList.get(i).price;
                                            final String name = productList.get(i).name;
                                            mMainThreadCallbacks.add(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Price is parsed when the callback runs, not when
                                                    // it is queued, so a non-numeric price throws inside
                                                    // update(). It is divided by 100, so "600" becomes
                                                    // 6.0, and its string is "6.00".
                                                    final float localizedPrice = Float.parseFloat(price) / 100.0f;
                                                    onProductRequestResponseReceived(productId, localizedPrice, name, String.format("%.2f", localizedPrice));
                                                }
                                            });
                                        }
                                    } else {
                                        // A nonzero result code is reported as a failure, as onError does.
                                        onError(httpAns);
                                        return;
                                    }
                                    // Always queued after the product items, so native sees the
                                    // complete list before this signal, even when the list is
                                    // empty.
                                    mMainThreadCallbacks.add(new Runnable() {
                                        @Override
                                        public void run() {
                                            onAllProductsReceived();
                                        }
                                    });
                                }

                                @Override
                                public void onError(APBaseHttpAns httpAns) {
                                    // The code is read now and captured, so the response object is
                                    // not needed when the callback runs.
                                    final int errorCode = httpAns.getResultCode();
                                    mMainThreadCallbacks.add(new Runnable() {
                                        @Override
                                        public void run() {
                                            onProductRequestFailed(errorCode);
                                        }
                                    });
                                }
                            });
                }
            });
        } else {
            GameLib.logInfo(TAG, "TencentStoreLib.RequestOnlineProductList (Can't request list - MSDK is not initialized.)");
            onProductRequestFailed(-1);
        }
    }

    @Override
    public void PayGameNeedLogin() {
        GameLib.logInfo(TAG, "TencentStoreLib.PayGameNeedLogin Login bills expired, please login again");
        // Delivered to native on the next update(), not on the SDK's thread.
        mMainThreadCallbacks.add(new Runnable() {
            @Override
            public void run() {
                onNeedRelogin();
            }
        });
    }

    @Override
    public void PayGameServiceCallBack(final APPayResponseInfo payResponseInfo) {
        GameLib.logInfo(TAG, "TencentStoreLib.PayGameServiceCallBack Callback pay sdk application");
        // The SDK's response object is passed to native as is, on the next update().
        mMainThreadCallbacks.add(new Runnable() {
            @Override
            public void run() {
                onPurchaseFinished(payResponseInfo);
            }
        });
    }
}
