/*
 * Drives the game and SDK in Robolectric as a player would. start() resets the SDK's static state
 * and waits for its init. The screen helpers find views by id name, text or hint in the topmost
 * window and tap or type into them, and lua() reads the answers the bridge recorded. Server
 * answers come through the main looper, so every wait goes through until(), which idles it until a
 * condition holds or ten seconds pass. open() and signIn() act as Android, starting requested
 * activities and returning their results.
 */
package com.sylavik.games.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.m2.m2frame.AppLovinUtil;
import com.m2.sdk.ChannelAndroid;
import com.sylavik.games.platform.PlatformServer;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.RateLimiter;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.RichAppActivity;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the game with the platform server stand-in and plays its screens as a player would. */
public class Game {
    /** The router answer router() sets: PlatformServer reads the file the platform.router property names. */
    public static final Path ROUTER = Paths.get("target/router.json");
    /**
     * The game activity of the running test; open() pops the intents it started.
     */
    public static ActivityController<RichAppActivity> game;
    /** The activity open() started last. */
    public static ActivityController<?> opened;

    /** Starts the server, clears the SDK's login, throttles and ads kept from an earlier test, starts the game on a new device. */
    public static RichAppActivity start() {
        PlatformServer.start();
        RateLimiter.reset();
        // Nulling the static instance fields drops the previous test's singletons. Clearing the
        // calls log means lua() sees only this test's answers.
        ReflectionHelpers.setStaticField(LoginManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppLovinUtil.class, "mAppLovinUtil", null);
        Cocos2dxLuaJavaBridge.calls.clear();
        ShadowLog.reset();
        // A new ANDROID_ID on every start, from System.nanoTime, so the server sees a new device
        // each time.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "device-" + System.nanoTime());
        game = Robolectric.buildActivity(RichAppActivity.class).setup();
        // The SDK ignores logins until its router fetch is done (UJSDKUtil logs onInitSuccess then).
        until(() -> ShadowLog.getLogsForTag("UJSDKUtil").stream().anyMatch(l -> l.msg.equals("onInitSuccess")));
        return game.get();
    }

    /** Agrees to the terms and opens the login home. */
    public static void openLogin() {
        ChannelAndroid.login("");
        click("ujoy_agreen_all");
        click("ujoy_start");
    }

    /** On the login screen just asked for: the terms if not yet agreed, the guest button and its hint; logged in. */
    public static void guestLogin() {
        // Idles first so the screen just asked for is laid out before shown() looks for the terms
        // view. shown() does not wait, so without the idle the terms step could be skipped.
        shadowOf(Looper.getMainLooper()).idle();
        if (shown("ujoy_agreen_all") != null) {
            click("ujoy_agreen_all");
            click("ujoy_start");
        }
        click("ujoy_guest_login");
        click("ujoy_btn_right");
        // Waits on the LoginManager result, not on Lua, so callers still read the Lua answer
        // themselves.
        until(() -> LoginManager.getInstance().getLoginResult() != null);
    }

