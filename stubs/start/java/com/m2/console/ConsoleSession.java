// The start's session (run by Console, not by surefire): the application and the launcher activity start, then
// each line of standard input is a call of the game's Lua scripts or an action of the player on the top window.
package com.m2.console;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sylavik.games.platform.PlatformServer;
import com.sylavik.games.sdk.core.UjoySdkBridge;

import org.cocos2dx.lua.RichAppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as one Robolectric test with native graphics, so views really draw into the bitmaps of
 * shot; the fields carry the activity stack from one command to the next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleSession {
    /**
     * How many toasts have been printed so far; settle prints only when the count has grown, and
     * then only the latest text, so two toasts within one settle print once.
     */
    private int toasts;
    /**
     * Controllers in start order: index 0 is the launcher and the last entry is taken as the top
     * activity.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** The activities started for a result, each with the activity that asked. */
    private final Map<Activity, Activity> callers = new HashMap<>();
    private RichAppActivity activity;

    @Test
    public void session() throws Exception {
        // The order matters: the platform server comes first, then the secure ANDROID_ID, and only
        // then the launcher, whose create, start and resume all run inside setup().
        PlatformServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e71d04b86");
        started.add(Robolectric.buildActivity(RichAppActivity.class).setup());
        activity = (RichAppActivity) started.get(0).get();
        // Lets startup work and any server answers finish before the first command is read.
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reading ends at the end of input or at quit; blank lines and lines starting with # are
        // skipped.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            try {
                // A failing command does not end the session. Reflective calls wrap their
                // exception, so the cause is printed when there is one.
                run(line);
            } catch (Exception e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            // Runs after every command, including failed ones, so that queued work and new
            // activities are handled before the next line.
            settle();
        }
    }

    /** Runs the main looper until it has been idle for a while (answers from the server arrive on it). */
    private void settle() {
        // The window restarts whenever the main looper had pending work or an activity changed.
        // Each pass sleeps about 20 ms, so settling takes at least roughly 20 passes, or 400 ms,
        // of quiet.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 400) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) quietSince = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(0);
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
            if (followActivities()) quietSince = System.currentTimeMillis();
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Starts each activity the app asked for (other intents are printed) and destroys the finished ones; one started
     * for a result hands its result back to the activity that was on top when it was asked for, as Android does. */
    @SuppressWarnings("unchecked")
    private boolean followActivities() {
        boolean changed = false;
        // Drains the started-activity queue; the loop's update step marks changed after each
        // entry, including one that could not be started.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; changed = true) {
            try {
                // The caller is the top activity as it was before the new one is pushed.
                Activity caller = started.get(started.size() - 1).get();
                // An intent with no component, such as an implicit view intent, fails at
                // getComponent(); an unknown class fails at forName. Both reach the catch below
                // and are printed.
                started.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName()), next.intent).setup());
                // A plain start records a negative request code, so only activities started for a
                // result get a caller to answer.
                if (next.requestCode >= 0) callers.put(started.get(started.size() - 1).get(), caller);
            } catch (Exception e) {
                System.out.println("intent: " + next.intent + (next.intent.getData() != null ? " " + next.intent.getData() : ""));
            }
        }
        for (Iterator<ActivityController<? extends Activity>> it = started.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            // Finished activities are driven through pause, stop and destroy, then dropped from
            // the stack.
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                it.remove();
                changed = true;
                Activity caller = callers.remove(controller.get());
                // Delivers the finished activity's result code and data to the caller's
                // onActivityResult, keyed by its starting intent.
                if (caller != null) shadowOf(caller).receiveResult(controller.get().getIntent(),
                        shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
            }
        }
        return changed;
    }

    private void run(String line) throws Exception {
        // The first word is the command and the remainder is its argument. For example, "type
        // email a b" gives rest "email a b", and type then sets the text "a b" on the view named
        // email.
        String[] w = line.split(" ", 2);
        String rest = w.length > 1 ? w[1] : "";
        // Resolved before the switch, so every command, including Lua calls, fails with "no
        // window" when nothing is shown.
        View top = topWindow();
        switch (w[0]) {
            case "screen": print(top); return;
            // click climbs to the nearest clickable ancestor of the match, while check needs the
            // match itself to be a CompoundButton, or the cast throws.
            case "click": tap(clickable(find(top, rest))); return;
            case "check": tap((CompoundButton) find(top, rest)); return;
            case "type": {
                String[] a = rest.split(" ", 2);
                ((TextView) find(top, a[0])).setText(a.length > 1 ? a[1] : "");
                return;
            }
            case "back":
                // Back is sent as a down and then an up event to the top root view.
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            case "wait":
                // "wait 3" runs three rounds, each of one real second and one second on the
                // looper's clock.
                for (long s = Long.parseLong(rest); s > 0; s--) { // the real clock too: the app reads both
                    Thread.sleep(1000);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
                return;
            case "shot": {
                // Sizes are kept at 1 or more, because createBitmap rejects a zero width or
                // height, as an unlaid-out view has.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(top.getWidth(), 1), Math.max(top.getHeight(), 1), Bitmap.Config.ARGB_8888);
                top.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(rest)) {
                    // PNG is lossless, so the quality value has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("shot: " + rest);
                return;
            }
            case "bridge": bridge(rest); return;
            default: callLua(w[0], rest);
        }
    }

    /** A call of the game's Lua scripts: the static entry point of ChannelAndroid with that name. */
    private void callLua(String name, String rest) throws Exception {
        // The first public method with that name and at most two parameters wins; getMethods has
        // no fixed order, so which overload runs is not fixed. Two parameters split "X a b c" into
        // "a" and "b c".
        for (Method m : com.m2.sdk.ChannelAndroid.class.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() > 2) continue;
            if (m.getParameterCount() == 2) {
                String[] a = rest.split(" ", 2);
                m.invoke(null, a[0], a.length > 1 ? a[1] : "");
            } else if (m.getParameterCount() == 1) {
                m.invoke(null, rest);
            } else {
                m.invoke(null);
            }
            return;
        }
        System.out.println("unknown command: " + name);
    }

    /** Another host's call of UjoySdkBridge: `bridge init DEVICEID`, or a static method taking strings with its arguments
     * (the last one may hold spaces); the events and any answer print as `bridge: TYPE PAYLOAD`. */
    private void bridge(String rest) throws Exception {
        String[] a = rest.split(" ", 2);
        String args = a.length > 1 ? a[1] : "";
        if (a[0].equals("init")) {
            // Events arrive through the printing listener; the activity is the launcher, not the
            // current top.
            UjoySdkBridge.init(activity, args, (type, payload) -> System.out.println("bridge: " + type + " " + payload));
            return;
        }
        for (Method m : UjoySdkBridge.class.getMethods()) {
            // Only methods whose parameters are all String qualify. The arguments split into at
            // most as many pieces as there are parameters, so with two, "a b c" gives "a" and "b
            // c"; too few words make invoke throw, which the session prints.
            if (!m.getName().equals(a[0]) || !java.util.Arrays.stream(m.getParameterTypes()).allMatch(String.class::equals)) continue;
            Object answer = m.invoke(null, (Object[]) (m.getParameterCount() == 0 ? new String[0] : args.split(" ", m.getParameterCount())));
            // Void methods answer null and print nothing here.
            if (answer != null) System.out.println("bridge: " + a[0] + " " + answer);
            return;
        }
        System.out.println("unknown command: bridge " + a[0]);
    }

    static View topWindow() {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        // Scans the roots from the last one back; the last visible, attached root, such as a
        // dialog over the activity, counts as the top.
        for (int i = names.length - 1; i >= 0; i--) {
            View root = wm.getRootView(names[i]);
            if (root != null && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) return root;
        }
        throw new IllegalStateException("no window");
    }

    /** The first shown view of that id name, text or hint; with KEY#N the N-th. */
    static View find(View view, String key) {
        // Splits only at a # followed by digits to the end: "Save#2" gives "Save" and 2, while
        // "a#b" stays whole. Without a suffix the first match is wanted.
        String[] k = key.split("#(?=\\d+$)");
        // A one-element array shares the countdown across the recursion.
        View found = find(view, k[0], new int[] {k.length > 1 ? Integer.parseInt(k[1]) : 1});
        if (found == null) throw new IllegalArgumentException("no view " + key);
        return found;
    }

    private static View find(View view, String key, int[] left) {
        // A shown view matches by id name, text or hint; only a match counts down. The search is
        // depth-first, parent before children, so #2 is the second match in that order.
        if (view.isShown() && (key.equals(idName(view)) || view instanceof TextView && (key.contentEquals(((TextView) view).getText())
                || ((TextView) view).getHint() != null && key.contentEquals(((TextView) view).getHint()))) && --left[0] == 0) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key, left);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Stops at the root, whose parent is not a View, and returns it even when it is not clickable.
     */
    private static View clickable(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        return view;
    }

    /** A tap: a disabled view takes it and does nothing. */
    private static void tap(View view) {
        // A disabled view is skipped without error, as a real tap on it would be.
        if (view.isEnabled()) view.performClick();
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        // A hint is shown only when the text is empty.
        CharSequence hint = text != null && text.length() == 0 ? ((TextView) view).getHint() : null;
        // Views with no id, text or hint are not printed, but their children still are.
        if (id != null || (text != null && text.length() > 0) || hint != null) {
            String state = (view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "")
                    + (view.isEnabled() ? "" : " disabled") + (view instanceof WebView ? " " + ((WebView) view).getUrl() : "");
            System.out.println((id == null ? "-" : id) + " " + view.getClass().getSimpleName() + state
                    + (text == null ? "" : " \"" + text + "\"") + (hint == null ? "" : " hint \"" + hint + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String idName(View view) {
        // Ids missing from the resources, such as generated ones, make getResourceEntryName throw,
        // which gives null.
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
