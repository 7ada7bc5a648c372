/*
 * Terms-of-service prompt with a user-protocol box, a privacy box and an "all" box; the start
 * button is enabled only while both individual boxes are checked. Checking "all" sets both boxes,
 * and any change to either box pushes the combined state back into "all". Start and the two view
 * links are throttled by view id through RateLimiter and report to an AgreementListener; start
 * also removes the prompt from its parent.
 */
package com.sylavik.games.sdk.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.core.RateLimiter;
import com.sylavik.games.sdk.util.CommonUtil;

public class TermsAgreementView extends FrameLayout {

    private final CheckBox allBox;
    private final CheckBox userProtocolBox;
    private final CheckBox privacyBox;
    private final TextView startButton;
    /**
     * True only inside refreshStartButton, so the "all" change made there is not pushed back to
     * the two boxes.
     */
    private boolean isUpdating;

    public TermsAgreementView(Context context, AgreementListener listener) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.ujoy_dialog_agreen_terms, this);

        ((TextView) findViewById(R.id.ujoy_small_title)).setText(R.string.ujoy_string_term_of_service);

        userProtocolBox = findViewById(R.id.ujoy_agreen_user_protocal);
        userProtocolBox.setOnCheckedChangeListener(this::onUserProtocolChecked);
        // An empty StateListDrawable has no states and draws nothing, which hides the default
        // check mark.
        userProtocolBox.setButtonDrawable(new StateListDrawable());

        privacyBox = findViewById(R.id.ujoy_agreen_privacy_policy);
        privacyBox.setOnCheckedChangeListener(this::onPrivacyChecked);
        privacyBox.setButtonDrawable(new StateListDrawable());

        startButton = findViewById(R.id.ujoy_start);
        startButton.setOnClickListener(view -> onStartClick(listener, view));

        allBox = findViewById(R.id.ujoy_agreen_all);
        allBox.setOnCheckedChangeListener(this::onAllChecked);

        findViewById(R.id.ujoy_view_user_protocal).setOnClickListener(view -> onUserProtocolClick(listener, view));
        findViewById(R.id.ujoy_view_privacy_policy).setOnClickListener(view -> onPrivacyClick(listener, view));
    }

    private void onUserProtocolChecked(CompoundButton compoundButton, boolean checked) {
        refreshStartButton();
    }

    private void onAllChecked(CompoundButton button, boolean value) {
        // With protocol checked and privacy not, refresh unchecks "all" while isUpdating is true,
        // so this returns early and protocol stays checked; without the flag that uncheck would
        // clear protocol too.
        if (!isUpdating) {
            userProtocolBox.setChecked(value);
            privacyBox.setChecked(value);
        }
    }

    private void onPrivacyChecked(CompoundButton button, boolean checked) {
        refreshStartButton();
    }

    private void onStartClick(AgreementListener listener, View view) {
        if (RateLimiter.isThrottledCode(view.getId())) return;
        if (listener != null) {
            listener.onAgreed();
        }
        // The listener is told before the prompt removes itself.
        CommonUtil.removeFromParent(this);
    }

    private static void onUserProtocolClick(AgreementListener listener, View view) {
        if (RateLimiter.isThrottledCode(view.getId())) return;
        if (listener != null) {
            // Type 1 is reported for the user-protocol link, type 2 for the privacy link.
            listener.onProtocolClick(1);
        }
    }

    private static void onPrivacyClick(AgreementListener listener, View view) {
        if (RateLimiter.isThrottledCode(view.getId())) return;
        if (listener != null) {
            listener.onProtocolClick(2);
        }
    }

    private void refreshStartButton() {
        isUpdating = true;
        if (userProtocolBox.isChecked() && privacyBox.isChecked()) {
            // Enabled state is only set here, so before the first box change the button keeps
            // whatever state the layout gives it.
            startButton.setEnabled(true);
            allBox.setChecked(true);
        } else {
            startButton.setEnabled(false);
            allBox.setChecked(false);
        }
        isUpdating = false;
    }

    public interface AgreementListener {

        void onAgreed();

        void onProtocolClick(int type);
    }

}
