/*
 * Stand-in for Tencent MSDK (sign-in and social), which no registry serves: not the SDK, only the
 * members that this project calls, written from those callers. It signs users in on this device
 * only: a platform can be signed in to when its app is installed, each login makes a new user with
 * new tokens, and every answer goes to the registered observer.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * All state is static and shared by every call: the activity, the observer, the current login and
 * the list of local users with their platforms. Each request answers at once and on the calling
 * thread through the observer, so WGSetObserver has to come before logins and shares, and
 * Initialized before them too, since the installed check reads the activity's package manager.
 */
public class WGPlatform {
    private static final int FLAG_SUCCESS = 0;
    private static final int FLAG_ERROR = -1;
    private static final int FLAG_QQ_NOT_INSTALLED = 1004;
    private static final int FLAG_WX_NOT_INSTALLED = 2000;
    private static final int FLAG_WX_REFRESH_TOKEN_SUCCESS = 2005;
    private static final int TOKEN_QQ_ACCESS = 1;
    private static final int TOKEN_QQ_PAY = 2;
    private static final int TOKEN_WX_ACCESS = 3;
    private static final int TOKEN_WX_REFRESH = 5;

    private static Activity sActivity;
    private static WGPlatformObserver sObserver;
    private static LoginRet sLoginRecord;
    private static int sPermissions;
    /** Everyone who signed in here, each with the platform they signed in to. */
    private static final List<PersonInfo> sUsers = new ArrayList<PersonInfo>();
    private static final List<EPlatform> sUserPlatforms = new ArrayList<EPlatform>();

    /**
     * baseInfo is ignored here, while MSDK takes the app ids and keys from it.
     */
    public static void Initialized(Activity activity, MsdkBaseInfo baseInfo) {
        sActivity = activity;
    }

    public static void WGSetObserver(WGPlatformObserver observer) {
        sObserver = observer;
    }

    public static String WGGetVersion() {
        // A fixed text, not a version number as MSDK gives.
        return "MSDK stand-in";
    }

    /**
     * A wake-up from QQ (fling_action_key) or WeChat (wx_callback) answers OnWakeupNotify with
     * the intent's extras; any other intent is not the SDK's.
     */
    public static synchronized boolean handleCallback(Intent intent) {
        EPlatform platform = EPlatform.ePlatform_None;
        if (intent != null && intent.getIntExtra("fling_action_key", 0) != 0) {
            platform = EPlatform.ePlatform_QQ;
        } else if (intent != null && intent.getStringExtra("wx_callback") != null) {
            platform = EPlatform.ePlatform_Weixin;
        }
        if (platform == EPlatform.ePlatform_None || sObserver == null) {
            return false;
        }
        WakeupRet ret = new WakeupRet();
        ret.flag = FLAG_SUCCESS;
        ret.platform = platform.ordinal();
        ret.media_tag_name = intent.getStringExtra("media_tag_name");
        ret.open_id = intent.getStringExtra("open_id");
        ret.desc = intent.getStringExtra("desc");
        ret.lang = intent.getStringExtra("lang");
        ret.country = intent.getStringExtra("country");
        ret.messageExt = intent.getStringExtra("messageExt");
        sObserver.OnWakeupNotify(ret);
        return true;
    }

    public static synchronized void WGLogin(EPlatform platform) {
        LoginRet ret = new LoginRet();
        ret.platform = platform.ordinal();
        ret.flag = notInstalledFlag(platform);
        if (ret.flag == FLAG_SUCCESS) {
            ret.open_id = newValue();
            ret.user_id = newValue();
            ret.pf = platform.name();
            ret.pf_key = newValue();
            if (platform == EPlatform.ePlatform_QQ) {
                ret.token.add(new TokenRet(TOKEN_QQ_ACCESS, newValue()));
                ret.token.add(new TokenRet(TOKEN_QQ_PAY, newValue()));
            } else {
                ret.token.add(new TokenRet(TOKEN_WX_ACCESS, newValue()));
                ret.token.add(new TokenRet(TOKEN_WX_REFRESH, newValue()));
            }
            PersonInfo user = new PersonInfo();
            user.openId = ret.open_id;
            user.nickName = platform.name() + " user " + (sUsers.size() + 1);
            sUsers.add(user);
            sUserPlatforms.add(platform);
            sLoginRecord = ret;
        }
        notifyLogin(ret);
    }

    public static synchronized void WGLogout() {
        sLoginRecord = null;
    }

    /**
     * Copies the current login into ret and returns its platform id; without a login ret stays
     * as it is and the platform is ePlatform_None.
     */
    public static synchronized int WGGetLoginRecord(LoginRet ret) {
        if (sLoginRecord == null) {
            return EPlatform.ePlatform_None.ordinal();
        }
        ret.flag = sLoginRecord.flag;
        ret.platform = sLoginRecord.platform;
        ret.open_id = sLoginRecord.open_id;
        ret.user_id = sLoginRecord.user_id;
        ret.pf = sLoginRecord.pf;
        ret.pf_key = sLoginRecord.pf_key;
        ret.token = new Vector<TokenRet>(sLoginRecord.token);
        return ret.platform;
    }

