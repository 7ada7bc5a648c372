/*
 * Builds a two-button guest-login prompt whose title, and whether a back button appears, depend on
 * a stored guest-login count. Confirm and back both go to the login listener set through
 * setListener, once the rate limiter lets the tap through.
 */
package com.sylavik.games.sdk.auth;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.callback.AuthCallbacks;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.RateLimiter;
import com.sylavik.games.sdk.util.PrefsHelper;

/**
 * 游客登陆确认界面
 */
public class GuestHintFragment extends BaseFragment {

    /**
     * Must be set before either button can be tapped, because both click handlers call it
     * directly.
     */
    protected AuthCallbacks.LoginListener listener;


    private void onConfirmClick(View view) {
        if (RateLimiter.isThrottledCode(view.getId())) {
            return;
        }
        listener.onGuestLogin();
    }

    public void setListener(AuthCallbacks.LoginListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ujoy_fragment_guest_hint, container, false);
        TextView left = v.findViewById(R.id.ujoy_btn_left);
        View titleImage = v.findViewById(R.id.ujoy_dialog_title_iv);
        // The layout's title image is hidden and its text title is shown in its place.
        titleImage.setVisibility(View.GONE);
        TextView titleTv = v.findViewById(R.id.ujoy_dialog_title_tv);
        titleTv.setVisibility(View.VISIBLE);
        TextView hint = v.findViewById(R.id.ujoy_notice_content);
        hint.setText(R.string.ujoy_string_guest_login_hint_content);
        left.setText(R.string.ujoy_string_back);
        left.setOnClickListener(this::onBackClick);
        TextView right = v.findViewById(R.id.ujoy_btn_right);
        right.setText(R.string.ujoy_string_confirm);
        right.setOnClickListener(this::onConfirmClick);
        // A count above 1 means a guest has logged in before: the title changes and back is
        // hidden, so only confirm remains; for example a count of 2 hides back, while 0 or 1 keeps
        // it.
        int loginCount = PrefsHelper.getInt(AppContextHolder.getContext(), "key_first_guest_login");
        if (loginCount > 1) {
            titleTv.setText(R.string.ujoy_string_guest_already_login_hint);
            left.setVisibility(View.GONE);
        } else {
            titleTv.setText(R.string.ujoy_string_guest_login_hint);
            left.setVisibility(View.VISIBLE);
        }
        return v;
    }

    private void onBackClick(View view) {
        if (RateLimiter.isThrottledCode(view.getId())) {
            return;
        }
        // Back starts no guest login; it hands control back to the listener with false.
        listener.onCloseOrBack(false);
    }
}
