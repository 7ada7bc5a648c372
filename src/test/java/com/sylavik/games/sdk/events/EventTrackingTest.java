/*
 * Tests where tracked events go: the Firebase, Facebook and AppsFlyer classes, whose EVENTS lists
 * the test reads, and the platform's collection server, reached either at once or, with async on,
 * through a local EventStore uploaded in batches. reset turns async off and reapplies the router
 * read from stubs/platform/router.json, undoing any changed collection URL or closed channels.
 * server, stored and uploads count events on the platform server, events still in the store, and
 * finished upload tasks.
 */
package com.sylavik.games.sdk.events;

import com.sylavik.games.sdk.Game;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.m2.sdk.ChannelAndroid;
import com.sylavik.games.platform.PlatformServer;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.bean.ServerConfig;
import com.sylavik.games.sdk.bean.TripleValue;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.EventStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

    /** A guest logged in through the game: the platform's own log takes logged-in users' events only. */
    @Before
    public void logIn() {
        Game.start();
        ChannelAndroid.login("");
        Game.guestLogin();
    }

    @After
    public void reset() throws Exception {
        // Async is a shared config flag, so it is put back for later tests.
        AppContextHolder.getConfig().async = false;
        ServerConfig router = new ServerConfig();
        router.fromJsonObject(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/platform/router.json")))));
        ApiUrls.applyConfig(router);
    }

    @Test
    public void trackEventReachesTheTrackersAndThePlatformLogAtOnce() {
        UJoySDK.trackEvent("level_up", values("level", 7));
        // Firebase names carry an "F_" prefix, and its parameters read as key=value.
        assertTrue(FirebaseAnalytics.EVENTS.stream().anyMatch(e -> e.startsWith("F_level_up ") && e.contains("level=7")));
        assertTrue(AppEventsLogger.EVENTS.stream().anyMatch(e -> e.startsWith("level_up ")));
        assertTrue(AppsFlyerLib.EVENTS.stream().anyMatch(e -> e.startsWith("level_up ")));

        UJoySDK.trackEvent("pvp", values("gameRoleId", "r6001", "pvpResult", "win"));
        Game.until(() -> server("\"event\":\"pvp\"", "r6001") == 1);
        // A pvp event reaches the platform log but is not passed to Firebase.
        assertFalse(FirebaseAnalytics.EVENTS.stream().anyMatch(e -> e.startsWith("F_pvp ")));
    }

    @Test
    public void storedEventsGoInBatchesAndLeaveTheStoreOnceAccepted() {
        AppContextHolder.getConfig().async = true;
        for (int i = 0; i < 9; i++) {
            // A value may hold ']' (an item's name).
            UJoySDK.trackEvent("mall", values("itemId", "[b6002]" + i));
        }
        // Nine stored events are held and none is sent; the tenth sends all ten and empties the
        // store.
        Game.until(() -> stored("b6002") == 9);
        assertEquals(0, server("b6002"));
        UJoySDK.trackEvent("mall", values("itemId", "[b6002]9"));
        Game.until(() -> server("b6002") == 10 && stored("b6002") == 0);

        // A guide event is not held back for ten: alone, it reaches the server and leaves the
        // store.
        UJoySDK.trackEvent("guide", values("stepId", "s6002"));
        Game.until(() -> server("s6002") == 1 && stored("s6002") == 0);
    }

    @Test
    public void aFailedUploadKeepsTheEvents() throws Exception {
        AppContextHolder.getConfig().async = true;
        ServerConfig down = new ServerConfig();
        down.collection = "https://collection.platform.example/v1/down";
        ApiUrls.applyConfig(down);
        // Finished uploads are counted first, so the wait ends only after this event's upload to
        // the failing address has run.
        long done = uploads();
        UJoySDK.trackEvent("pve", values("pveMapId", "k6003"));
        Game.until(() -> uploads() > done);
        // The failed upload leaves the event stored and off the server.
        assertEquals(1, stored("k6003"));
        assertEquals(0, server("k6003"));
    }

    @Test
    public void trackersTheRouterClosesAreDropped() {
        ServerConfig router = new ServerConfig();
        router.closeAdChannels = new String[]{"facebook", "firebase"};
        ApiUrls.applyConfig(router);
        // With Facebook and Firebase closed by the router, only AppsFlyer still gets the event.
        AnalyticsManager.getInstance().disableExcludedTrackers();
        UJoySDK.trackEvent("b6004", null);
        assertFalse(FirebaseAnalytics.EVENTS.stream().anyMatch(e -> e.startsWith("F_b6004 ")));
        assertFalse(AppEventsLogger.EVENTS.stream().anyMatch(e -> e.startsWith("b6004 ")));
        assertTrue(AppsFlyerLib.EVENTS.stream().anyMatch(e -> e.startsWith("b6004 ")));
    }

    @Test
    public void noTrackerLogsOnceTheGameIsClosed() {
        // After the game activity is destroyed, no tracker logs a new event.
        Game.game.pause().stop().destroy();
        UJoySDK.trackEvent("b6005", null);
        assertFalse(FirebaseAnalytics.EVENTS.stream().anyMatch(e -> e.startsWith("F_b6005 ")));
        assertFalse(AppEventsLogger.EVENTS.stream().anyMatch(e -> e.startsWith("b6005 ")));
        assertFalse(AppsFlyerLib.EVENTS.stream().anyMatch(e -> e.startsWith("b6005 ")));
    }

    /**
     * Takes alternating keys and values; keys must be Strings, and an odd count fails on the
     * missing last value.
     */
    private static Map<String, Object> values(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static long server(String... parts) {
        // Counts platform events that contain every given part.
        return PlatformServer.events().stream().filter(e -> List.of(parts).stream().allMatch(e::contains)).count();
    }

    private static long stored(String part) {
        List<TripleValue> rows = EventStore.getInstance().getEvents();
        // A null list from the store counts as 0; rows match on secondValue.
        return rows == null ? 0 : rows.stream().filter(r -> r.secondValue.contains(part)).count();
    }

    /** Uploads EventReporter has finished. */
    private static long uploads() {
        try {
            // The executor is private, so it is read by reflection; a missing field fails the test
            // as an AssertionError, and a null executor counts as 0 uploads.
            Field field = EventReporter.class.getDeclaredField("executor");
            field.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(EventReporter.getInstance());
            return executor == null ? 0 : executor.getCompletedTaskCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