    public static void WGSetPermission(int permissions) {
        sPermissions = permissions;
    }

    public static void WGSendToQQGameFriend(int act, String friendOpenId, String title, String summary,
            String targetUrl, String imageUrl, String previewText, String gameTag) {
        // All the message arguments are ignored and the answer only tells whether the app is
        // installed. MSDK hands the message to the QQ or WeChat app and answers after the user
        // finishes there.
        notifyShare(EPlatform.ePlatform_QQ);
    }

    public static void WGSendToWXGameFriend(String friendOpenId, String title, String description,
            String extInfo, String mediaTagName, String thumbMediaId) {
        notifyShare(EPlatform.ePlatform_Weixin);
    }

    public static void WGSendToWeixin(String title, String desc, String mediaTagName, byte[] thumbData,
            int thumbDataLen, String messageExt) {
        notifyShare(EPlatform.ePlatform_Weixin);
    }

    public static void WGSendToQQ(eQQScene scene, String title, String desc, String url, String imgUrl,
            int imgUrlLen) {
        notifyShare(EPlatform.ePlatform_QQ);
    }

    public static void WGSendToWeixinWithPhoto(eWechatScene scene, String mediaTagName, byte[] imgData,
            int imgDataLen) {
        notifyShare(EPlatform.ePlatform_Weixin);
    }

    public static void WGSendToQQWithPhoto(eQQScene scene, String imgFilePath) {
        notifyShare(EPlatform.ePlatform_QQ);
    }

    public static void WGQueryWXGameFriendsInfo() {
        notifyRelation(EPlatform.ePlatform_Weixin, true);
    }

    public static void WGQueryQQGameFriendsInfo() {
        notifyRelation(EPlatform.ePlatform_QQ, true);
    }

    public static void WGQueryWXMyInfo() {
        notifyRelation(EPlatform.ePlatform_Weixin, false);
    }

    public static void WGQueryQQMyInfo() {
        notifyRelation(EPlatform.ePlatform_QQ, false);
    }

    /**
     * A WeChat login gets new WeChat tokens, answered with the refresh flag; without one the
     * answer is an error.
     */
    public static synchronized void WGRefreshWXToken() {
        LoginRet ret = new LoginRet();
        ret.platform = EPlatform.ePlatform_Weixin.ordinal();
        if (sLoginRecord != null && sLoginRecord.platform == ret.platform) {
            sLoginRecord.token.clear();
            sLoginRecord.token.add(new TokenRet(TOKEN_WX_ACCESS, newValue()));
            sLoginRecord.token.add(new TokenRet(TOKEN_WX_REFRESH, newValue()));
            sLoginRecord.flag = FLAG_WX_REFRESH_TOKEN_SUCCESS;
            WGGetLoginRecord(ret);
        }
        notifyLogin(ret);
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onDestory(Activity activity) {
    }

    public static boolean WGIsPlatformInstalled(EPlatform platform) {
        String packageName = platform == EPlatform.ePlatform_QQ ? "com.tencent.mobileqq"
                : platform == EPlatform.ePlatform_Weixin ? "com.tencent.mm" : null;
        try {
            return packageName != null && sActivity.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static int notInstalledFlag(EPlatform platform) {
        if (WGIsPlatformInstalled(platform)) {
            return FLAG_SUCCESS;
        }
        return platform == EPlatform.ePlatform_QQ ? FLAG_QQ_NOT_INSTALLED
                : platform == EPlatform.ePlatform_Weixin ? FLAG_WX_NOT_INSTALLED : FLAG_ERROR;
    }

    private static String newValue() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void notifyLogin(LoginRet ret) {
        if (sObserver != null) {
            sObserver.OnLoginNotify(ret);
        }
    }

    private static void notifyShare(EPlatform platform) {
        ShareRet ret = new ShareRet();
        ret.platform = platform.ordinal();
        ret.flag = notInstalledFlag(platform);
        if (sObserver != null) {
            sObserver.OnShareNotify(ret);
        }
    }

    /**
     * Friends are the other users who signed in to the same platform here; own profile is the
     * signed-in user. Without a login on that platform the answer is an error.
     */
    private static synchronized void notifyRelation(EPlatform platform, boolean friends) {
        RelationRet ret = new RelationRet();
        if (sLoginRecord == null || sLoginRecord.platform != platform.ordinal()) {
            ret.flag = FLAG_ERROR;
            ret.desc = "not logged in to " + platform.name();
        } else {
            for (int i = 0; i < sUsers.size(); ++i) {
                // Another user counts as a friend only if they signed in on this same device,
                // while MSDK fetches friends from its server.
                boolean isSelf = sUsers.get(i).openId.equals(sLoginRecord.open_id);
                if (sUserPlatforms.get(i) == platform && isSelf != friends) {
                    ret.persons.add(sUsers.get(i));
                }
            }
        }
        if (sObserver != null) {
            sObserver.OnRelationNotify(ret);
        }
    }
}
