/*
 * Drives the game's Java side as Lua does. setUp starts the game activity; call passes a type and
 * payload to ChannelAndroid.extenInter and idles the main looper. Each test then checks what came
 * back to Lua through lua(), or what reached a library through its static recording fields. Those
 * fields and Cocos2dxLuaJavaBridge.calls are static lists, so tests filter them by type, clear
 * them or compare counts taken before the calls.
 */
package com.m2.m2frame;

import com.sylavik.games.sdk.Game;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.helpshift.Helpshift;
import com.m2.sdk.ChannelAndroid;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.RichAppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's other calls through ChannelAndroid, as the Lua scripts make them, and what comes back. */
@RunWith(RobolectricTestRunner.class)
public class ChannelCallsTest {
    private RichAppActivity activity;

    @Before
    public void setUp() {
        activity = Game.start();
    }

    static void call(String type, String json) {
        ChannelAndroid.extenInter(type, json);
        // Idling runs whatever the call posted to the main thread, so its answer is recorded
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the Lua side got, as "TYPE DATA", for the types given. */
    static List<String> lua(String... types) {
        // The type is the text before the first space, e.g. "showVideo" in "showVideo loadfail";
        // matching entries keep their recording order across all the given types.
        return Cocos2dxLuaJavaBridge.calls.stream()
                .filter(c -> List.of(types).contains(c.split(" ", 2)[0])).collect(Collectors.toList());
    }

    @Test
    public void deviceNameFromSettingsElseUnknown() {
        // Before any device_name setting exists the answer is UNKNOWN; the second call reads the
        // value just put.
        call("deviceName", "{}");
        Settings.Global.putString(activity.getContentResolver(), "device_name", "Pixel Test");
        call("deviceName", "{}");
        assertEquals(List.of("deviceName UNKNOWN", "deviceName Pixel Test"), lua("deviceName"));
    }

    @Test
    public void backKeyReachesLuaOnceInitedAndShowsExitTipsWithoutLoginScreen() {
        // Before ChannelAndroid.init the back key sends nothing to Lua; afterwards it sends
        // keyBack with an empty object.
        activity.onBackPressed();
        assertTrue(lua("keyBack").isEmpty());
        ChannelAndroid.init("");
        activity.onBackPressed();
        assertEquals(List.of("keyBack {}"), lua("keyBack"));
        // keyBackActivity opens an AlertDialog that asks whether to exit.
        call("keyBackActivity", "{}");
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertEquals("Exit the game?", shadowOf(tips).getMessage().toString());
    }

    @Test
    public void changeLanguageAppliesToLaterActivitiesAndBadJsonKeepsIt() {
        call("changeLanguage", "{\"language\":\"fr\"}");
        assertEquals(Locale.FRENCH, activity.getResources().getConfiguration().getLocales().get(0));
        // Text that is not JSON keeps the stored language, so an activity built afterwards still
        // starts in French.
        call("changeLanguage", "not json");
        RichAppActivity later = Robolectric.buildActivity(RichAppActivity.class).setup().get();
        assertEquals(Locale.FRENCH, later.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void showVideoPlaysTheAppLovinAdAndAnswersLoadfailOtherwise() {
        // Sent without call() so that neither request is answered before the other is made.
        ChannelAndroid.extenInter("showVideo", "{\"videoType\":\"applovin\"}");
        ChannelAndroid.extenInter("showVideo", "{\"videoType\":\"applovin\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // the second request finds the ad still showing, not ready: loadfail
        assertEquals(List.of("showLoading false", "showVideo loadfail", "showVideo true"), lua("showVideo", "showLoading"));
        // Cleared so the next expected list holds only the answers to the two calls below.
        Cocos2dxLuaJavaBridge.calls.clear();
        // An admob request answers loadfail at once; the applovin one then answers showVideo true.
        call("showVideo", "{\"videoType\":\"admob\"}");
        call("showVideo", "{\"videoType\":\"applovin\"}");
        assertEquals(List.of("showVideo loadfail", "showLoading false", "showVideo true"), lua("showVideo", "showLoading"));
        // with no ad unit id every load fails: the request that waited for one gets loadfail and its indicator hidden
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("APPLOVIN_AD_UNIT_ID", "");
        // Restarting the game makes it read the emptied ad unit id.
        Game.start();
        ChannelAndroid.extenInter("showVideo", "{\"videoType\":\"applovin\"}");
        ChannelAndroid.extenInter("showVideo", "{\"videoType\":\"applovin\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("showVideo loadfail", "showLoading true", "showLoading false", "showVideo loadfail"),
                lua("showVideo", "showLoading"));
    }

    @Test
    public void customerServiceOpensTheHelpshiftConversationWithTheMetadata() {
        // The level and server in the payload become custom metadata of the conversation that
        // opens.
        call("customerService", "{\"level\":12,\"server\":\"s1\"}");
        assertEquals("conversation", Helpshift.lastShown);
        assertEquals("s1", ((java.util.Map<?, ?>) Helpshift.lastConfig.get("customMetadata")).get("server"));
    }

    @Test
    public void submitEventSendsLoadingEventsOnceAndBadJsonNothing() throws Exception {
        // A static list of sent analytics events; counts are taken relative to its size before the
        // calls.
        List<String> events = com.google.firebase.analytics.FirebaseAnalytics.EVENTS;
        int before = events.size();
        call("submitEvent", "{\"event\":\"start_loading\"}");
        // One start_loading may send several events, the first named F_start_loading; sent holds
        // how many.
        int sent = events.size() - before;
        assertTrue(sent > 0 && events.get(before).startsWith("F_start_loading"));
        // A repeated start_loading, a payload without an event and non-JSON text add nothing.
        call("submitEvent", "{\"event\":\"start_loading\"}");
        call("submitEvent", "{\"parameters\":{}}");
        call("submitEvent", "oops");
        assertEquals(before + sent, events.size());
        call("submitEvent", "{\"event\":\"end_loading\",\"parameters\":{\"step\":3}}");
        call("submitEvent", "{\"event\":\"end_loading\"}");
        // end_loading adds as many events as start_loading did, and only once: with sent equal to
        // 2, the total becomes before plus 4.
        assertEquals(before + 2 * sent, events.size());
        String end = events.get(events.size() - 1);
        // The last event carries a loadSecond value and the step parameter that was passed.
        assertTrue(end, end.startsWith("F_end_loading") && end.contains("loadSecond=") && end.contains("step=3"));
    }

    @Test
    public void subscribeToTopicReachesFirebase() {
        call("subscribeToTopic", "guild_42");
        // remove both checks the subscription and clears it from the static collection for later
        // tests.
        assertTrue(FirebaseMessaging.TOPICS.remove("guild_42"));
    }

    @Test
    public void getFcmTokenAnswersNowAndForwardsNewTokens() throws Exception {
        call("getFCMToken", "{}");
        // The first answer carries the current token after the type and a space.
        String current = lua("getFCMToken").get(0).substring("getFCMToken ".length());
        assertFalse(current.isEmpty());
        // A token issued later is forwarded to Lua once the main looper runs, as a second
        // getFCMToken answer.
        String fresh = FirebaseMessaging.issueNewToken();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("getFCMToken " + current, "getFCMToken " + fresh), lua("getFCMToken"));
    }

    @Test
    public void thinkingDataCallsReachTheGameAnalytics() {
        ThinkingAnalyticsSDK.calls.clear();
        call("setAccountId", "{\"accountId\":\"acc7\"}");
        call("tdSetSuperProperties", "{\"zone\":3}");
        call("tdTimeEvent", "{\"event\":\"battle\"}");
        call("tdTrackEvent", "{\"event\":\"battle\",\"parameters\":{\"win\":true}}");
        // Malformed JSON records no call, so no track entry follows for it.
        call("tdTrackEvent", "{bad");
        call("tdUserSet", "{\"vip\":1}");
        call("tdUserSetOnce", "{\"first\":\"d1\"}");
        call("tdUserAdd", "{\"gold\":10}");
        call("onLogout", "");
        // A JSON object for tdCalibrateTime records nothing; only the bare number reaches
        // calibrateTime.
        call("tdCalibrateTime", "{\"time\":1}");
        call("tdCalibrateTime", "1700000000000");
        assertEquals(List.of("login acc7", "setSuperProperties {\"zone\":3}", "timeEvent battle", "track battle {\"win\":true}",
                "user_set {\"vip\":1}", "user_setOnce {\"first\":\"d1\"}", "user_add {\"gold\":10}", "logout",
                "calibrateTime 1700000000000"), ThinkingAnalyticsSDK.calls);
        call("tdGetPresetProp", "{}");
        assertEquals(List.of("tdGetPresetProp " + ThinkingAnalyticsSDK.instance.getPresetProperties().toEventPresetProperties()),
                lua("tdGetPresetProp"));
    }

    @Test
    public void loadingDialogShowsAndHides() {
        MainChannelBase channel = (MainChannelBase) activity.getChannel();
        // Given a message, the loading dialog is a ProgressDialog; a second hideLoading on a
        // hidden dialog is harmless.
        channel.showLoading("Connecting");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        channel.hideLoading();
        channel.hideLoading();
        assertFalse(dialog.isShowing());
        channel.showLoading();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
