/*
 * Tests UjoySdkBridge, the entry for a host that takes SDK results as a callback of type and
 * payload rather than through Lua; each callback is recorded in got as "type payload". Events sent
 * before init are held and handed to the first callback, ahead of init_success. startHost starts
 * the platform server, inits with a recording callback and waits for init_success.
 */
package com.sylavik.games.sdk.core;

import android.app.Activity;

import com.sylavik.games.platform.PlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.sylavik.games.sdk.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UjoySdkBridgeTest {
    /**
     * Callbacks may be added from other threads while the test thread reads, hence the
     * copy-on-write list.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();

    /** A new process: the bridge is not yet inited, no login held. */
    @Before
    public void newProcess() {
        // Static state would carry over from the previous test in the same sandbox, so the login
        // manager and both bridge flags are reset.
        ReflectionHelpers.setStaticField(LoginManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UjoySdkBridge.class, "callbackReady", false);
        ReflectionHelpers.setStaticField(UjoySdkBridge.class, "sdkInitialized", false);
    }

    @Test
    public void eventsBeforeInitAreKeptUntilItAndSkuQueriesAnswer() throws Exception {
        UjoySdkBridge.sendEvent("sent_early", new JSONObject().put("n", 1));
        startHost();
        // The early event is the first entry, so it was delivered before init_success.
        assertEquals("sent_early {\"n\":1}", got.get(0));
        UjoySdkBridge.querySkus("com.sylavik.panillaen.gem60,com.sylavik.panillaen.gem680");
        // The answer names both asked products and not gem300, so only the asked SKUs come back.
        until(() -> got.stream().anyMatch(e -> e.startsWith("query_detail ") && e.contains("gem60\"")
                && e.contains("gem680\"") && !e.contains("gem300")));
    }

    @Test
    public void initWithoutACallbackStillInitsAndKeepsEarlierEventsForTheNextCallback() throws Exception {
        UjoySdkBridge.sendEvent("sent_early", new JSONObject().put("n", 2));
        PlatformServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UjoySdkBridge.init(activity, "device8", null);
        // A null callback still completes init; the earlier event is kept and goes to the callback
        // given by the second init.
        until(() -> ReflectionHelpers.<Boolean>getStaticField(UjoySdkBridge.class, "sdkInitialized"));
        UjoySdkBridge.init(activity, "device8", (type, payload) -> got.add(type + " " + payload));
        assertEquals("sent_early {\"n\":2}", got.get(0));
    }

    @Test
    public void loginPayEventBindAndLogoutReachTheHost() {
        startHost();
        UjoySdkBridge.accountLogin();
        guestLogin();
        until(() -> got.stream().anyMatch(e -> e.startsWith("login_success ") && e.contains("\"openId\"")));
        assertEquals(1, UjoySdkBridge.getLoginType());
        UjoySdkBridge.pay("{\"gameOrderId\":\"bridge1\",\"productId\":\"gem60\",\"price\":0.99,\"gameServerId\":3}");
        until(() -> got.stream().anyMatch(e -> e.startsWith("pay_callback ") && e.contains("Cancelled by user")));
        UjoySdkBridge.trackEvent("pve", "{\"pveMapId\":\"bridge6\"}");
        until(() -> PlatformServer.events().stream().anyMatch(e -> e.contains("bridge6")));
        // Feeding the current login result back as a bind result gives a bind_success callback
        // with an empty payload.
        LoginManager.getInstance().handleBindResult(LoginManager.getInstance().getLoginResult());
        assertTrue(got.contains("bind_success "));
        UjoySdkBridge.logout();
        until(() -> got.contains("logout_success "));
    }

    private void startHost() {
        PlatformServer.start();
        UjoySdkBridge.init(Robolectric.buildActivity(Activity.class).setup().get(), "device6", (type, payload) -> got.add(type + " " + payload));
        until(() -> got.contains("init_success init success"));
    }
}
