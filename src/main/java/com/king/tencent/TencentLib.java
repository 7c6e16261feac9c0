/*
 * Bridges the game's native code and the Tencent MSDK. The constructor initializes the SDK on the
 * Android UI thread and blocks its caller until that work has run. The public request methods post
 * SDK calls to the UI thread and return at once. The nested observer receives SDK results and
 * passes them on through the static native methods. A static flag records that initialization
 * finished, and the static lifecycle hooks check it before they reach the SDK. poll() drains a
 * concurrent queue of Runnables on whatever thread calls it.
 */
package com.king.tencent;

import android.content.Intent;

import com.king.core.GameLib;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.api.eWechatScene;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
 * This is the (high level) interface for communicating with the Tencent SDK. It
 * does not do error checking, so some care must be taken when calling it with
 * eg. incorrect data.
 */
public class TencentLib {
    private static final String TAG = "TencentLib";

    // The callback interface from queries to the Tencent SDK
    private static class PlatformObserver implements WGPlatformObserver {
        /**
         * Turns a login result into exactly one native call. On a success flag it collects tokens
         * by type and calls onLoginComplete. On any other flag it picks a message and calls
         * onLoginError with the raw flag.
         */
        public void OnLoginNotify(LoginRet loginRet) {
            GameLib.logInfo(TAG, "TencentLib.PlatfromObserver.OnLoginNotify");

            GameLib.logInfo(TAG, "pf: " + loginRet.pf);
            GameLib.logInfo(TAG, "platform:" + loginRet.platform);

            // Only the success branch leaves this null, which is what keeps the error report below
            // from firing after a successful login.
            String errorMessage = null;
            // Flags 0 and 2005 count as success; every other flag is
            // reported to C++ as a login error.
            switch (loginRet.flag) {
            case 0:
            case 2005:
                // Any token type absent from the result stays null and reaches native code as
                // null. If one type appears twice, the later value overwrites the earlier one.
                String qqAccessToken = null;
                String qqPayToken = null;
                String wxAccessToken = null;
                String wxRefreshToken = null;
                for (TokenRet tr : loginRet.token) {
                    switch (tr.type) {
                    case 1:
                        GameLib.logInfo(TAG,
                                "TencentLib.PlatfromObserver.OnLoginNotify: eToken_QQ_Access received");
                        qqAccessToken = tr.value;
                        break;
                    case 2:
                        GameLib.logInfo(TAG,
                                "TencentLib.PlatfromObserver.OnLoginNotify: eToken_QQ_Pay received");
                        qqPayToken = tr.value;
                        break;
                    case 3:
                        GameLib.logInfo(TAG,
                                "TencentLib.PlatfromObserver.OnLoginNotify: eToken_WX_Access received");
                        wxAccessToken = tr.value;
                        break;
                    // A type 4 token is only logged; its value is not kept or passed on.
                    case 4:
                        GameLib.logInfo(TAG,
                                "TencentLib.PlatfromObserver.OnLoginNotify: eToken_WX_Code received");
                        break;
                    case 5:
                        GameLib.logInfo(TAG,
                                "TencentLib.PlatfromObserver.OnLoginNotify: eToken_WX_Refresh received");
                        wxRefreshToken = tr.value;
                        break;
                    default:
                        GameLib.logInfo(TAG,
                                "TencentLib.PlatfromObserver.OnLoginNotify: Unknown token");
                    }
                }
                // Tokens are passed in the fixed order QQ access, QQ pay, WX access, WX refresh,
                // matching the native signature.
                TencentLib.onLoginComplete(loginRet.open_id, loginRet.user_id,
                        loginRet.pf, loginRet.pf_key, loginRet.platform,
                        qqAccessToken, qqPayToken, wxAccessToken,
                        wxRefreshToken);
                GameLib.logInfo(TAG,
                        "TencentLib.PlatfromObserver.OnLoginNotify (Login Success)");
                break;
            case 1001:
                errorMessage = "QQ UserCancel";
                break;
            case 1002:
                errorMessage = "QQ LoginFail";
                break;
            case 1003:
                errorMessage = "QQ NetworkErr";
                break;
            case 1004:
                errorMessage = "QQ NotInstall";
                break;
            case 1005:
                errorMessage = "QQ NotSupportApi";
                break;
            case 2000:
                errorMessage = "WQ NotInstall";
                break;
            case 2001:
                errorMessage = "WX NotSupportApi";
                break;
            case 2002:
                errorMessage = "WX UserCancel";
                break;
            case 2003:
                errorMessage = "WX UserDeny";
                break;
            case 2004:
                errorMessage = "WX LoginFail";
                break;
            case -1:
                errorMessage = "Error";
                break;
            case 1000:
                errorMessage = "QQ NoAccessToken";
                break;
            // Flags not listed above still count as errors, with an empty message. For example,
            // flag 3000 reaches onLoginError as ("", 3000), so native code can still tell which
            // flag arrived.
            default:
                errorMessage = "";
                break;
            }

            // True for every flag except 0 and 2005, so each login result produces exactly one of
            // the two native callbacks.
            if (null != errorMessage) {
                TencentLib.onLoginError(loginRet.open_id, loginRet.user_id,
                        loginRet.pf, loginRet.pf_key, loginRet.platform,
                        errorMessage, loginRet.flag);
            }
        }

