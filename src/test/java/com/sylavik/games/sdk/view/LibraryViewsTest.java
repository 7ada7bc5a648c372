/*
 * Checks that the SDK's screens use its own views and that these render as set: the shining title
 * on the login screen, the status bar spacer and round user icon in the user center, the divided
 * bind list, and the country rows of CountryAdapter. Screens are opened through the SDK or built
 * with Robolectric, and find walks the view tree for the first shown view of a class.
 */
package com.sylavik.games.sdk.view;

import com.sylavik.games.sdk.Game;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.activity.UserManagerActivity;
import com.sylavik.games.sdk.adapter.CountryAdapter;
import com.sylavik.games.sdk.bean.Country;
import com.sylavik.games.sdk.util.AppUtils;

import org.cocos2dx.lua.RichAppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {

    @Test
    public void theSdkScreensShowTheLibraryViews() {
        RichAppActivity game = Game.start();
        UJoySDK.accountLogin(game);
        Game.until(() -> find(game.getWindow().getDecorView(), ShineTextView.class) != null);
        ShineTextView title = find(game.getWindow().getDecorView(), ShineTextView.class);
        // The title is drawn once onto a 200 by 60 bitmap before its shadow radius and color are
        // read.
        title.draw(new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)));
        assertEquals(12f, title.getShadowRadius(), 0f);
        assertEquals(game.getColor(R.color.ujoy_color_shine), title.getShadowColor());

        Game.guestLogin();
        // The user center is opened with the home action after a guest has logged in.
        Activity center = Robolectric.buildActivity(UserManagerActivity.class,
                new Intent(game, UserManagerActivity.class).setAction("intent_key_action_home")).setup().get();
        Game.until(() -> center.findViewById(R.id.ujoy_user_icon) != null);
        View statusBar = find(center.getWindow().getDecorView(), StatusBarView.class);
        assertTrue(statusBar.getHeight() > 0);
        // The spacer is as tall as the status bar that AppUtils reports, and that height is above
        // zero.
        assertEquals(AppUtils.getStatusBarHeight(center), statusBar.getHeight());
        CircleImageView icon = center.findViewById(R.id.ujoy_user_icon);
        assertNotNull(icon.getDrawable());
        // A guest's user center has no list; its bind screen lists the accounts to bind.
        Activity bind = Robolectric.buildActivity(UserManagerActivity.class,
                new Intent(game, UserManagerActivity.class).setAction("intent_key_action_bind")).setup().get();
        RecyclerView list = bind.findViewById(R.id.ujoy_manager_bind_list);
        Game.until(() -> {
            // Each poll moves the main looper on 20 ms so posted list work runs between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() > 0;
        });
        assertTrue(list.getItemDecorationAt(0) instanceof RecycleViewDivider);
        // The divider adds a 2 px gap under each row.
        assertEquals(2, list.getLayoutManager().getBottomDecorationHeight(list.getChildAt(0)));
    }

    /** No screen lists countries: the rows as a RecyclerView shows them. */
    @Test
    public void countryRowsShowEachCountryAndReportTheTappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Country> countries = new ArrayList<>();
        countries.add(new Country("+82", "Korea", R.drawable.ujoy_avatar_1));
        countries.add(new Country("+1", "United States", R.drawable.ujoy_avatar_2));
        CountryAdapter adapter = new CountryAdapter(countries);
        List<Object> tapped = new ArrayList<>();
        adapter.setOnItemSelectedListener(tapped::add);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measured at exactly 480 by 800 and laid out by hand, the list creates its rows without a
        // real frame, and both rows fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("United States", ((TextView) row.findViewById(R.id.ujoy_tv_name)).getText().toString());
        assertEquals("+1", ((TextView) row.findViewById(R.id.ujoy_tv_code)).getText().toString());
        row.performClick();
        // Tapping the second row reports its Country object, not an index.
        assertEquals(List.of(countries.get(1)), tapped);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // isShown also needs every ancestor visible, so a hidden match is skipped but its children
        // are still searched.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        // Depth-first in child order; a view that is not a group ends the loop at once, and the
        // first match found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
