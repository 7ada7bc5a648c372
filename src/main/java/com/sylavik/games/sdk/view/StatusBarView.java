/*
 * Empty view in the title-bar colour whose height always equals the status bar height.
 */
package com.sylavik.games.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.util.AppUtils;

/**
 * 高度与状态栏高度一致的占位View
 */

public class StatusBarView extends View {
    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(context.getResources().getColor(R.color.ujoy_color_title_bg));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec, but height is replaced by an EXACTLY spec of
        // AppUtils.getStatusBarHeight, so layout height attributes have no effect.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                AppUtils.getStatusBarHeight(getContext().getApplicationContext()), MeasureSpec.EXACTLY));
    }
}
