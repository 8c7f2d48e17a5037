/*
 * On API 26 and above, this service puts itself in the foreground as soon as it is created. It
 * registers a high-importance notification channel and posts an ongoing notification whose title
 * is the channel name. When destroyed, it removes that notification again. The manager field is
 * set only on that path, so onDestroy checks it for null. onStartCommand only logs and defers to
 * the default behaviour.
 */
package cn.lantaria.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import cn.monitor.gd056.R;

public class ForegroundService extends Service {
	NotificationManager manager;

	/**
	 * The same channel id is passed both to createNotificationChannel and to the
	 * Notification.Builder, so the posted notification belongs to the channel just registered.
	 */
	private static final String ID = "channel_1";
	private static final String NAME = "捷通手机查车正在运行";

	private static final String TAG = "MyService";


	public ForegroundService() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		// Below API 26 no channel or foreground notification is created and manager stays null.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			setForeground();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// manager is only set up on API 26+
		if (manager != null) {
			manager.cancel(1);
		}
		// Passing true removes the notification posted by startForeground as well as leaving the
		// foreground state.
		stopForeground(true);

		Log.d(TAG, "onDestroy");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}


	@TargetApi(Build.VERSION_CODES.O)
	private void setForeground() {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel(ID, NAME, NotificationManager.IMPORTANCE_HIGH);
		manager.createNotificationChannel(channel);

		Notification notification = new Notification.Builder(this, ID)
				.setContentTitle(NAME)
				.setContentText("运行中")
				.setSmallIcon(R.drawable.gps)
				.build();
		// The notification id 2 must be non-zero, otherwise startForeground rejects it.
		startForeground(2, notification);
	}

}
