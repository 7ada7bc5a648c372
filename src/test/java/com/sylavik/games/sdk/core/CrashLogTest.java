/*
 * Checks the crash log: an uncaught exception on any thread is written to ujoy_crash.log in the
 * app's files directory, and the next start sends its text to the platform log and deletes the
 * file. The default uncaught handler is saved first and set back in finally, so the one the game
 * installs does not outlive this test.
 */
package com.sylavik.games.sdk.core;

import com.sylavik.games.sdk.Game;
import com.sylavik.games.platform.PlatformServer;

import org.cocos2dx.lua.RichAppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void aCrashIsLoggedAndTheNextInitUploadsAndDeletesTheLog() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            RichAppActivity activity = Game.start();
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("crash6 in the game");
            });
            crash.start();
            crash.join();
            File log = new File(activity.getFilesDir(), "ujoy_crash.log");
            Game.until(() -> read(log).contains("IllegalStateException: crash6 in the game"));

            Game.start();
            Game.until(() -> !log.exists() && PlatformServer.logs().stream().anyMatch(l -> l.contains("crash6 in the game")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Returns "" when the file is missing or unreadable, so the wait keeps polling instead of
     * throwing.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
