/*
 * Calls SdkManager.initForActivity when each activity is created, and hides the soft keyboard when
 * a touch lands outside the focused text field. On each touch-down, dispatchTouchEvent asks
 * isTouchOutsideEditText whether the focused view is an EditText and the touch falls outside its
 * bounds. If so, it hides the keyboard and clears that field's focus, and then normal dispatch
 * continues.
 */
package com.sylavik.games.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sylavik.games.sdk.util.SdkManager;

public class BaseActivity extends Activity {

    public boolean isTouchOutsideEditText(View currentFocusView, MotionEvent motionEvent) {
        if (currentFocusView instanceof EditText) {
            int[] location = {0, 0};
            currentFocusView.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + currentFocusView.getHeight();
            int right = left + currentFocusView.getWidth();
            // Both the bounds and the event coordinates are window coordinates, and the edges
            // count as inside. For example, a field at left 100 and top 200 that is 300 wide and
            // 50 high spans 100–400 and 200–250, so a touch at (50, 220) is outside. A null or
            // non-EditText focus gives false, because instanceof fails.
            return motionEvent.getX() < left || motionEvent.getX() > right
                    || motionEvent.getY() < top || motionEvent.getY() > bottom;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    view.clearFocus();
                    onWindowFocusChanged(true);
                }
            }
            return super.dispatchTouchEvent(event);
        }

        // Events other than down skip the keyboard check. They go to the window first, and reach
        // onTouchEvent only when no view consumes them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SdkManager.initForActivity(this);
    }
}
