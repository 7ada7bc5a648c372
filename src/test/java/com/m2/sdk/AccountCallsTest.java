/*
 * Plays the account flow from Lua's side: ChannelAndroid.login opens the SDK's login, Game's
 * helpers tap through it, and the JSON the SDK hands to Lua is checked field by field. A guest
 * login must create an account the PlatformServer knows, stamped with a time and signed. Closing
 * the screen must answer -1 with no uid and a time of 0.
 */
package com.m2.sdk;

import com.sylavik.games.platform.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.sylavik.games.sdk.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest {

    @Test
    public void loginAsGuestAnswersLuaThenLogoutAnswers() throws Exception {
        start();
        ChannelAndroid.login("");
        guestLogin();
        JSONObject answer = new JSONObject(lua("login"));
        assertEquals("0", answer.getString("result"));
        assertEquals("ujoy", answer.getString("loginType"));
        assertEquals("1", answer.getString("ujoyLoginType"));
        assertTrue(PlatformServer.accounts().containsKey(answer.getString("uid")));
        assertTrue(new JSONObject(answer.getString("extParam")).getLong("time") > 0);
        // Only the signature's length, 32 characters, is checked, not its content.
        assertEquals(32, answer.getString("signature").length());
        ChannelAndroid.logout("");
        // The logout answer's content is not checked; any answer ends the wait.
        until(() -> lua("logout") != null);
    }

    @Test
    public void closingTheLoginScreenAnswersFailure() throws Exception {
        start();
        openLogin();
        click("ujoy_title_close");
        until(() -> lua("login") != null);
        JSONObject answer = new JSONObject(lua("login"));
        assertEquals("-1", answer.getString("result"));
        assertEquals(0, new JSONObject(answer.getString("extParam")).getLong("time"));
        assertTrue(!answer.has("uid"));
    }
}
