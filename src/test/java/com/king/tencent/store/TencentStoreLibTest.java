/*
 * Tests the purchase and product-list flows of TencentStoreLib. Its engine callbacks are shadowed
 * into a list of strings, and APPayGameService.LaunchMp is shadowed to record its session
 * arguments and hand the observer to a per-test answer. Results from the payment service are not
 * passed on at once: tests idle, see nothing recorded, and only get callbacks after
 * store.update(). Setup reuses TencentLibTest's start, and logins go through TencentLib before any
 * store call that needs a token.
 */
package com.king.tencent.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.king.candycrushsaga.Engine;
import com.king.tencent.TencentLib;
import com.king.tencent.TencentLibTest;
import com.pay.api.APPayGameService;
import com.pay.api.APPayResponseInfo;
import com.pay.http.IAPHttpAnsObserver;
import com.pay.network.modle.APMpAns;
import com.pay.tool.APProductItem;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.consts.EPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TencentStoreLibTest.ShadowTencentStoreLib.class, TencentStoreLibTest.ShadowAPPayGameService.class })
public class TencentStoreLibTest {
    // Filled from more than one thread and read by the test thread, hence the copy-on-write list.
    static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implements(TencentStoreLib.class)
    public static class ShadowTencentStoreLib {
        @Implementation
        protected void onProductRequestFailed(int errorCode) {
            calls.add("failed " + errorCode);
        }

        @Implementation
        protected void onProductRequestResponseReceived(String productKey, float price, String name, String priceString) {
            calls.add("product " + productKey + " " + price + " " + name + " " + priceString);
        }

        @Implementation
        protected void onAllProductsReceived() {
            calls.add("all products");
        }

        @Implementation
        protected void onPurchaseFinished(APPayResponseInfo info) {
            calls.add("purchase finished " + info.resultCode);
        }

        @Implementation
        protected void onNeedRelogin() {
            calls.add("need relogin");
        }
    }

    /** Plays Midas' server for the product list: answers with what the test sets. */
    @Implements(APPayGameService.class)
    public static class ShadowAPPayGameService {
        /**
         * Static and set by each product-list test before RequestOnlineProductList. If a test
         * reaches LaunchMp without setting it, it gets the previous test's answer, or a
         * NullPointerException if none was ever set.
         */
        static Consumer<IAPHttpAnsObserver> answer;

        @Implementation
        protected static void LaunchMp(String openId, String openKey, String sessionId, String sessionType,
                String zoneId, String pf, String pfKey, IAPHttpAnsObserver observer) {
            calls.add("LaunchMp " + openId + " " + openKey + " " + sessionId + " " + sessionType);
            answer.accept(observer);
        }
    }

    private TencentStoreLib store;

    @Before
    public void setUp() throws Exception {
        calls.clear();
        TencentLibTest.startWithWeChatInstalled();
        store = new TencentStoreLib(1L, "offer", "test", false);
    }

    private static LoginRet loginToWeChat() throws Exception {
        TencentLib lib = TencentLibTest.construct();
        lib.login(EPlatform.ePlatform_Weixin.ordinal());
        // Idling lets the login callback finish before the record is read.
        Engine.idleUntil(() -> true);
        LoginRet login = new LoginRet();
        lib.getLoginRecord(login);
        return login;
    }

    private static APProductItem item(String id, String price, String name, String num) {
        APProductItem item = new APProductItem();
        item.productId = id;
        item.price = price;
        item.name = name;
        item.num = num;
        return item;
    }

    @Test
    public void purchaseBeforeTheSdkIsInitializedFailsAtOnce() {
        // Before TencentLib is constructed, both calls fail at once with code -1, without waiting
        // for update().
        store.Purchase("gold", "10");
        store.RequestOnlineProductList();
        assertEquals(List.of("failed -1", "failed -1"), calls);
    }

    @Test
    public void purchaseAfterLoginAnswersUnpaidThroughUpdate() throws Exception {
        loginToWeChat();
        store.Purchase("gold", "10");
        Engine.idleUntil(() -> true);
        // APPayGameService answers this purchase with result code 2 (not paid), but the answer is
        // held until update() delivers it as "purchase finished 2".
        assertTrue(calls.isEmpty());
        store.update();
        assertEquals(List.of("purchase finished 2"), calls);
    }

    @Test
    public void purchaseWithoutLoginAsksForANewLogin() throws Exception {
        TencentLibTest.construct();
        // Constructed but not logged in, so the purchase goes out without a token; the payment
        // service asks for a new login, which surfaces as "need relogin" after update().
        store.Purchase("gold", "10");
        Engine.idleUntil(() -> true);
        store.update();
        assertEquals(List.of("need relogin"), calls);
    }

    @Test
    public void productListItemsReachTheEngineThroughUpdate() throws Exception {
        LoginRet login = loginToWeChat();
        List<APProductItem> items = new ArrayList<>();
        items.add(item("gold", "600", "Gold bars", "5"));
        items.add(item("lives", "250", "Lives", "1"));
        ShadowAPPayGameService.answer = observer -> observer.onFinish(new APMpAns(0, items));

        store.RequestOnlineProductList();
        Engine.idleUntil(() -> true);
        // Only the LaunchMp entry exists before update(). For a Weixin login its arguments are the
        // open id, the type-3 token, session id hy_gameid and session type wc_actoken.
        assertEquals(1, calls.size());
        store.update();
        // Prices arrive as strings in hundredths: "600" becomes 6.0 with display string 6.00, and
        // "250" becomes 2.5 with 2.50. The num field is not passed on, and "all products" follows
        // the last item.
        assertEquals(List.of("LaunchMp " + login.open_id + " " + login.getTokenByType(3) + " hy_gameid wc_actoken",
                "product gold 6.0 Gold bars 6.00", "product lives 2.5 Lives 2.50", "all products"), calls);
    }

    @Test
    public void productListWithAFailedResultCodeOrAnErrorReachesTheEngine() throws Exception {
        loginToWeChat();
        // A nonzero result code in onFinish (3) is reported as "failed 3". The two entries are
        // LaunchMp and the failure, with no "all products".
        ShadowAPPayGameService.answer = observer -> observer.onFinish(new APMpAns(3, new ArrayList<>()));
        store.RequestOnlineProductList();
        Engine.idleUntil(() -> true);
        store.update();
        assertEquals("failed 3", calls.get(calls.size() - 1));
        assertEquals(2, calls.size());

        calls.clear();
        // onError is reported the same way, with its result code 1018 passed through.
        ShadowAPPayGameService.answer = observer -> observer.onError(new APMpAns(1018, new ArrayList<>()));
        store.RequestOnlineProductList();
        Engine.idleUntil(() -> true);
        store.update();
        assertEquals("failed 1018", calls.get(calls.size() - 1));
        assertEquals(2, calls.size());
    }
}
