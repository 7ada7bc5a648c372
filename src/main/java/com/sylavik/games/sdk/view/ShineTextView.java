/*
 * Draws outlined, glowing text. A hidden TextView copy of this view's text is drawn first with a
 * thick orange fill-and-stroke paint, then this view's own text is drawn over it with a glow
 * shadow. The copy is never attached to a window; onMeasure and onLayout keep its text, size and
 * position in step with this view.
 */
package com.sylavik.games.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.sylavik.games.sdk.R;

/**
 * 具有描边效果的文字控件
 */

public class ShineTextView extends AppCompatTextView {

    private TextView shadowView;

    public ShineTextView(Context context) {
        super(context);
        shadowView = new TextView(context);
    }

    public ShineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowView = new TextView(context, attrs);
    }

    public ShineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowView = new TextView(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint shadowPaint = shadowView.getPaint();
        // Stroke width 6 with FILL_AND_STROKE widens each glyph by about 3 px on every side, the
        // band that stays visible around the normal text.
        shadowPaint.setStrokeWidth(6f);
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        shadowView.setTextColor(getResources().getColor(R.color.ujoy_color_orange));
        shadowView.setGravity(getGravity());
        shadowView.draw(canvas);

        setCompoundDrawables(null, null, null, null);
        setShadowLayer(12f, 0.0f, 0f, getResources().getColor(R.color.ujoy_color_shine));
        super.onDraw(canvas);
        // Requests another draw from inside onDraw, so the view redraws on every frame while
        // shown.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        shadowView.layout(left, top, right, bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = shadowView.getText();
        // setText on a laid-out TextView reads its layout params, so the outline view shares this view's.
        shadowView.setLayoutParams(getLayoutParams());
        if (text == null || !text.equals(getText())) {
            shadowView.setText(getText());
            postInvalidate();
        }
        // Measured with the same specs so the copy gets the same size as this view.
        shadowView.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
