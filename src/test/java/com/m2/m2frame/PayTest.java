/*
 * Runs the game's pay and product-detail calls through ChannelAndroid against PlatformServer and
 * BillingClient, then checks the log lines of the game's pay callback, toasts, the server's orders
 * and the purchases kept by EventStore. setUp starts the game, and tests wait with until for each
 * outcome instead of idling once. tearDown resets every static piece a test may leave behind: the
 * next billing result, the paying flag, and the BillingManager and EventStore singletons.
 */
package com.m2.m2frame;

import com.android.billingclient.api.BillingClient;
import com.m2.sdk.ChannelAndroid;
import com.sylavik.games.platform.PlatformServer;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.BillingManager;
import com.sylavik.games.sdk.core.EventStore;
import com.sylavik.games.sdk.core.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static com.sylavik.games.sdk.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Pay and product details, through ChannelAndroid as the Lua side calls them. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The full product id the game sends; the server records it as gem300.
     */
    private static final String GEM300 = "com.sylavik.panillaen.gem300";

    @Before
    public void setUp() {
        start();
    }

    @After
    public void tearDown() {
        // false, so the next purchase flow is left unpaid, the case the first test relies on.
        BillingClient.deliverNextPurchase(false);
        AppContextHolder.setPaying(false);
        newProcess();
        ReflectionHelpers.setStaticField(EventStore.class, "instance", null);
    }

    @Test
    public void payIsRefusedLoggedOutAndAnUnpaidFlowCancelsTheOrderAndLocksFor3Seconds() throws Exception {
        // The order count before, to show that a logged-out pay creates no server order.
        int orders = PlatformServer.orders().size();
        ChannelAndroid.pay(order("out1", GEM300));
        until(() -> payLogs().contains("pay fail:you must login first."));
        assertEquals(orders, PlatformServer.orders().size());

        // Logging in as a guest first lets the next pay reach the store.
        ChannelAndroid.login("");
        guestLogin();
        ChannelAndroid.pay(order("unpaid1", GEM300));
        until(() -> payLogs().contains("pay fail:Cancelled by user"));
        assertEquals("Cancelled by user", ShadowToast.getTextOfLatestToast());
        // The server order is cancelled and records the short product id.
        until(() -> "cancelled".equals(serverOrder("unpaid1").get("status")));
        assertEquals("gem300", serverOrder("unpaid1").get("productId"));

        // A pay right after a failed one is refused before any server order is made; after 3
        // seconds pay works again.
        ChannelAndroid.pay(order("unpaid2", GEM300));
        until(() -> payLogs().contains("pay fail:Operation too frequent, please try again later"));
        assertNull(serverOrder("unpaid2"));
        Thread.sleep(3000);
        ChannelAndroid.pay(order("unpaid3", GEM300));
        until(() -> serverOrder("unpaid3") != null && "cancelled".equals(serverOrder("unpaid3").get("status")));
    }

    @Test
    public void aPaidPurchaseIsStoredVerifiedConsumedAndRemoved() {
        ChannelAndroid.login("");
        guestLogin();
        BillingClient.deliverNextPurchase(true);
        ChannelAndroid.pay(order("paid1", GEM300));
        // A paid flow logs both an unknown result and a success.
        until(() -> payLogs().contains("pay success"));
        assertTrue(payLogs().contains("pay unknown:"));
        Map<String, String> order = serverOrder("paid1");
        assertEquals("paid", order.get("status"));
        // Once verified and consumed, no purchase is left in EventStore.
        assertNull(EventStore.getInstance().getPurchases());
        // The store was told to consume it: a second purchase of the same product goes through.
        ShadowLog.clear();
        BillingClient.deliverNextPurchase(true);
        ChannelAndroid.pay(order("paid2", GEM300));
        until(() -> payLogs().contains("pay success"));
        // Each purchase carries its own token on its server order.
        assertFalse(order.get("purchaseToken").equals(serverOrder("paid2").get("purchaseToken")));
    }

    @Test
    public void aPurchaseLeftUnverifiedIsVerifiedAfterALaterLogin() throws Exception {
        ChannelAndroid.login("");
        guestLogin();
        String openId = LoginManager.getInstance().getLoginResult().getOpenId();
        BillingClient.deliverNextPurchase(true);
        ChannelAndroid.pay(order("later1", GEM300));
        // The order exists; the main looper has not yet run its answer, so the purchase comes after this.
        until(() -> serverOrder("later1") != null);
        // Expiring the account token makes verification fail, so the purchase stays stored and the
        // order stays created.
        PlatformServer.accounts().get(openId).put("token", "expired");
        until(() -> payLogs().contains("pay unknown:"));
        // A short pause, so that a late success would show before the checks.
        Thread.sleep(500);
        assertEquals(1, EventStore.getInstance().getPurchases().size());
        assertEquals("created", serverOrder("later1").get("status"));
        assertFalse(payLogs().contains("pay success"));

        // Logging out, dropping the billing singleton and logging in again as the same guest
        // resumes the stored purchase.
        ChannelAndroid.logout("");
        until(() -> LoginManager.getInstance().getLoginResult() == null);
        newProcess();
        ChannelAndroid.login("");
        guestLogin();
        assertEquals(openId, LoginManager.getInstance().getLoginResult().getOpenId());
        // The stored purchase is verified without a new pay call and then removed.
        until(() -> "paid".equals(serverOrder("later1").get("status")));
        until(() -> EventStore.getInstance().getPurchases() == null);
    }

    @Test
    public void anUnknownProductEndsThePayFlowWithItsError() {
        ChannelAndroid.login("");
        guestLogin();
        BillingClient.deliverNextPurchase(true);
        // gem999 is unknown to the store: the flow fails with its error, cancels the order and
        // stores nothing.
        ChannelAndroid.pay(order("unknown1", "com.sylavik.panillaen.gem999"));
        until(() -> payLogs().contains("pay fail:Product or order does not exist"));
        until(() -> "cancelled".equals(serverOrder("unknown1").get("status")));
        assertNull(EventStore.getInstance().getPurchases());
    }

    @Test
    public void requestProductInfoAnswersTheDetailsOfTheProductsTheStoreKnows() throws Exception {
        // Three ids, one of them unknown; the answer holds details only for the two the store
        // knows.
        ChannelAndroid.extenInter("requestProductInfo", "[\"com.sylavik.panillaen.gem60\",\"" + GEM300 + "\",\"gem999\"]");
        until(() -> lua("requestProductInfo") != null);
        JSONObject details = new JSONObject(lua("requestProductInfo"));
        assertEquals(2, details.length());
        JSONObject gem300 = details.getJSONObject(GEM300);
        assertEquals("300 Gems", gem300.getString("localizedTitle"));
        assertEquals("A bag of gems.", gem300.getString("localizedDescription"));
        // The price has no currency sign; priceLocale carries the sign.
        assertEquals("4.99", gem300.getString("price"));
        assertEquals("US$", gem300.getString("priceLocale"));
        assertEquals("0.99", details.getJSONObject("com.sylavik.panillaen.gem60").getString("price"));
    }

    /** The game's order JSON (com.m2.m2frame.OrderInfo). */
    private static String order(String gameOrderId, String productId) {
        // Amount, server and user ids are fixed; only the game order id and the product id vary.
        return "{\"orderId\":\"" + gameOrderId + "\",\"productId\":\"" + productId
                + "\",\"orderAmount\":\"4.99\",\"serverId\":\"3\",\"userId\":\"role7\",\"extendInfo\":\"x\"}";
    }

    private static Map<String, String> serverOrder(String gameOrderId) {
        // The first order whose gameOrderId matches, or null when none exists yet.
        return PlatformServer.orders().values().stream().filter(o -> gameOrderId.equals(o.get("gameOrderId"))).findFirst().orElse(null);
    }

    /** What the game's pay callback logged (it answers payFinish 10, 1 and 20 with a log line). */
    private static String payLogs() {
        StringBuilder text = new StringBuilder();
        // Messages are joined with newlines, so a contains check can match a whole log line or
        // part of one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UJSDKUtil")) text.append(item.msg).append('\n');
        return text.toString();
    }

    /** A new process: the billing singleton starts over (the purchase store on disk stays). */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(BillingManager.class, "instance", null);
    }
}
