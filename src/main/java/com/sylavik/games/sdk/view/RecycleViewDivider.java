/*
 * Draws separator lines between RecyclerView items, either with a drawable (the theme's
 * listDivider or a given resource) or with a solid Paint of a given colour. onDraw picks the
 * routine from the stored orientation. HORIZONTAL draws full-width lines under each child plus one
 * at the top padding edge. VERTICAL draws lines along each child's right edge, shortened by
 * dividerInset. Each constructor sets either the drawable or the paint, and both draw steps check
 * for null.
 */
package com.sylavik.games.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Theme attribute resolved by the first constructor for its default divider drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private final int orientation;
    private Drawable dividerDrawable;
    /**
     * Only set for HORIZONTAL; the constructors ignore skipLastItem for any other orientation.
     */
    private boolean lastItemSkipped = false;
    private Paint dividerPaint;
    /**
     * Thickness in pixels; it stays 1 in the first constructor and comes from the drawable's
     * intrinsic height in the second.
     */
    private int dividerSize = 1;
    private int dividerInset = 0;

    public RecycleViewDivider(Context context, int orientation) {
        // Only this constructor rejects orientations other than the two LinearLayoutManager
        // values; the others store the value unchecked, and onDraw treats anything not VERTICAL as
        // horizontal.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u53c2\u6570\uff01");
        }
        this.orientation = orientation;
        TypedArray attributes = context.obtainStyledAttributes(ATTRS);
        // If the theme defines no listDivider the drawable is null and nothing is drawn.
        dividerDrawable = attributes.getDrawable(0);
        attributes.recycle();
    }

    public RecycleViewDivider(Context context, int orientation, int drawableId) {
        this.orientation = orientation;
        dividerDrawable = ContextCompat.getDrawable(context, drawableId);
        dividerSize = dividerDrawable.getIntrinsicHeight();
    }

    public RecycleViewDivider(Context context, int orientation,
                              int dividerSize, int dividerColor, boolean skipLastItem) {
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            this.lastItemSkipped = skipLastItem;
        }
    }

    public RecycleViewDivider(Context context, int orientation,
                              int dividerSize, int dividerColor,
                              int dividerInset, boolean skipLastItem) {
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        this.dividerInset = dividerInset;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            this.lastItemSkipped = skipLastItem;
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int topLimit = parent.getPaddingTop();
        int childCount = parent.getChildCount();

        if (dividerDrawable != null) {
            // Top line example: paddingTop 8 and dividerSize 2 give a band from y 8 to 10 across
            // the padded width.
            dividerDrawable.setBounds(left, topLimit, right, topLimit + dividerSize);
            dividerDrawable.draw(canvas);
        }
        if (dividerPaint != null) {
            canvas.drawRect(left, topLimit, right, topLimit + dividerSize, dividerPaint);
        }

        // With skipping on, the last attached child gets no line; 6 children draw 5.
        int items = lastItemSkipped ? childCount - 1 : childCount;
        for (int i = 0; i < items; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each line starts just below the child's bottom margin, inside the space
            // getItemOffsets reserves there.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerSize;
            if (dividerDrawable != null) {
                dividerDrawable.setBounds(left, top, right, bottom);
                dividerDrawable.draw(canvas);
            }
            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        // Only attached children are visited, so lines follow what is currently laid out.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerSize;
            // A child from top 0 to bottom 100 with inset 10 gets a line from y 10 to 90.
            int top = child.getTop() + dividerInset;
            int bottom = child.getBottom() - dividerInset;
            if (dividerDrawable != null) {
                dividerDrawable.setBounds(left, top, right, bottom);
                dividerDrawable.draw(canvas);
            }
            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Space is always reserved at the bottom, even in VERTICAL mode where the line is drawn at
        // the right edge, and the last item is reserved for too.
        outRect.set(0, 0, 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // onDraw runs before the item views draw, so lines sit underneath them.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
