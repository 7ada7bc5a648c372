/*
 * Robolectric tests that drive the SDK's login screens the way a player would. The game asks for
 * login through ChannelAndroid, views are clicked and filled by resource name, and results are
 * read from toasts, view state and the JSON answer the game receives over the Lua bridge. Between
 * logins, logoutAndOpenLogin clears the recorded bridge calls, which is what makes loginAnswer
 * wait for the new answer instead of returning the last one. The Google and Facebook tests share
 * one sign-in script that differs only in button, expected login type and account key.
 */
package com.sylavik.games.sdk.auth;

import android.widget.TextView;

import com.m2.sdk.ChannelAndroid;
import com.sun.net.httpserver.HttpsServer;
import com.sylavik.games.platform.PlatformServer;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.bean.ServerConfig;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.RichAppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.sylavik.games.sdk.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /** Logs out through the game and opens the login home again. */
    static void logoutAndOpenLogin() {
        // Logging out first and waiting for the game's "logout" call makes sure the old session
        // has ended before a new login is asked for.
        ChannelAndroid.logout("");
        until(() -> lua("logout") != null);
        // Clearing the recorded calls lets the next loginAnswer wait for a fresh answer; without
        // it, lua("login") would still hold the previous login and return at once.
        Cocos2dxLuaJavaBridge.calls.clear();
        ChannelAndroid.login("");
    }

    static JSONObject loginAnswer() throws Exception {
        // Relies on the calls having been cleared since the last login; "result" is "0" on success
        // and "-1" when login is closed.
        until(() -> lua("login") != null);
        return new JSONObject(lua("login"));
    }

    static void toast(String text) {
        // Only the latest toast is compared, and exactly, so a matching toast left from an earlier
        // step also ends the wait.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void guestHintFirstTimeThenOnceADay() throws Exception {
        start();
        ChannelAndroid.login("");
        guestLogin();
        assertEquals("0", loginAnswer().getString("result"));
        logoutAndOpenLogin();
        click("ujoy_guest_login");
        click("ujoy_btn_right");
        assertEquals("0", loginAnswer().getString("result"));
        logoutAndOpenLogin();
        click("ujoy_guest_login");
        // Once the hint has been confirmed, the next guest login goes ahead without the hint's
        // button and answers ujoyLoginType "1".
        assertNull(shown("ujoy_btn_right"));
        assertEquals("1", loginAnswer().getString("ujoyLoginType"));
    }

    @Test
    public void registerChecksThenEmailLoginRemembered() throws Exception {
        RichAppActivity activity = start();
        // A fresh address from the nano clock, so the registration never meets an account the
        // platform server already holds.
        String email = "p" + System.nanoTime() + "@mail.com";
        openLogin();
        click("ujoy_login_ujoy");
        // Each invalid step is checked in order by its toast: empty fields, an email without @, a
        // five-character password, then two passwords that differ.
        click("ujoy_login");
        toast("Please enter your email and password");
        click("ujoy_goto_register");
        type("ujoy_input_email", "p.mail.com");
        click("ujoy_regiter");
        toast("Please enter a valid email address");
        type("ujoy_input_email", email);
        type("ujoy_input_pwd", "abc12");
        click("ujoy_regiter");
        toast("Password must be 6–13 letters or digits");
        type("ujoy_input_pwd", "abc123");
        type("ujoy_input_pwd_again", "abc124");
        click("ujoy_regiter");
        toast("The passwords do not match");
        // Unticking the agreement disables the register button; the second click ticks it again
        // before the valid retry.
        click("ujoy_login_agree");
        assertFalse(find("ujoy_regiter").isEnabled());
        click("ujoy_login_agree");
        type("ujoy_input_pwd_again", "abc123");
        click("ujoy_regiter");
        assertEquals("0", loginAnswer().getString("ujoyLoginType"));

        logoutAndOpenLogin();
        click("ujoy_login_ujoy");
        // Remember is ticked so that, after the next logout, the email field comes back filled
        // with this address.
        click("ujoy_login_remember");
        type("ujoy_input_email", email);
        type("ujoy_input_pwd", "abc124");
        click("ujoy_login");
        // A wrong password is reported with the SDK's error string for code 20001, read from
        // resources.
        toast(activity.getString(R.string.ujoy_string_err_20001));
        type("ujoy_input_pwd", "abc123");
        click("ujoy_login");
        assertEquals("0", loginAnswer().getString("result"));
        logoutAndOpenLogin();
        click("ujoy_login_ujoy");
        assertEquals(email, ((TextView) find("ujoy_input_email")).getText().toString());
    }

    @Test
    public void forgotPasswordSendsCodeWithCountdownThenResetsAfterAWrongCode() throws Exception {
        start();
        String email = "f" + System.nanoTime() + "@mail.com";
        openLogin();
        click("ujoy_login_ujoy");
        register(email, "abc123");
        logoutAndOpenLogin();
        click("ujoy_login_ujoy");
        click("ujoy_forget_pwd");
        type("ujoy_input_email", email);
        click("ujoy_getcode");
        // The send-code button shows the seconds left, starting at 30, and stays disabled until
        // the countdown ends.
        until(() -> "30".equals(((TextView) find("ujoy_getcode")).getText().toString()));
        assertFalse(find("ujoy_getcode").isEnabled());
        pass(30);
        assertTrue(find("ujoy_getcode").isEnabled());
        // A wrong code is not checked at this step: the screen moves on to the new password, and
        // the error comes only when that is submitted, with the loading layer gone.
        type("ujoy_verification_code", "000000");
        click("ujoy_continue");
        type("ujoy_input_pwd", "xyz789");
        type("ujoy_input_pwd_again", "xyz789");
        click("ujoy_continue");
        toast("Wrong verification code");
        assertNull(shown("ujoy_loading_layout"));
        click("ujoy_title_back");
        type("ujoy_verification_code", PlatformServer.lastCode());
        click("ujoy_continue");
        type("ujoy_input_pwd", "xyz789");
        type("ujoy_input_pwd_again", "xyz789");
        click("ujoy_continue");
        toast("Password reset, please log in");
        type("ujoy_input_email", email);
        type("ujoy_input_pwd", "xyz789");
        click("ujoy_login");
        assertEquals("0", loginAnswer().getString("result"));
    }

    @Test
    public void anAnswerCutOffMidwayIsANetworkError() throws Exception {
        // Port 0 lets the server take any free port. Response length 0 makes the body chunked, so
        // half a JSON object can be written before the exchange fails, leaving the client a
        // cut-off answer.
        HttpsServer cut = PlatformServer.serve(0, exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"code\":0,".getBytes());
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        try {
            start();
            openLogin();
            ServerConfig router = new ServerConfig();
            // Points the SDK's API at the cut-off server, so the guest login's request gets the
            // broken answer.
            router.domain = "https://api.platform.example:" + cut.getAddress().getPort();
            router.apiVersion = "v2";
            ApiUrls.applyConfig(router);
            click("ujoy_guest_login");
            click("ujoy_btn_right");
            toast("Network error, please check your connection");
        } finally {
            // Stopped in finally so the port is freed even when an assert fails.
            cut.stop(0);
        }
    }

    /** Signs in on the provider's screen: an account keeps its uid, another gets another; back leaves the home usable. */
    private static void signInTwiceAnotherThenBack(String button, String loginType, String idKey) throws Exception {
        RichAppActivity activity = start();
        String account = "a" + System.nanoTime() + "@mail.com";
        openLogin();
        click(button);
        signIn(activity, account);
        JSONObject answer = loginAnswer();
        assertEquals(loginType, answer.getString("ujoyLoginType"));
        // The platform account under the returned uid stores the provider's account under idKey,
        // for example "googleId" for Google.
        assertEquals(account, PlatformServer.accounts().get(answer.getString("uid")).get(idKey));
        logoutAndOpenLogin();
        click(button);
        signIn(activity, account);
        assertEquals(answer.getString("uid"), loginAnswer().getString("uid"));
        logoutAndOpenLogin();
        click(button);
        signIn(activity, "other" + account);
        assertFalse(answer.getString("uid").equals(loginAnswer().getString("uid")));
        logoutAndOpenLogin();
        click(button);
        // A null account leaves the provider screen without signing in; once loading ends, closing
        // the login home answers result "-1".
        signIn(activity, null);
        until(() -> shown("ujoy_loading_layout") == null);
        click("ujoy_title_close");
        assertEquals("-1", loginAnswer().getString("result"));
    }

    @Test
    public void googleSignInScreen() throws Exception {
        // Google sign-in answers login type "4"; Facebook, below, answers "2".
        signInTwiceAnotherThenBack("ujoy_login_google", "4", "googleId");
    }

    @Test
    public void facebookSignInScreen() throws Exception {
        signInTwiceAnotherThenBack("ujoy_login_facebook", "2", "facebookId");
    }
}
