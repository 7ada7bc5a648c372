/*
 * Builds a framed hint panel from a layout and picks its title and buttons by type. A press on
 * either button notifies the listener, which may be null, then detaches the panel from its parent
 * and clears the hint-showing flag in AppContextHolder. TYPE_RESTORE shows both a cancel and a
 * restore button; every other type shows a single confirm button.
 */
package com.sylavik.games.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.util.CommonUtil;

public class HintDialog extends FrameLayout {
    public static final int TYPE_ANNOUNCEMENT = 0;
    public static final int TYPE_NOTE = 1;
    public static final int TYPE_RESTORE = 2;

    public interface OnHintActionListener {
        void onConfirm();
        void onCancel();
    }

    public HintDialog(Context context, int type, String content, OnHintActionListener listener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ujoy_dialog_hint, this);
        TextView leftButton = findViewById(R.id.ujoy_btn_left);
        leftButton.setOnClickListener(v -> onLeftClick(listener, v));
        leftButton.setText(R.string.ujoy_string_cancel);

        TextView rightButton = findViewById(R.id.ujoy_btn_right);
        // Only TYPE_RESTORE keeps the left cancel button. Any other value, including one outside
        // the three constants, hides it.
        if (type == TYPE_RESTORE) {
            rightButton.setText(R.string.ujoy_string_restore);
        } else {
            leftButton.setVisibility(GONE);
            rightButton.setText(R.string.ujoy_string_confirm);
        }
        rightButton.setOnClickListener(v -> onRightClick(listener, v));

        // The title image is hidden so the text title takes its place.
        findViewById(R.id.ujoy_dialog_title_iv).setVisibility(View.GONE);
        TextView titleTv = findViewById(R.id.ujoy_dialog_title_tv);
        titleTv.setVisibility(View.VISIBLE);
        TextView contentText = findViewById(R.id.ujoy_notice_content);
        contentText.setText(content);

        // Only TYPE_ANNOUNCEMENT gets the announcement title. TYPE_NOTE, TYPE_RESTORE and any
        // other value get the note title.
        if (type == TYPE_ANNOUNCEMENT) {
            titleTv.setText(R.string.ujoy_string_announcement);
        } else {
            titleTv.setText(R.string.ujoy_string_note);
        }
    }

    private void onLeftClick(OnHintActionListener listener, View v) {
        if (listener != null) {
            listener.onCancel();
        }
        // The listener runs first, so its callback still sees the panel attached and the flag set.
        CommonUtil.removeFromParent(HintDialog.this);
        AppContextHolder.setHintShowing(false);
    }

    private void onRightClick(OnHintActionListener listener, View v) {
        if (listener != null) {
            listener.onConfirm();
        }
        CommonUtil.removeFromParent(HintDialog.this);
        AppContextHolder.setHintShowing(false);
    }
}