        /**
         * Only the flag and platform of the share result reach native code.
         */
        public void OnShareNotify(ShareRet shareRet) {
            GameLib.logInfo(TAG, "TencentLib.PlatfromCallback.OnShareNotify");
            TencentLib.onShareNotify(shareRet.flag, shareRet.platform);
        }

        public void OnWakeupNotify(WakeupRet wakeupRet) {
            GameLib.logInfo(TAG, "TencentLib.PlatfromCallback.OnWakeupNotify");
            TencentLib.onWakeupNotify(wakeupRet.flag, wakeupRet.platform,
                    wakeupRet.media_tag_name, wakeupRet.open_id,
                    wakeupRet.desc, wakeupRet.lang, wakeupRet.country,
                    wakeupRet.messageExt);
        }

        /**
         * Copies the SDK's persons into a new ArrayList by index so the native side gets the
         * ArrayList<PersonInfo> its signature expects, along with the original result object. An
         * empty result yields an empty list.
         */
        public void OnRelationNotify(RelationRet relationRet) {
            GameLib.logInfo(TAG, "TencentLib.PlatfromCallback.OnRelationNotify "
                    + relationRet.persons.size() + " persons");
            ArrayList<PersonInfo> persons = new ArrayList<PersonInfo>();
            int n = relationRet.persons.size();
            for (int i = 0; i < n; ++i) {
                persons.add(relationRet.persons.get(i));
            }
            TencentLib.onRelationNotify(relationRet, persons);
        }

        public void OnLocationNotify(RelationRet relationRet) {
            TencentLib.onLocationNotify(relationRet);
        }

        public void OnFeedbackNotify(int flag, String desc) {
            TencentLib.onFeedbackNotify(flag, desc);
        }

        /**
         * The string the native side returns is handed straight back to the SDK as this callback's
         * result.
         */
        public String OnCrashExtMessageNotify() {
            return TencentLib.onCrashExtMessageNotify();
        }
    }

    /**
     * Set on the UI thread inside the initialization Runnable and kept here so the registered
     * observer stays referenced.
     */
    private PlatformObserver mPlatformObserver = null;

    /**
     * A ConcurrentLinkedQueue lets other threads add Runnables without locking while poll()
     * removes them on the polling thread.
     */
    private Queue<Runnable> mMainThreadCallbacks;

    /**
     * Blocks until the SDK has been initialized on the UI thread. GameLib.mActivity must already
     * be set. The caller must not be the UI thread: there runOnUiThread runs the Runnable at once,
     * its notify happens before the wait, and the wait never returns.
     */
    public TencentLib(final String wxAppId, final String wxAppKey,
            final String qqAppId, final String qqAppKey, final String offerId) {
        GameLib.logInfo(TAG, "TencentLib.TencentLib");
        mMainThreadCallbacks = new ConcurrentLinkedQueue<Runnable>();

        initializeTencentSDK(GameLib.mActivity.getIntent(), wxAppId,
                wxAppKey, qqAppId, qqAppKey, offerId); // Initialized in a
        // synchronized manner
    }