    /** Sets one entry of the server's router answer, in a copy of stubs/platform/router.json, until restoreRouter(). */
    public static void router(String key, Object value) throws Exception {
        // Calls build on each other: once the property points at the copy, the next call reads
        // that copy, so several keys add up. After restoreRouter the next call starts again from
        // the stub file.
        Path from = System.getProperty("platform.router") == null ? Paths.get("stubs/platform/router.json") : ROUTER;
        String json = new JSONObject(new String(Files.readAllBytes(from), StandardCharsets.UTF_8)).put(key, value).toString();
        Files.write(ROUTER, json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("platform.router", ROUTER.toString());
    }

    public static void restoreRouter() {
        // Only the property is cleared; target/router.json stays on disk but is no longer named.
        System.clearProperty("platform.router");
    }

    /** From the login screen (or its bind mode): registers a new account and waits for the screen to close. */
    public static void register(String email, String password) {
        click("ujoy_goto_register");
        type("ujoy_input_email", email);
        type("ujoy_input_pwd", password);
        type("ujoy_input_pwd_again", password);
        click("ujoy_regiter");
        // Registration counts as done once the register button has left the top window.
        until(() -> shown("ujoy_regiter") == null);
    }

    /** Starts the activity the game asked for last, as Android would. */
    public static <T extends Activity> T open(Class<T> type) {
        // Pops the next started intent, so each open consumes one. The class check fails the test
        // if the game asked for another screen.
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened = controller;
        return controller.get();
    }

    /** On the sign-in screen the caller started for a result: signs in with that account, or goes back when it is null;
     * then hands the screen's result back to the caller, as Android does. */
    public static void signIn(Activity caller, String account) throws Exception {
        // Waits with peek so the intent is left for open() to pop; the screen class comes from the
        // intent's component.
        until(() -> shadowOf(caller).peekNextStartedActivity() != null);
        Activity screen = open(Class.forName(shadowOf(caller).peekNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class));
        if (account == null) {
            screen.onBackPressed();
        } else {
            type("Account", account);
            click("Sign in");
        }
        // Both paths must finish the screen. Its controller is torn down, then its result code and
        // intent are handed back to the caller through receiveResult.
        assertTrue(screen.isFinishing());
        opened.pause().stop().destroy();
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The data of the last answer of that type to Lua, or null. */
    public static String lua(String type) {
        // Keeps the last match in the log, so a later answer of the same type wins. The space
        // after the type keeps login from matching a longer type; for example, the call login
        // {"result":"0"} gives {"result":"0"}.
        String data = null;
        for (String call : Cocos2dxLuaJavaBridge.calls) {
            if (call.startsWith(type + " ")) data = call.substring(type.length() + 1);
        }
        return data;
    }

    /**
     * Runs the main looper until the condition holds (answers of the server arrive on it), for at most 10 s. It checks
     * before it runs the looper: answers that came meanwhile stay queued once the condition holds.
     */
    public static void until(BooleanSupplier condition) {
        // A wall-clock deadline; with a 20 ms sleep per turn, a condition is polled about 500
        // times.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives work running off the main thread time to post its answers before the
            // next idle.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Lets the main looper's clock run on (countdowns). */
    public static void pass(int seconds) {
        // Advances the looper's clock and runs the tasks that fall due within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A tap; taps of a player come slower than the screens' throttles (RateLimiter) let through. */
    public static void click(String key) {
        // Throttles are reset before every tap so that back-to-back taps in a test are not
        // dropped.
        RateLimiter.reset();
        View view = find(key);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, with no focus or key events, after find has waited for the field.
     */
    public static void type(String id, String text) {
        ((TextView) find(id)).setText(text);
    }

    /** The shown view of that id name, text or hint in the top window, waiting for it to come. */
    public static View find(String key) {
        View[] found = new View[1];
        until(() -> (found[0] = shown(key)) != null);
        return found[0];
    }

    /** The shown view of that id name, text or hint in the top window, or null. */
    public static View shown(String key) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        // Root names are scanned newest first, so a dialog over the activity wins. Only the first
        // visible, attached root is searched, never the windows below it.
        for (int i = names.length - 1; i >= 0; i--) {
            View root = wm.getRootView(names[i]);
            if (root != null && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) return search(root, key);
        }
        return null;
    }

    private static View search(View view, String key) {
        // Hidden subtrees are skipped. Each view is matched by id entry name, then text, then
        // hint. Children are searched last to first, so of two matches the later-added one wins.
        if (!view.isShown()) return null;
        if (view.getId() != View.NO_ID && key.equals(idName(view))) return view;
        if (view instanceof TextView && key.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof TextView && ((TextView) view).getHint() != null && key.contentEquals(((TextView) view).getHint())) return view;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = search(((ViewGroup) view).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            // An id that is not a resource throws here and counts as having no name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
