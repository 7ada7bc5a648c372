// Stand-in for the Facebook SDK (com.facebook): the share dialog; a shown share succeeds.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        // The manager is ignored: show posts the callback itself, while the SDK delivers it
        // through CallbackManager.onActivityResult.
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        Log.i("ShareDialog", "shared " + content.getPhotos().size() + " photo(s)");
        FacebookCallback<Sharer.Result> cb = callback;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(() -> cb.onSuccess(new Sharer.Result()));
        }
    }
}
