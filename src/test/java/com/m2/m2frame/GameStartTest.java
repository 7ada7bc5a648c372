/*
 * Starts the game activity under Robolectric and checks its start-up effects: the application
 * class, the notification channels created, touch counting in dispatchTouchEvent, and a single
 * init answer to the Lua side.
 */
package com.m2.m2frame;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.MotionEvent;

import com.m2.sdk.ChannelAndroid;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.RichAppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void gameStartsAndAnswersInitOnce() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainAppBaseData);
        // an empty PLATFORM_ID, read as a new string, falls back to the default platform
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.sylavik.panillaen")
                .applicationInfo.metaData.putString("PLATFORM_ID", new String());
        // The metadata is changed before the activity is built, so start-up reads the empty value.
        RichAppActivity activity = Robolectric.buildActivity(RichAppActivity.class).setup().get();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Each of the five channel ids must exist and play a sound from this package's own
        // resources.
        for (String id : new String[]{"arena", "crusade", "getrewards", "messages", "messages_union"}) {
            NotificationChannel channel = manager.getNotificationChannel(id);
            assertNotNull(id, channel);
            assertTrue(channel.getSound().toString().startsWith("android.resource://com.sylavik.panillaen/"));
        }
        // One ACTION_DOWN dispatched to the activity must raise the static touch counter by
        // exactly one.
        int touches = DetectTouchUtils.touches;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(touches + 1, DetectTouchUtils.touches);
        // Cleared so the count below sees only this test's answers; the second init must not
        // answer inited again.
        Cocos2dxLuaJavaBridge.calls.clear();
        ChannelAndroid.init("");
        ChannelAndroid.init("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Cocos2dxLuaJavaBridge.calls.stream().filter(c -> c.startsWith("inited ")).count());
    }
}
