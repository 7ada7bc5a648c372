/*
 * Tests the user centre end to end. Each test starts the game, registers or logs in through Game's
 * helpers, opens UserManagerActivity from the intent the SDK started, and checks both the screen
 * and the account map PlatformServer keeps. The map fetched once is read again after each change,
 * so the server is expected to update that same map. toast() and loginResult() wait on the main
 * looper for asynchronous answers.
 */
package com.sylavik.games.sdk.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import com.m2.sdk.ChannelAndroid;
import com.sylavik.games.platform.PlatformServer;
import com.sylavik.games.sdk.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.sylavik.games.sdk.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    static void toast(String text) {
        // Waits for that exact text, then resets toasts so a following toast("Changed") must see a
        // new toast and not the old one.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    static String loginResult() throws Exception {
        // Returns the result of the last login answer. Callers clear the call log first so an
        // older answer cannot end the wait.
        until(() -> lua("login") != null);
        return new JSONObject(lua("login")).getString("result");
    }

    @Test
    public void profileAvatarNicknamePasswordDeletionThenRestore() throws Exception {
        start();
        openLogin();
        click("ujoy_login_ujoy");
        String email = "u" + System.nanoTime() + "@mail.com";
        register(email, "abc123");
        Map<String, String> account = PlatformServer.accounts().get(new JSONObject(lua("login")).getString("uid"));
        ChannelAndroid.extenInter("accountInfo", "");
        UserManagerActivity centre = open(UserManagerActivity.class);
        assertTrue(((TextView) find("ujoy_name")).getText().toString().contains("@mail.com"));

        click("ujoy_user_icon");
        click("ujoy_avatar_iv");
        toast("Changed");
        assertTrue(!account.getOrDefault("headImageIcon", "").isEmpty());

        click("ujoy_nickname_rl");
        type("ujoy_new_nickname", "Hero");
        click("ujoy_finish");
        toast("Changed");
        assertEquals("Hero", account.get("nickname"));
        find("ujoy_user_icon");

        // Found by its visible text, not by id.
        click("Change password");
        type("ujoy_modify_old", "abc123");
        type("ujoy_modify_new", "xyz789");
        type("ujoy_modify_pwd_again", "xyz789");
        click("ujoy_finish");
        toast("Changed");

        click("Delete account");
        type("ujoy_et", "Delete account");
        click("ujoy_btn_finish");
        click("ujoy_btn_right");
        until(() -> lua("logout") != null);
        assertTrue(centre.isFinishing());
        opened.pause().stop().destroy();
        // The server holds status 2 after deletion; the restore below must change it.
        assertEquals("2", account.get("status"));

        Cocos2dxLuaJavaBridge.calls.clear();
        ChannelAndroid.login("");
        click("ujoy_login_ujoy");
        type("ujoy_input_email", email);
        type("ujoy_input_pwd", "xyz789");
        click("ujoy_login");
        // Logging in to the deleted account shows a notice naming 6 or 7 days. Declining it
        // answers -1 to Lua.
        assertTrue(((TextView) find("ujoy_notice_content")).getText().toString().matches("(?s).*[67] days.*"));
        click("ujoy_btn_left");
        assertEquals("-1", loginResult());
        Cocos2dxLuaJavaBridge.calls.clear();
        ChannelAndroid.login("");
        // A new login call offers Restore directly; restoring answers 0 and clears status 2.
        click("Restore");
        assertEquals("0", loginResult());
        assertTrue(!"2".equals(account.get("status")));
    }

    @Test
    public void deletionAnsweredAfterTheCentreIsGoneStillLogsOut() throws Exception {
        start();
        openLogin();
        click("ujoy_login_ujoy");
        register("d" + System.nanoTime() + "@mail.com", "abc123");
        ChannelAndroid.extenInter("accountInfo", "");
        open(UserManagerActivity.class);
        click("Delete account");
        type("ujoy_et", "Delete account");
        click("ujoy_btn_finish");
        // The centre is destroyed before the deletion is answered, yet a logout must still reach
        // Lua.
        opened.pause().stop().destroy();
        until(() -> lua("logout") != null);
    }

    /** A guest opens the bind list and taps the row's Bind; the account bound is the one the guest's uid holds. */
    private static UserManagerActivity guestBinds(String row) throws Exception {
        start();
        ChannelAndroid.login("");
        guestLogin();
        ChannelAndroid.extenInter("bindAccount", "");
        UserManagerActivity bind = open(UserManagerActivity.class);
        ((ViewGroup) find(row).getParent()).findViewById(R.id.ujoy_bind_item_status_text).performClick();
        return bind;
    }

    private static String bound(String key) throws Exception {
        until(() -> lua("bindAccount") != null);
        // The uid from the guest's login answer keys the server account that the bound value is
        // read from.
        return PlatformServer.accounts().get(new JSONObject(lua("login")).getString("uid")).get(key);
    }

    @Test
    public void guestBindsAnEmailAccount() throws Exception {
        UserManagerActivity bind = guestBinds("Email");
        String email = "b" + System.nanoTime() + "@mail.com";
        register(email, "abc123");
        assertEquals(email, bound("email"));
        // An email bind answers with ujoyLoginType 0 and finishes the bind list.
        assertEquals("0", new JSONObject(lua("bindAccount")).getString("ujoyLoginType"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void guestBindsGoogleFromTheBindList() throws Exception {
        UserManagerActivity bind = guestBinds("Google");
        String account = "b" + System.nanoTime() + "@mail.com";
        // signIn plays the sign-in screen started for a result and returns its result to the bind
        // list.
        signIn(bind, account);
        assertEquals(account, bound("googleId"));
    }
}
