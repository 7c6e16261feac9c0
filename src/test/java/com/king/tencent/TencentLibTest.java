/*
 * Checks how TencentLib links the WGPlatform SDK to the engine. The engine callbacks in
 * TencentLib, OpenUrlSystem.onURLOpen and two WGPlatform lifecycle calls are shadowed so that each
 * one only appends its arguments to the shared calls list. Before each test the SDK-initialized
 * flag is reset, any login is logged out, the activity is built and the com.tencent.mm package is
 * installed. TencentLib is then constructed on a separate thread. last(name) waits for a named
 * entry and returns the newest one, so tests read recorded arguments by index.
 */
package com.king.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.king.candycrushsaga.CandyCrushSagaActivity;
import com.king.candycrushsaga.Engine;
import com.king.core.GameLib;
import com.king.core.openurlsystem.OpenUrlSystem;
import com.king.tencent.wxapi.WXEntryActivity;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TencentLibTest.ShadowTencentLib.class, TencentLibTest.ShadowOpenUrlSystem.class,
        TencentLibTest.ShadowWGPlatform.class })
public class TencentLibTest {
    /** What reached the engine's and the SDK's entry points, in order, with the thread it came on. */
    static final List<Object[]> calls = new CopyOnWriteArrayList<>();

    static void record(Object... call) {
        calls.add(call);
    }

    @Implements(TencentLib.class)
    public static class ShadowTencentLib {
        @Implementation
        protected static void onLoginComplete(String openId, String userId, String pf, String pfKey, int platformId,
                String qqAccessToken, String qqPayToken, String wxAccessToken, String wxRefreshToken) {
            // Drops userId, pf and pfKey. The recorded indices are 1 openId, 2 platformId, 3
            // qqAccessToken, 4 qqPayToken, 5 wxAccessToken and 6 wxRefreshToken, which the login
            // tests read.
            record("onLoginComplete", openId, platformId, qqAccessToken, qqPayToken, wxAccessToken, wxRefreshToken);
        }

        @Implementation
        protected static void onLoginError(String openId, String userId, String pf, String pfKey, int platformId,
                String errorMessage, int flag) {
            record("onLoginError", platformId, errorMessage, flag);
        }

        @Implementation
        protected static void onShareNotify(int flag, int platform) {
            record("onShareNotify", flag, platform);
        }

        @Implementation
        protected static void onWakeupNotify(int flag, int platform, String mediaTagName, String openId,
                String desc, String lang, String country, String messageExt) {
            record("onWakeupNotify", flag, platform, mediaTagName);
        }

        @Implementation
        protected static void onRelationNotify(RelationRet relationRet, ArrayList<PersonInfo> persons) {
            // Keeps only the flag and the open ids of the persons, in list order, so tests can
            // check membership.
            record("onRelationNotify", relationRet.flag,
                    persons.stream().map(person -> person.openId).collect(Collectors.toList()));
        }

        @Implementation
        protected static void onActivityIntent(Intent intent) {
            // Records the current thread's name so the wake-up test can check the intent was
            // handled on GameThread.
            record("onActivityIntent", Thread.currentThread().getName());
        }
    }

    @Implements(OpenUrlSystem.class)
    public static class ShadowOpenUrlSystem {
        @Implementation
        protected static void onURLOpen(String url) {
            record("onURLOpen", url, Thread.currentThread().getName());
        }
    }

    @Implements(WGPlatform.class)
    public static class ShadowWGPlatform {
        @Implementation
        protected static void onResume() {
            record("WGPlatform.onResume");
        }

        @Implementation
        protected static void onDestory(Activity activity) {
            record("WGPlatform.onDestory");
        }
    }

    private ActivityController<CandyCrushSagaActivity> controller;

    @Before
    public void setUp() throws Exception {
        calls.clear();
        controller = startWithWeChatInstalled();
    }

