/*
 * This service polls a message count once a second on an xUtils background task and raises a
 * status-bar notification whenever the count changes. The loop runs while the static
 * IS_MSGTHREAD_RUN is true, and the static msgThreadAlive flag keeps startThread from starting a
 * second loop while one is running. A change sends an empty message to MSGhandler, which builds
 * the notification on the thread that created the service. Callers go through startMsgService,
 * whose op extra is read by onStart to switch polling and sound. onStart also holds a partial wake
 * lock that onDestroy releases.
 */
package cn.lantaria.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import cn.lantaria.layout.support.MessageActivty;
import cn.lantaria.pojo.Vehicle;
import cn.lantaria.util.UtilData;
import cn.monitor.gd056.R;

import java.util.Date;
import java.util.List;

import org.xutils.x;

public class MessageService extends Service {
	public final static String TAG = "MessageService";
	private static String DATA="data";
	/**
	 * It is volatile because the background loop reads it while onStart, onDestroy and
	 * startMsgService write it from other threads.
	 */
	public static volatile boolean IS_MSGTHREAD_RUN=true;
	public static boolean IS_HASVOICE=true;//是否有声音
	private SharedPreferences spf;
	private Context context;
	private PowerManager pm;
	private PowerManager.WakeLock wakeLock;

	private String IP="";
	private int userId=0;
	private long time=new Date().getTime();
	private List<Vehicle> alarmVhcs=null;
	/**
	 * This holds the last polled count. Because onCreate resets it to 0, a first poll of 3 differs
	 * and notifies, after which 3 is stored and further polls of 3 stay silent.
	 */
	private static int tempMSGcount =0;
	private static volatile boolean msgThreadAlive=false;//一次只有一个轮询线程
	private Handler handler;

	public class LocalBinder extends Binder {
		MessageService getService() {
			return MessageService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.v(TAG, "onCreate");
		tempMSGcount =0;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		startThread();

	}
	public void startThread(){
		System.out.println("startThread.服务获取UDP：");

		// If a loop is already running, it simply keeps serving and no second one starts.
		if(msgThreadAlive){
			return;
		}
		msgThreadAlive=true;
		x.task().post(new Runnable() {
			@Override
			public void run() {
				// The flag is checked once per pass, so clearing it ends the loop within about one
				// sleep of one second.
				while(MessageService.IS_MSGTHREAD_RUN){
					try {
						int msgCount = UtilData.getMsgByService();
						System.out.println("tempMSGcount"+ tempMSGcount +"|_|msgCount:"+msgCount);
						// Any change, up or down, triggers a notification, and the count itself is
						// not shown to the user.
						if(msgCount!=tempMSGcount){
							MSGhandler.sendEmptyMessage(0);
							tempMSGcount=msgCount;
						}

						Thread.sleep(1000);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The flag is cleared after the loop ends so a later startThread can begin a new
				// loop.
				msgThreadAlive=false;
			}
		});
	}
	/**
	 * The handler is bound to the looper of the thread constructing the service. A notification is
	 * shown only if msgListForService is non-empty and vhcMsgForService is set; otherwise the
	 * change is dropped, because tempMSGcount has already been updated.
	 */
	Handler MSGhandler = new Handler(){
		public void handleMessage(Message msg){
			this.post(new Runnable(){

				@Override
				public void run() {
					if(UtilData.msgListForService.size()>0&&UtilData.vhcMsgForService!=null){
						MessageService.this.showNotification(UtilData.vhcMsgForService.getMsg(),UtilData.vhcMsgForService.getVhcCode());
					}
				}
			});
		}
	};

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
		// Clearing the shared flag is what stops the polling loop, at its next check.
		IS_MSGTHREAD_RUN=false;
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@SuppressLint("InvalidWakeLockTag")
	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, "onStart");
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				// If "op" is missing, getInt returns 0, no case matches, and only the wake lock
				// step below runs. Op 3 stops polling without stopping the service.
				int op = data.getInt("op");
				switch(op){
					case 1: System.out.println("重新开启service1_2");IS_MSGTHREAD_RUN=true;IS_HASVOICE=true;startThread();break;
					case 2: System.out.println("重新开启service2_2");IS_MSGTHREAD_RUN=true;IS_HASVOICE=false;startThread();break;
					case 3: System.out.println("重新开启service3_2");IS_MSGTHREAD_RUN=false;IS_HASVOICE=false;break;
				}
			}
		}