    /**
     * Runs queued Runnables one by one on the calling thread until the queue is empty. A Runnable
     * added while draining is run in the same call.
     */
    public void poll() {
        for (;;) {
            Runnable callback = mMainThreadCallbacks.poll();
            if (null == callback)
                break;
            GameLib.logInfo(TAG, "TencentLib.poll callback");
            callback.run();
        }
    }

    /**
     * Static, so it is shared by every instance and readable from the static lifecycle hooks. It
     * stays false until the first initialization has returned.
     */
    private static boolean mMsdkInitialized = false;

    private void initializeTencentSDK(final Intent intent,
            final String wxAppId, final String wxAppKey,
            final String qqAppId, final String qqAppKey, final String offerId) {
        GameLib.logInfo(TAG, "TencentLib.initializeTencentSDK");
        // Inside run(), "this" is the Runnable itself, which is why the observer is stored through
        // TencentLib.this and why synchronized(this) below locks the same object the caller waits
        // on.
        Runnable r = new Runnable() {
            public void run() {
                MsdkBaseInfo baseInfo = new MsdkBaseInfo();
                baseInfo.wxAppId = wxAppId;
                baseInfo.wxAppKey = wxAppKey;
                baseInfo.qqAppId = qqAppId;
                baseInfo.qqAppKey = qqAppKey;
                baseInfo.offerId = offerId;
                GameLib.logInfo(TAG, "GameLib.mActivity = "
                        + GameLib.mActivity.toString());
                // The SDK is initialized with the keys before any observer or callback handling is
                // set up.
                WGPlatform.Initialized(GameLib.mActivity, baseInfo);
                GameLib.logInfo(TAG, "TencentLib.initializeTencentSDK App id: "
                        + baseInfo.qqAppId + " " + baseInfo.wxAppId);

                // Register the callbacks with the SDK
                TencentLib.this.mPlatformObserver = new PlatformObserver();
                // The observer is registered before the launch intent is passed to handleCallback,
                // so any notification that call produces already has a receiver.
                WGPlatform.WGSetObserver(TencentLib.this.mPlatformObserver);
                WGPlatform.handleCallback(intent);

                GameLib.logInfo(TAG, WGPlatform.WGGetVersion());

                GameLib.logInfo(TAG, "Tencent SDK initialized");
                // Taking the lock on the Runnable makes the UI thread wait until the caller has
                // entered wait(), so the notify cannot be lost.
                synchronized (this) {
                    this.notify();
                }
            }
        };
        // The caller holds the Runnable's lock while posting it, and wait() releases the lock only
        // once the caller is waiting. This ordering pairs with the notify above.
        synchronized (r) {
            GameLib.mActivity.runOnUiThread(r);
            try {
                r.wait();
            } catch (InterruptedException e) {
            }
        }
        GameLib.logInfo(TAG, "TencentLib.initializeTencentSDK done");
        // Set only after the wait returns. Lifecycle calls that arrive earlier are therefore
        // skipped.
        mMsdkInitialized = true;
    }

