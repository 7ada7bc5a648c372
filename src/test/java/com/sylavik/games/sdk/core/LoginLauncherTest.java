/*
 * Tests what happens between the game asking for login and the login home: router flags for
 * maintenance and the login queue, the terms screen, automatic login with a cached account,
 * account switching and the back key. router sets a value in the router config before start, and
 * restore puts the router back after every test so later tests see the normal config. The game's
 * login answer is read from the Lua bridge, where "result" "-1" means login was refused or closed.
 */
package com.sylavik.games.sdk.core;

import android.app.AlertDialog;

import com.m2.sdk.ChannelAndroid;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.UjoyInitCallback;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.bean.ServerConfig;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.RichAppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import static com.sylavik.games.sdk.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginLauncherTest {

    @After
    public void restore() throws Exception {
        restoreRouter();
    }

    @Test
    public void maintenanceRouterRefusesLoginAndStaysWhenTheFetchFails() throws Exception {
        router("MAINTENANCE_STATUS", 1);
        RichAppActivity activity = start();
        ChannelAndroid.login("");
        // The maintenance dialog is found by its message text; confirming it refuses the login.
        find("The servers are under maintenance until 10:00 UTC. Please come back later.");
        click("ujoy_btn_right");
        until(() -> lua("login") != null);
        assertEquals("-1", new JSONObject(lua("login")).getString("result"));

        // The applied config is emptied and the router file made unreadable, so the next init's
        // fetch fails; init still succeeds, and maintenance status 1 and the login URL are in
        // force again rather than empty.
        ApiUrls.applyConfig(new ServerConfig());
        Files.write(ROUTER, "down".getBytes());
        // A one-element array so the callback can set a flag the test thread reads.
        boolean[] inited = new boolean[1];
        UJoySDK.initSdk(activity, "device", new UjoyInitCallback() {
            @Override
            public void onInitSuccess() {
                inited[0] = true;
            }

            @Override
            public void onInitFail(String msg) {
            }
        });
        until(() -> inited[0]);
        assertEquals(1, ApiUrls.getMaintenanceStatus());
        assertEquals("https://api.platform.example/v2/user/login", ApiUrls.getLoginUrl());
    }

    @Test
    public void termsFirstThenCachedAccountLogsInAutomatically() throws Exception {
        RichAppActivity activity = start();
        ChannelAndroid.login("");
        click("ujoy_view_user_protocal");
        // The terms link starts a web screen with its address in the "webUrl" extra.
        assertEquals("https://useragreement.platform.example",
                shadowOf(activity).getNextStartedActivity().getStringExtra("webUrl"));
        // Start stays disabled until both the user agreement and the privacy policy are ticked.
        assertFalse(find("ujoy_start").isEnabled());
        click("ujoy_agreen_user_protocal");
        assertFalse(find("ujoy_start").isEnabled());
        click("ujoy_agreen_privacy_policy");
        click("ujoy_start");
        click("ujoy_guest_login");
        click("ujoy_btn_right");
        until(() -> lua("login") != null);
        String uid = new JSONObject(lua("login")).getString("uid");

        // A second start, with the account now cached, logs in without any screen, keeping the
        // same uid and showing no agreement boxes.
        start();
        ChannelAndroid.login("");
        until(() -> lua("login") != null);
        assertEquals(uid, new JSONObject(lua("login")).getString("uid"));
        assertNull(shown("ujoy_agreen_all"));
    }

    @Test
    public void fullQueueRefusesLogin() throws Exception {
        // With both queue thresholds at 0 the queue is full: login is refused at once with a busy
        // toast.
        router("THRESHOLD_MIN", 0);
        router("THRESHOLD_MAX", 0);
        start();
        openLogin();
        until(() -> lua("login") != null);
        assertEquals("-1", new JSONObject(lua("login")).getString("result"));
        assertEquals("Server busy, please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queueCountsDownThenOpensLogin() throws Exception {
        // Only the lower threshold at 0 puts the player in the queue: its countdown shows instead
        // of the login home, which appears after 60 seconds.
        router("THRESHOLD_MIN", 0);
        start();
        openLogin();
        find("ujoy_queue_time");
        assertNull(shown("ujoy_guest_login"));
        pass(60);
        find("ujoy_guest_login");
    }

    @Test
    public void switchAccountOpensLoginHomeAndDestroyEndsPendingLogin() throws Exception {
        UJoySDK.switchAccount(start());
        find("ujoy_guest_login");
        assertTrue(AppContextHolder.isLoginPending());
        // Taking the game activity through pause, stop and destroy ends the pending login.
        game.pause().stop().destroy();
        assertFalse(AppContextHolder.isLoginPending());
    }

    @Test
    public void backKeyOffersTheExitAfterAnAutomaticLogin() throws Exception {
        start();
        ChannelAndroid.login("");
        guestLogin();
        until(() -> lua("login") != null);
        // Calls are cleared and the rate limiter reset before the second login, which is answered
        // with no login screen shown; the back key then offers to exit.
        Cocos2dxLuaJavaBridge.calls.clear();
        RateLimiter.reset();
        ChannelAndroid.login("");
        until(() -> lua("login") != null);
        assertNull(shown("ujoy_login_root"));
        ChannelAndroid.extenInter("keyBackActivity", "{}");
        assertEquals("Exit the game?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