		// The partial wake lock keeps the CPU running so polling continues with the screen off;
		// onDestroy releases it; later starts keep the one already held.
		if (wakeLock == null) {
			pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "捷通手机查车");
			wakeLock.acquire();
		}
	}

	private	NotificationManager mNotificationManager;
	private PendingIntent mPendingIntent;
	private Notification notification;
	private void showNotification(String msg,String vhcCode) {
		Intent	mIntent = new Intent(MessageService.this, MessageActivty.class);
		mIntent.addCategory("window");
		mPendingIntent = PendingIntent.getActivity(MessageService.this, 0, mIntent, 0);
		notification = new Notification();
		// 设置状态栏中的小图片，尺寸一般建议在24×24，这个图片同样也是在下拉状态栏中所显示。
		notification.icon = R.drawable.gps;
		// 设置在手甚至锁屏的一闪一闪的提示（可选）。
		notification.tickerText = msg;
		if (IS_HASVOICE) {
			// When sound is off, defaults stays 0, and the builder below copies that 0, so no
			// sound, vibration or lights are used.
			notification.defaults = Notification.DEFAULT_ALL;
		} else {
			notification.sound = null;
		}
		String contentTitle = getResources().getString(R.string.messages)+"("+vhcCode+")";
		// Below API 16 the content is set through setLatestEventInfo by reflection. A failure is
		// only printed, and the notification is still posted with just its icon and ticker.
		if (Build.VERSION.SDK_INT < 16) {
			Class class1 = notification.getClass();
			try {
				class1.getDeclaredMethod("setLatestEventInfo",
						new Class[] { Context.class, CharSequence.class,
								CharSequence.class, PendingIntent.class })
						.invoke(notification, new Object[] { this, contentTitle, msg,
								mPendingIntent });

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// This replaces the object built above. Only its defaults value is carried over, so
			// the ticker text is not part of this notification.
			notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.gps)
					.setAutoCancel(true)
					// 点击该通知后自动消失
					.setContentTitle(contentTitle)
					// 设置下拉列表中的标题
					.setContentText(msg)
					.setContentIntent(mPendingIntent)
					.setDefaults(notification.defaults)
					.setWhen(System.currentTimeMillis()).build();
		}
		// 用mNotificationManager的notify方法通知用户生成标题栏消息通知
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id R.string.messages makes each new message replace the previous notification
		// instead of stacking.
		mNotificationManager.notify(R.string.messages, notification);
	}

	/**
	 *
	 * @param context
	 * @param op 1:重新开启 2：取消声音 3：关闭 4：停止服务
	 */
	public static void startMsgService(Activity context,int op){
		// The action is the TAG string. Op 1 sets the flags here and sends 1, 2 and 3 are
		// forwarded to onStart, op 4 only stops the service, and anything else sends -1.
		Intent intent=new Intent(MessageService.TAG);
		intent.setPackage(context.getPackageName());
		int sentOp = 1;
		switch(op){
			// Op 1 sets both flags here as well as being sent on as op 1.
			case 1: System.out.println("重新开启service1_1");IS_MSGTHREAD_RUN=true;IS_HASVOICE=true;break;
			case 2:sentOp=2;System.out.println("重新开启service2_1");break;
			case 3:sentOp=3;break;
			case 4:sentOp=4;context.stopService(intent);return;
			default:sentOp=-1;break;
		}
		Bundle bundle=new Bundle();
		bundle.putInt("op", sentOp);
		intent.putExtras(bundle);
		context.startService(intent);
	}
}