    /**
     * The platform number is used as an index into EPlatform.values(), so 1 selects the second
     * constant. An out-of-range number throws on the UI thread, not here. The outcome arrives
     * later through OnLoginNotify.
     */
    public void login(final int platform) {
        GameLib.logInfo(TAG, "TencentLib.login");
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                GameLib.logInfo(TAG, "Starting Tencent login with platform: " + platform);
                WGPlatform.WGLogin(EPlatform.values()[platform]);
                GameLib.logInfo(TAG, "Ran WGLogin from UI-thread.");
            }
        });
    }

    /**
     * Posts the logout to the UI thread and returns before it has run.
     */
    public void logout(final boolean clean) {
        GameLib.logInfo(TAG, "TencentLib.logout");
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                WGPlatform.WGLogout();
                GameLib.logInfo(TAG, "Ran WGLogout from UI-thread.");
            }
        });

    }

    /**
     * Unlike the other requests, this calls the SDK directly on the calling thread and hands the
     * caller's LoginRet to it. The method itself returns nothing.
     */
    public void getLoginRecord(LoginRet ret) {
		GameLib.logInfo(TAG, "TencentLib.getLoginRecord");
		WGPlatform.WGGetLoginRecord(ret);
		GameLib.logInfo(TAG, "Ran WGPlatform.WGGetLoginRecord(ret)");
	}
    
    /**
     * The permission bits are passed to the SDK unchanged, on the UI thread.
     */
    public void setPermission(final int permissions) {
        GameLib.logInfo(TAG, "TencentLib.setPermission");
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                WGPlatform.WGSetPermission(permissions);
                GameLib.logInfo(TAG, "Ran WGPlatform.WGSetPermisson(...) on UIThread");
            }
        });
    }

    /**
     * Every argument reaches the SDK unchanged. Each one is logged first so a failed send can be
     * matched to its input.
     */
    public void sendToQqGameFriend(final int act, final String friendOpenId,
            final String title, final String summary,
            final String targetUrl, final String imageUrl,
            final String previewText, final String gameTag) {
        GameLib.logInfo(TAG, "TencentLib.sendToQqGameFriend");
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                GameLib.logInfo(TAG, "WGPlatform.WGSendToQQGameFriend act:"
                        + act + " friendOpenId:" + friendOpenId
                        + " title:" + title + " summary:" + summary
                        + " targetUrl:" + targetUrl + " imageUrl:" + imageUrl
                        + " previewText:" + previewText + " gameTag:" + gameTag);
                WGPlatform.WGSendToQQGameFriend(act, friendOpenId, title,
                        summary, targetUrl, imageUrl, previewText, gameTag);
                GameLib.logInfo(TAG, "Ran WGPlatform.WGSendToQQGameFriend(...) on UIThread");
            }
        });
    }

    /**
     * All six arguments are forwarded in order to the WeChat game-friend send.
     */
    public void sendToWxGameFriend(final String fopenid, final String title,
            final String description, final String extInfo,
            final String mediaTagName, final String thumbMediaId) {
        GameLib.logInfo(TAG, "TencentLib.sendToWxGameFriend");
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                WGPlatform.WGSendToWXGameFriend(fopenid, title, description,
                        extInfo, mediaTagName, thumbMediaId);
                GameLib.logInfo(TAG, "Ran WGPlatform.WGSendToWXGameFriend(...) on UIThread");
            }
        });
    }

    /**
     * The message extension sent with this share is always the fixed text "extend message", not a
     * caller value.
     */
    public void sendToWeixin(final String title, final String desc,
            final String url, final String mediaTagName,
            final byte[] thumbData, final int thumbDataLen) {
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                String messageExt = "extend message";
                WGPlatform.WGSendToWeixin(title, desc, mediaTagName, thumbData,
                        thumbDataLen, messageExt);
                GameLib.logInfo(TAG, "Ran WGPlatform.WGSendToWeixin(...) on UIThread");
            }
        });
    }

    /**
     * The scene number indexes eQQScene.values(), so an out-of-range number throws on the UI
     * thread.
     */
    public void sendToQQ(final int scene, final String title,
            final String desc, final String url, final String imgUrl,
            final int imgUrlLen) {
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                WGPlatform.WGSendToQQ(eQQScene.values()[scene], title, desc,
                        url, imgUrl, imgUrlLen);
                GameLib.logInfo(TAG, "Ran WGPlatform.WGSendToQQ(...) on UIThread");
            }
        });
    }

    /**
     * The scene number indexes eWechatScene.values(), and the image bytes and length are passed
     * through as given.
     */
    public void sendToWeixinWithPhoto(final int scene,
            final String mediaTagName, final byte[] imgData,
            final int imgDataLen) {
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                WGPlatform.WGSendToWeixinWithPhoto(
                        eWechatScene.values()[scene], mediaTagName, imgData,
                        imgDataLen);
                GameLib.logInfo(TAG, "Ran WGPlatform.WGSendToWeixin(...) on UIThread");
            }
        });
    }

    /**
     * The photo is passed by file path rather than as bytes, and the scene again indexes
     * eQQScene.values().
     */
    public void sendToQQWithPhoto(final int scene, final String imgFilePath) {
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                WGPlatform.WGSendToQQWithPhoto(eQQScene.values()[scene],
                        imgFilePath);
                GameLib.logInfo(TAG, "Ran WGPlatform.sendToQQWithPhoto(...) on UIThread");
            }
        });
    }

    /**
     * Like the other query methods below, this only posts the request and returns. Any result
     * comes back later through the observer, not as a return value.
     */
    public void queryWxGameFriendsInfo() {
        GameLib.logInfo(TAG, "TencentLib.queryWxGameFriendsInfo");
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                WGPlatform.WGQueryWXGameFriendsInfo();
                GameLib.logInfo(TAG, "Ran WGPlatform.WGQueryWXGameFriendsInfo(...) on UIThread");
            }
        });
    }

    public void queryQqGameFriendsInfo() {
        GameLib.logInfo(TAG, "TencentLib.queryQqGameFriendsInfo");
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                WGPlatform.WGQueryQQGameFriendsInfo();
                GameLib.logInfo(TAG, "Ran WGPlatform.WGQueryQQGameFriendsInfo(...) on UIThread");
            }
        });
    }

    public void queryWxUserInfo() {
        GameLib.logInfo(TAG, "TencentLib.queryWxUserInfo");
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                WGPlatform.WGQueryWXMyInfo();
                GameLib.logInfo(TAG, "Ran WGPlatform.WGQueryWXMyInfo(...) on UIThread");
            }
        });
    }

    public void queryQqUserInfo() {
        GameLib.logInfo(TAG, "TencentLib.queryQqUserInfo");
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                WGPlatform.WGQueryQQMyInfo();
                GameLib.logInfo(TAG, "Ran WGPlatform.WGQueryQQMyInfo(...) on UIThread");
            }
        });
    }

    /**
     * The request is posted to the UI thread; no refreshed token is returned here.
     */
    public void refreshWXToken() {
        GameLib.logInfo(TAG, "TencentLib.refreshWXToken");
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                WGPlatform.WGRefreshWXToken();
                GameLib.logInfo(TAG, "Ran WGPlatform.refreshWXToken(...) on UIThread");
            }
        });
    }

    /**
     * The three static lifecycle hooks forward to the SDK only once initialization has finished,
     * so activity events that arrive before the constructor completes are ignored.
     */
    public static void onPause() {
        if (TencentLib.isMsdkInitialized()) {
            WGPlatform.onPause();
        }
    }

    public static void onDestroy() {
        if (TencentLib.isMsdkInitialized()) {
            // The SDK's destroy call is given null as its argument.
            WGPlatform.onDestory(null);
        }
    }

    public static void onResume() {
        if (TencentLib.isMsdkInitialized()) {
            WGPlatform.onResume();
        }
    }

    /**
     * Runs on the calling thread, with no UI thread hop, and uses the number as an index into
     * EPlatform.values(), as login does.
     */
    public boolean isPlatformInstalled(final int platform) {
        return WGPlatform.WGIsPlatformInstalled(EPlatform.values()[platform]);
    }

    public static boolean isMsdkInitialized() {
        return mMsdkInitialized;
    }

    // Tencent callbacks to C++ layer
    static private native void onLoginComplete(String openId, String userId,
            String pf, String pfKey, int platformId, String QQAccessToken,
            String QQPayToken, String WXAccessToken, String WXRefreshToken);

    /**
     * Receives the original flag next to the message so native code can tell apart results that
     * share a message, such as the empty one used for unlisted flags.
     */
    static private native void onLoginError(String openId, String userId,
            String pf, String pfKey, int platformId, String errorMessage,
            int flag);

    static private native void onLogoutComplete();

    static private native void onLogoutError();

    static private native void onShareNotify(int flag, int platform);

    static private native void onWakeupNotify(int flag, int platform,
            String mediaTagName, String openId, String desc,
            String lang, String country, String messageExt);

    /**
     * Called with both the raw SDK result and the copied person list.
     */
    static private native void onRelationNotify(RelationRet relationRet,
            ArrayList<PersonInfo> persons);

    static private native void onLocationNotify(RelationRet relationRet);

    static private native void onFeedbackNotify(int flag, String desc);

    /**
     * Whatever string this returns becomes the value given back to the SDK by
     * OnCrashExtMessageNotify.
     */
    static private native String onCrashExtMessageNotify();

    public static native void onActivityIntent(Intent intent);
}
