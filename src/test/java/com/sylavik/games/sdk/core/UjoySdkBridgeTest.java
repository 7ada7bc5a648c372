package com.sylavik.games.sdk.core;

import com.sylavik.games.sdk.Game;
import android.app.Activity;
import android.content.Intent;

import com.helpshift.Helpshift;
import com.sylavik.games.platform.PlatformServer;
import com.sylavik.games.sdk.GameRun;
import com.sylavik.games.sdk.activity.UjoyProtocalActivity;
import com.sylavik.games.sdk.activity.UserManagerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first init meets the events sent before it
public class UjoySdkBridgeTest {
    private final List<String> got = new CopyOnWriteArrayList<>();
    private Activity host;

    @After
    public void logOut() {
        UjoySdkBridge.logout();
        Game.until(() -> LoginManager2.getInstance().getLoginResult() == null);
    }

    @Test
    public void eventsBeforeAndAfterInitReachTheHost() throws Exception {
        UjoySdkBridge.sendEvent("sent_early", new JSONObject().put("n", 1));
        startHost();
        assertEquals("sent_early {\"n\":1}", got.get(0));
        Game.until(() -> got.contains("init_success init success"));

        UjoySdkBridge.querySkus("com.sylavik.panillaen.gem60,com.sylavik.panillaen.gem680");
        Game.until(() -> got.stream().anyMatch(e -> e.startsWith("query_detail ") && e.contains("gem60\"")
                && e.contains("gem680\"") && !e.contains("gem300")));
        UjoySdkBridge.pay("{\"productId\":\"com.sylavik.panillaen.gem60\"}");
        Game.until(() -> got.stream().anyMatch(e -> e.startsWith("pay_callback ") && e.contains("you must login first.")));

        GameRun.logIn(host);
        Game.until(() -> got.stream().anyMatch(e -> e.startsWith("login_success ") && e.contains("\"openId\"")));
        UjoySdkBridge.trackEvent("pve", "{\"pveMapId\":\"bridge6\"}");
        Game.until(() -> PlatformServer.events().stream().anyMatch(e -> e.contains("bridge6")));
        LoginManager2.getInstance().handleBindResult(LoginManager2.getInstance().getLoginResult());
        assertTrue(got.contains("bind_success "));
        UjoySdkBridge.logout();
        Game.until(() -> got.contains("logout_success "));
    }

    @Test
    public void hostOpensTheSdkScreens() throws Exception {
        startHost();
        UjoySdkBridge.rememberActivity(host);
        UjoySdkBridge.openWebView("https://privacy.platform.example");
        assertEquals(UjoyProtocalActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        UjoySdkBridge.showFaqs("{\"tag\":\"vip\"}");
        assertEquals(UjoyProtocalActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        UjoySdkBridge.shareToInstagram("/sdcard/shot.png");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Instagram"));

        GameRun.logIn(host);
        assertEquals(LoginManager2.getInstance().getLoginResult().getLoginMode(), UjoySdkBridge.getLoginType());
        UjoySdkBridge.showConversation("{\"tag\":\"vip\"}");
        assertEquals("conversation", Helpshift.lastShown);
        UjoySdkBridge.showUserCenter();
        Intent center = shadowOf(host).getNextStartedActivity();
        assertEquals(UserManagerActivity.class.getName(), center.getComponent().getClassName());
        UjoySdkBridge.accountLogin();
        // The login view is open: the back key closes it.
        Game.until(() -> !UjoySdkBridge.handleBackPressed());
    }

    private void startHost() {
        PlatformServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        UjoySdkBridge.init(host, "device6", (type, payload) -> got.add(type + " " + payload));
    }
}
