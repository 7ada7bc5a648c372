package com.m2.m2frame;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.android.billingclient.api.BillingClient;
import com.m2.sdk.ChannelAndroid;
import com.sylavik.games.platform.PlatformServer;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.BillingManager;
import com.sylavik.games.sdk.core.EventStore;
import com.sylavik.games.sdk.core.LoginManager2;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.RichAppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G5/S13 pay and G9/S14 product details, through ChannelAndroid as the Lua side calls them. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String GEM300 = "com.sylavik.panillaen.gem300";

    @Before
    public void setUp() {
        PlatformServer.start();
        Robolectric.buildActivity(RichAppActivity.class).setup();
        ChannelAndroid.init("");
        await(() -> Cocos2dxLuaJavaBridge.calls.stream().anyMatch(c -> c.startsWith("inited ")));
    }

    @After
    public void tearDown() throws Exception {
        BillingClient.deliverNextPurchase(false);
        LoginManager2.getInstance().clearLoginResult();
        AppContextHolder.setPaying(false);
        newProcess();
        java.lang.reflect.Field store = EventStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    @Test
    public void payIsRefusedLoggedOutAndAnUnpaidFlowCancelsTheOrderAndLocksFor3Seconds() throws Exception {
        int orders = PlatformServer.orders().size();
        ChannelAndroid.pay(order("out1", GEM300));
        await(() -> payLogs().contains("pay fail:you must login first."));
        assertEquals(orders, PlatformServer.orders().size());

        login();
        ChannelAndroid.pay(order("unpaid1", GEM300));
        await(() -> payLogs().contains("pay fail:Cancelled by user"));
        assertEquals("Cancelled by user", ShadowToast.getTextOfLatestToast());
        await(() -> "cancelled".equals(serverOrder("unpaid1").get("status")));
        assertEquals("gem300", serverOrder("unpaid1").get("productId"));

        ChannelAndroid.pay(order("unpaid2", GEM300));
        await(() -> payLogs().contains("pay fail:Operation too frequent, please try again later"));
        assertNull(serverOrder("unpaid2"));
        Thread.sleep(3000);
        ChannelAndroid.pay(order("unpaid3", GEM300));
        await(() -> serverOrder("unpaid3") != null && "cancelled".equals(serverOrder("unpaid3").get("status")));
    }

    @Test
    public void aPaidPurchaseIsStoredVerifiedConsumedAndRemoved() {
        login();
        BillingClient.deliverNextPurchase(true);
        ChannelAndroid.pay(order("paid1", GEM300));
        await(() -> payLogs().contains("pay success"));
        assertTrue(payLogs().contains("pay unknown:"));
        Map<String, String> order = serverOrder("paid1");
        assertEquals("paid", order.get("status"));
        assertNull(EventStore.getInstance().getPurchases());
        // The store was told to consume it: a second purchase of the same product goes through.
        ShadowLog.clear();
        BillingClient.deliverNextPurchase(true);
        ChannelAndroid.pay(order("paid2", GEM300));
        await(() -> payLogs().contains("pay success"));
        assertFalse(order.get("purchaseToken").equals(serverOrder("paid2").get("purchaseToken")));
    }

    @Test
    public void aPurchaseLeftUnverifiedIsVerifiedAfterALaterLogin() throws Exception {
        login();
        String openId = LoginManager2.getInstance().getLoginResult().getOpenId();
        BillingClient.deliverNextPurchase(true);
        ChannelAndroid.pay(order("later1", GEM300));
        // The order exists; the main looper has not yet run its answer, so the purchase comes after this.
        await(() -> serverOrder("later1") != null);
        PlatformServer.accounts().get(openId).put("token", "expired");
        await(() -> payLogs().contains("pay unknown:"));
        Thread.sleep(500);
        assertEquals(1, EventStore.getInstance().getPurchases().size());
        assertEquals("created", serverOrder("later1").get("status"));
        assertFalse(payLogs().contains("pay success"));

        ChannelAndroid.logout("");
        await(() -> LoginManager2.getInstance().getLoginResult() == null);
        newProcess();
        login();
        assertEquals(openId, LoginManager2.getInstance().getLoginResult().getOpenId());
        await(() -> "paid".equals(serverOrder("later1").get("status")));
        await(() -> EventStore.getInstance().getPurchases() == null);
    }

    @Test
    public void anUnknownProductEndsThePayFlowWithItsError() {
        login();
        BillingClient.deliverNextPurchase(true);
        ChannelAndroid.pay(order("unknown1", "com.sylavik.panillaen.gem999"));
        await(() -> payLogs().contains("pay fail:Product or order does not exist"));
        await(() -> "cancelled".equals(serverOrder("unknown1").get("status")));
        assertNull(EventStore.getInstance().getPurchases());
    }

    @Test
    public void requestProductInfoAnswersTheDetailsOfTheProductsTheStoreKnows() throws Exception {
        ChannelAndroid.extenInter("requestProductInfo", "[\"com.sylavik.panillaen.gem60\",\"" + GEM300 + "\",\"gem999\"]");
        await(() -> Cocos2dxLuaJavaBridge.calls.stream().anyMatch(c -> c.startsWith("requestProductInfo ")));
        String answer = Cocos2dxLuaJavaBridge.calls.stream().filter(c -> c.startsWith("requestProductInfo ")).findFirst().get();
        JSONObject details = new JSONObject(answer.substring("requestProductInfo ".length()));
        assertEquals(2, details.length());
        JSONObject gem300 = details.getJSONObject(GEM300);
        assertEquals("300 Gems", gem300.getString("localizedTitle"));
        assertEquals("A bag of gems.", gem300.getString("localizedDescription"));
        assertEquals("4.99", gem300.getString("price"));
        assertEquals("US$", gem300.getString("priceLocale"));
        assertEquals("0.99", details.getJSONObject("com.sylavik.panillaen.gem60").getString("price"));
    }

    /** The game's order JSON (com.m2.m2frame.OrderInfo). */
    private static String order(String gameOrderId, String productId) {
        return "{\"orderId\":\"" + gameOrderId + "\",\"productId\":\"" + productId
                + "\",\"orderAmount\":\"4.99\",\"serverId\":\"3\",\"userId\":\"role7\",\"extendInfo\":\"x\"}";
    }

    private static Map<String, String> serverOrder(String gameOrderId) {
        return PlatformServer.orders().values().stream().filter(o -> gameOrderId.equals(o.get("gameOrderId"))).findFirst().orElse(null);
    }

    /** What the game's pay callback logged (it answers payFinish 10, 1 and 20 with a log line). */
    private static String payLogs() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UJSDKUtil")) text.append(item.msg).append('\n');
        return text.toString();
    }

    /** A new process: the billing singleton starts over (the purchase store on disk stays). */
    private static void newProcess() throws Exception {
        java.lang.reflect.Field f = BillingManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The guest login through the SDK screens, clicking each one the player meets on the way. */
    private static void login() {
        com.sylavik.games.sdk.core.RateLimiter.reset(); // a player's taps come slower than the 1 s login throttle
        ChannelAndroid.login("");
        int[] ids = {R.id.ujoy_agreen_all, R.id.ujoy_start, R.id.ujoy_guest_login, R.id.ujoy_btn_right};
        for (int i = 0; i < ids.length; i++) {
            int from = i;
            await(() -> LoginManager2.getInstance().getLoginResult() != null
                    || java.util.Arrays.stream(ids, from, ids.length).anyMatch(id -> find(id) != null));
            if (find(ids[i]) != null) find(ids[i]).performClick();
        }
        await(() -> LoginManager2.getInstance().getLoginResult() != null);
    }

    private static View find(int id) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        View view = wm.getRootView(names[names.length - 1]).findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    /** Runs the main looper until the condition holds (HTTPS answers come from other threads). */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }
}
