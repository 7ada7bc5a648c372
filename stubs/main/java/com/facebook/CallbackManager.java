// Stand-in for the Facebook SDK (com.facebook): routes activity results; this stand-in answers
// logins and shares through their callbacks directly, so none is pending here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
