/*
 * Drives the SDK's Android-facing jobs through a fresh game activity from Game.start() and checks
 * what lands in Robolectric's shadows (toasts, started intents, WebView history, content resolver
 * rows, broadcasts) and in the Lua answers ChannelCallsTest.lua returns. Requests go in through
 * ChannelAndroid, ChannelCallsTest.call or UJoySDK, and most results appear only after the main
 * looper is idled. Several tests change shared static state (the closeAdChannels list applied
 * through ApiUrls, the cached LoginManager login, the deep link subscriber, SDK_INT) and put it
 * back before they end.
 */
package com.m2.m2frame;

import com.sylavik.games.sdk.Game;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.helpshift.Helpshift;
import com.m2.sdk.ChannelAndroid;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.activity.UjoyProtocalActivity;
import com.sylavik.games.sdk.bean.ServerConfig;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.util.PrefsHelper;

import org.cocos2dx.lua.RichAppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.m2.m2frame.ChannelCallsTest.call;
import static com.m2.m2frame.ChannelCallsTest.lua;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's share, web page, FAQ and deep link jobs, saveAlbum, and results and back key through the game activity. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
    /**
     * The game activity of the current test; the cache directory, package manager and started
     * intents the tests use all come from it.
     */
    private RichAppActivity activity;

    @Before
    public void setUp() {
        // A new game for every test, so toasts, started intents and Lua answers from an earlier
        // test are not seen.
        activity = Game.start();
    }

    /**
     * Writes four known bytes to shot.png in the cache directory so the saveAlbum tests can
     * compare the copy byte for byte; every call overwrites the same file.
     */
    private File image() throws Exception {
        File file = new File(activity.getCacheDir(), "shot.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        return file;
    }

    /**
     * Only the package name is set, which is enough for the shadow package manager to report the
     * package as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private void share(String platform, String path) {
        // The path is pasted into the JSON as it is. Idling the main looper lets posted toasts,
        // started activities and Lua answers land before the caller asserts.
        ChannelAndroid.share("{\"sharePlatform\":\"" + platform + "\",\"imageName\":\"" + path + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareNeedsTheAppInstalledAndAnOpenChannel() throws Exception {
        String path = image().getAbsolutePath();
        // With no app installed, each platform shows its own install hint toast.
        share("ins", path);
        assertEquals(activity.getString(R.string.ujoy_string_ins_install_hint), ShadowToast.getTextOfLatestToast());
        share("fb", path);
        assertEquals(activity.getString(R.string.ujoy_string_fb_install_hint), ShadowToast.getTextOfLatestToast());
        install("com.instagram.android");
        install("com.facebook.katana");
        ServerConfig config = new ServerConfig();
        config.fromJsonObject(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/platform/router.json")))));
        // Both shares made while the list holds ins and facebook must start no activity, so the
        // test expects "facebook" to cover the fb platform.
        config.closeAdChannels = new String[]{"ins", "facebook"};
        ApiUrls.applyConfig(config);
        share("ins", path);
        share("fb", path);
        // The list is emptied again so that the later shares, and the config ApiUrls keeps, are
        // open.
        config.closeAdChannels = new String[0];
        ApiUrls.applyConfig(config);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The four blocked shares leave exactly two answers in Lua, both with result 0.
        assertEquals(List.of("share {\"result\":\"0\"}", "share {\"result\":\"0\"}"), lua("share"));
        share("ins", path);
        // The send intent is wrapped in a chooser and read back from its EXTRA_INTENT. The image
        // must travel as a content URI under the app's provider authority, not as the cache path.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getComponent().getPackageName());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.sylavik.panillaen.provider", uri.getAuthority());
        share("fb", path);
        // lua returns the whole log each time, so the two earlier answers are counted again: four
        // in total, all result 0.
        assertEquals(4, lua("share").size());
        assertTrue(lua("share").stream().allMatch(s -> s.equals("share {\"result\":\"0\"}")));
    }

    @Test
    public void webViewStepsBackThroughHistoryAndOpensMailto() {
        call("openSDKWebView", "{\"url\":\"https://help.platform.example/faq\"}");
        // openSDKWebView only starts an activity. Robolectric does not launch it, so the test
        // builds the page from the started intent itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        UjoyProtocalActivity page = Robolectric.buildActivity(UjoyProtocalActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.ujoy_webview);
        assertEquals("https://help.platform.example/faq", shadowOf(webView).getLastLoadedUrl());
        webView.loadUrl("https://help.platform.example/faq/2");
        // The shadow WebView keeps no history of its own. Two entries are pushed so that the first
        // back press has a page to return to and must call goBack once instead of finishing.
        shadowOf(webView).pushEntryToHistory("https://help.platform.example/faq");
        shadowOf(webView).pushEntryToHistory("https://help.platform.example/faq/2");
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // The request is built by hand, and only getUrl matters here. The percent-encoded mailto
        // must come out split: the recipient alone as the intent data, and the subject and body
        // decoded into extras, so Hi%20there becomes Hi there.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("mailto:help.desk@help-centre.platform.example?subject=Hi%20there&body=Order%2042"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help.desk@help-centre.platform.example", mail.getDataString());
        assertEquals("Hi there", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Order 42", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The second back press must finish the page.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void faqsShowTheWebPageWhenLoggedOutAndHelpshiftWhenLoggedIn() {
        // When logged out, showFaqs opens the web page activity and passes the FAQ URL in the
        // webUrl extra.
        UJoySDK.showFaqs(activity, new HashMap<>());
        assertEquals("https://help.platform.example/faq", shadowOf(activity).getNextStartedActivity().getStringExtra("webUrl"));
        // A cached account_user entry with an openId, loaded through loadCachedLogin, counts as a
        // login. The map passed to showFaqs must reach Helpshift as customMetadata.
        PrefsHelper.putString(activity, "account_user", "{\"openId\":\"u1\"}");
        LoginManager.getInstance().loadCachedLogin(activity);
        // Cleared so that the later check proves this call is the one that showed faqs.
        Helpshift.lastShown = null;
        UJoySDK.showFaqs(activity, new HashMap<>(Map.of("level", "9")));
        // The cached login is cleared right after the call so it does not outlast the test in the
        // LoginManager singleton.
        LoginManager.getInstance().clearLoginResult();
        assertEquals("faqs", Helpshift.lastShown);
        assertEquals(Map.of("level", "9"), Helpshift.lastConfig.get("customMetadata"));
    }

    @Test
    public void deepLinksReachTheSubscriber() throws Exception {
        Map<String, Object> got = new HashMap<>();
        // Records each value with its params. The final map equality shows that the empty value
        // delivered next was not passed on.
        UJoySDK.subscribeForDeepLink((value, params) -> got.put(value, params));
        assertTrue(AppsFlyerLib.deliverDeepLink("guild_invite", Map.of("deep_link_sub1", "g7")));
        AppsFlyerLib.deliverDeepLink("", Map.of());
        // Delivery may be posted, so the looper is idled before unsubscribing. The null subscriber
        // keeps the static callback from reaching later tests.
        shadowOf(Looper.getMainLooper()).idle();
        UJoySDK.subscribeForDeepLink(null);
        assertEquals(Map.of("guild_invite", Map.of("deep_link_sub1", "g7")), got);
    }

    @Test
    public void saveAlbumUsesMediaStoreFromAndroid10() throws Exception {
        // At the test's default SDK level the copy goes through MediaStore. The returned URI must
        // read back the four bytes, and its row must be image/png with is_pending 0.
        Uri uri = MediaSaveHelper.saveAlbum(activity, image().getAbsolutePath());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             android.database.Cursor row = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertArrayEquals(new byte[]{1, 2, 3, 4}, in.readAllBytes());
            assertTrue(row.moveToFirst());
            assertEquals("image/png", row.getString(row.getColumnIndexOrThrow("mime_type")));
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow("is_pending")));
        }
    }

    @Test
    public void saveAlbumBelowAndroid10CopiesToDcimOnceAllowed() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is patched by reflection, and the finally block restores it so later tests see
        // the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            String path = image().getAbsolutePath();
            // the first time the system asks; asked before and with no rationale to show, the settings screen opens
            assertNull(MediaSaveHelper.saveAlbum(activity, path));
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
            assertNull(MediaSaveHelper.saveAlbum(activity, path));
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
            // Once the permission is granted, the file is copied into the public DCIM directory
            // with its bytes intact, and the first broadcast sent is a media scanner scan.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            File saved = new File(MediaSaveHelper.saveAlbum(activity, path).getPath());
            assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), saved.getParentFile());
            assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(saved.toPath()));
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void backKeyClosesTheOpenLoginScreenFirst() {
        Game.openLogin();
        // find waits for the login root in the top window, so the back key is sent only once the
        // screen is up.
        Game.find("ujoy_login_root");
        // keyBackActivity from Lua must remove the login view and leave no dialog showing.
        call("keyBackActivity", "{}");
        assertNull(activity.findViewById(R.id.ujoy_login_root));
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void activityResultsReachTheSdkSignIn() {
        Game.openLogin();
        Game.click("ujoy_login_google");
        // The sign-in start may come after asynchronous work. peek waits for it without consuming
        // it, so the next line can still pop it.
        Game.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, signIn.requestCode);
        // A cancelled result with an empty intent, fed back to the game activity, must reach the
        // SDK sign-in and show SIGN_IN_CANCELLED.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SIGN_IN_CANCELLED", ShadowToast.getTextOfLatestToast());
    }
}
