// Stand-in for the cocos2d-x engine's activity: a plain Activity with no rendering; the GL thread is the caller's.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    /** The engine's GL thread is not run here: the call runs at once on the caller's thread. */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