    /** Starts the game with the SDK not yet initialized, no login and WeChat installed. */
    public static ActivityController<CandyCrushSagaActivity> startWithWeChatInstalled() throws Exception {
        // The field is static, so it is set on null to force the uninitialized state;
        // resumeAndDestroyReachTheSdkOnlyAfterInit relies on this to observe lifecycle calls
        // before construct().
        Field initialized = TencentLib.class.getDeclaredField("mMsdkInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // Clears any login left by an earlier test, so getLoginRecord and the first login start
        // from nothing.
        WGPlatform.WGLogout();
        ActivityController<CandyCrushSagaActivity> controller = Robolectric.buildActivity(CandyCrushSagaActivity.class).setup();
        // Only com.tencent.mm is installed, so isPlatformInstalled is true for ePlatform_Weixin
        // and false for ePlatform_QQ until a test installs com.tencent.mobileqq.
        install("com.tencent.mm");
        return controller;
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(GameLib.mActivity.getPackageManager()).installPackage(info);
    }

    /** Constructs TencentLib as the engine does, from its own thread. */
    public static TencentLib construct() throws Exception {
        // The constructor runs off the main thread. idleUntil(task::isDone) waits for it to end,
        // and task.get() then returns the instance or rethrows a constructor exception wrapped in
        // ExecutionException.
        FutureTask<TencentLib> task = new FutureTask<>(() -> new TencentLib("wxId", "wxKey", "qqId", "qqKey", "offer"));
        new Thread(task).start();
        Engine.idleUntil(task::isDone);
        return task.get();
    }

    static Object[] last(String name) throws InterruptedException {
        // Waits until at least one matching entry exists, then scans the whole list so the latest
        // match wins. Entries from before a calls.clear() are gone, which is why tests clear
        // before repeating a call.
        Engine.idleUntil(() -> calls.stream().anyMatch(call -> call[0].equals(name)));
        Object[] found = null;
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                found = call;
            }
        }
        return found;
    }

    @Test
    public void loginReachesTheEngineWithThePlatformsTokens() throws Exception {
        TencentLib lib = construct();
        // A login on ePlatform_Weixin fills only the wx tokens (indices 5 and 6) and leaves both
        // QQ tokens null.
        lib.login(EPlatform.ePlatform_Weixin.ordinal());
        Object[] weChat = last("onLoginComplete");
        assertEquals(EPlatform.ePlatform_Weixin.ordinal(), weChat[2]);
        assertNull(weChat[3]);
        assertNull(weChat[4]);
        assertNotNull(weChat[5]);
        assertNotNull(weChat[6]);

        // The QQ login only succeeds once com.tencent.mobileqq is installed; it fills the QQ
        // tokens, leaves the wx access token null and yields a different open id.
        install("com.tencent.mobileqq");
        calls.clear();
        lib.login(EPlatform.ePlatform_QQ.ordinal());
        Object[] qqLogin = last("onLoginComplete");
        assertEquals(EPlatform.ePlatform_QQ.ordinal(), qqLogin[2]);
        assertNotNull(qqLogin[3]);
        assertNotNull(qqLogin[4]);
        assertNull(qqLogin[5]);
        assertNotEquals(weChat[1], qqLogin[1]);
    }

    @Test
    public void loginToAPlatformThatIsNotInstalledReachesTheEngineAsAnError() throws Exception {
        TencentLib lib = construct();
        assertTrue(lib.isPlatformInstalled(EPlatform.ePlatform_Weixin.ordinal()));
        assertFalse(lib.isPlatformInstalled(EPlatform.ePlatform_QQ.ordinal()));

        lib.login(EPlatform.ePlatform_QQ.ordinal());
        Object[] error = last("onLoginError");
        // A platform that is not installed ends in onLoginError with message "QQ NotInstall" and
        // flag 1004 rather than in a completed login.
        assertEquals(List.of(EPlatform.ePlatform_QQ.ordinal(), "QQ NotInstall", 1004), List.of(error).subList(1, 4));
    }

    @Test
    public void loginRecordIsKeptUntilLogout() throws Exception {
        TencentLib lib = construct();
        lib.login(EPlatform.ePlatform_Weixin.ordinal());
        Object[] login = last("onLoginComplete");
        LoginRet record = new LoginRet();
        // getLoginRecord fills the passed LoginRet; its token of type 3 equals the wx access token
        // recorded at index 5.
        lib.getLoginRecord(record);
        assertEquals(login[1], record.open_id);
        assertEquals(login[5], record.getTokenByType(3));

        lib.logout(true);
        // Idling lets the logout finish before the record is read again; afterwards open_id is
        // null.
        Engine.idleUntil(() -> true);
        LoginRet afterLogout = new LoginRet();
        lib.getLoginRecord(afterLogout);
        assertNull(afterLogout.open_id);
    }

    @Test
    public void shareFriendsProfileAndTokenRefreshAnswerTheEngine() throws Exception {
        TencentLib lib = construct();
        lib.sendToWeixin("title", "desc", "url", "tag", new byte[] { 1 }, 1);
        // A share to Weixin answers with flag 0 and the ePlatform_Weixin ordinal.
        assertEquals(List.of(0, EPlatform.ePlatform_Weixin.ordinal()), List.of(last("onShareNotify")).subList(1, 3));

        lib.login(EPlatform.ePlatform_Weixin.ordinal());
        Object friend = last("onLoginComplete")[1];
        lib.logout(true);
        calls.clear();
        // Two logins separated by a logout give two accounts. The first shows up as a friend of
        // the second, and the friends query leaves out the current user.
        lib.login(EPlatform.ePlatform_Weixin.ordinal());
        Object[] me = last("onLoginComplete");

        lib.queryWxGameFriendsInfo();
        List<?> friends = (List<?>) last("onRelationNotify")[2];
        assertTrue(friends.contains(friend));
        assertFalse(friends.contains(me[1]));
        calls.clear();
        lib.queryWxUserInfo();
        assertEquals(List.of(me[1]), last("onRelationNotify")[2]);
        calls.clear();
        lib.queryQqUserInfo();
        // Asking for the QQ profile while logged in to Weixin answers with flag -1.
        assertEquals(-1, last("onRelationNotify")[1]);

        calls.clear();
        lib.refreshWXToken();
        // Refreshing keeps the open id but replaces both wx tokens.
        Object[] refreshed = last("onLoginComplete");
        assertEquals(me[1], refreshed[1]);
        assertNotEquals(me[5], refreshed[5]);
        assertNotEquals(me[6], refreshed[6]);
    }

    @Test
    public void wakeUpIntentsReachOpenUrlSystemOnTheGameThread() throws Exception {
        construct();
        // An intent with fling_action_key is delivered on the main thread, yet both onURLOpen
        // (with "tencent") and onActivityIntent are recorded on GameThread.
        controller.newIntent(new Intent().putExtra("fling_action_key", 1));
        Object[] url = last("onURLOpen");
        assertEquals(List.of("tencent", "GameThread"), List.of(url).subList(1, 3));
        assertEquals("GameThread", last("onActivityIntent")[1]);

        calls.clear();
        // A wx_callback of onReq opens the url "wx".
        controller.newIntent(new Intent().putExtra("wx_callback", "onReq"));
        assertEquals("wx", last("onURLOpen")[1]);

        calls.clear();
        // WXEntryActivity passes an onResp callback with media_tag_name "invite" to onWakeupNotify
        // as flag 0 on ePlatform_Weixin, then finishes itself.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("wx_callback", "onResp").putExtra("media_tag_name", "invite")).setup().get();
        assertEquals(List.of(0, EPlatform.ePlatform_Weixin.ordinal(), "invite"), List.of(last("onWakeupNotify")).subList(1, 4));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void resumeAndDestroyReachTheSdkOnlyAfterInit() throws Exception {
        // Before construct() the SDK is not initialized, so lifecycle changes record nothing.
        controller.pause().resume();
        assertTrue(calls.isEmpty());

        construct();
        controller.pause().resume();
        // After init exactly one resume and one destroy reach WGPlatform, in that order; the
        // pauses and stop in these chains add no entries.
        controller.pause().stop().destroy();
        assertEquals(List.of("WGPlatform.onResume", "WGPlatform.onDestory"),
                calls.stream().map(call -> call[0]).collect(Collectors.toList()));
    }
}
