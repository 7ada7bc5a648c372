/*
 * Stores itself in the inherited richApp field, then calls the superclass. Only as task root on
 * Android 8.0 or later does it create five notification channels, each pairing a bundled sound
 * with sonification content and alarm usage. A channel's ID doubles as its visible name, and every
 * touch event goes to DetectTouchUtils before the usual dispatch.
 */
package org.m2.lua;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.m2.feheroes.R;
import com.m2.m2frame.AppActivity;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class RichAppActivity extends AppActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		// Assigning richApp before super.onCreate lets code run by the superclass during creation
		// reach this instance.
		richApp = this;
		super.onCreate(savedInstanceState);

		// Any instance other than the task root returns here, once the superclass setup is done,
		// and creates no channels.
		if (!isTaskRoot())
		{
			return;
		}

		// Channels are an API 26 feature, so below that no channel is created and no custom sound
		// applies.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			AudioAttributes att = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_ALARM)
					.build();
			NotificationManager notificationManager = getSystemService(NotificationManager.class);

			setSoundChannel(notificationManager, att, R.raw.arena, "arena");
			setSoundChannel(notificationManager, att, R.raw.crusade, "crusade");
			setSoundChannel(notificationManager, att, R.raw.getrewards, "getrewards");
			setSoundChannel(notificationManager, att, R.raw.messages, "messages");
			setSoundChannel(notificationManager, att, R.raw.messages_union, "messages_union");
		}
	}

	private void setSoundChannel(android.app.NotificationManager notificationManager, AudioAttributes att,  int audio, String channelId) {
		Log.i("RichAppActivity", "createNotificationChannel:" + channelId);
		// The ID is reused as the name, so the user sees channel names such as "messages_union".
		setSoundChannel(notificationManager, att, audio, channelId, channelId);
	}

	private void setSoundChannel(android.app.NotificationManager notificationManager, AudioAttributes att,  int audio, String channelId, String channelName) {
		// The URI combines a fixed package name with the raw resource's integer ID.
		Uri sound = Uri.parse("android.resource://com.sylavik.panillaen/" + audio);
        // 从通道的构造函数中获取相同的ID创建一个通道对象
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// When a channel with this ID is already registered, its existing sound stays, and a
			// new sound reaches only fresh installs.
			NotificationChannel mChannel = new NotificationChannel(channelId, channelName,
					NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.setShowBadge(true);
			mChannel.setSound(sound, att);
			// 将NotificationChannel提供给NotificationManager
			notificationManager.createNotificationChannel(mChannel);
		}
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Each event is reported with the fixed tag "org.coco2dx" before normal dispatch, whose
		// result is passed back unchanged.
		DetectTouchUtils.activityOnTouch("org.coco2dx", me);
		return super.dispatchTouchEvent(me);
	}
}
