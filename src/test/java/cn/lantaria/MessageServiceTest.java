/*
 * Drives MessageService end to end against the FleetStub server that FleetStubRule starts on a
 * temp copy of its data file. MainActivity's setup queues the service start, runStartedServices
 * creates it and hands it the intent, and its polling thread then posts an alarm notification
 * under the id R.string.messages. Tests change the alarms by rewriting the data file, relying on
 * the server rereading it on each request, and then wait on the main looper until the notification
 * or UtilData.msgListForService shows the change. Polling is controlled through static
 * MessageService flags that outlive a test, so each test clears IS_MSGTHREAD_RUN when it ends.
 */
package cn.lantaria;

import static cn.lantaria.FleetStubRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import cn.lantaria.activity.MainActivity;
import cn.lantaria.layout.support.MessageActivty;
import cn.lantaria.service.MessageService;
import cn.lantaria.util.UtilData;
import cn.monitor.gd056.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** MainActivity starts the alarm service, which polls the stand-in server and notifies. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
	@Rule
	public FleetStubRule server = new FleetStubRule();

	private final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@After
	public void letPollingEnd() throws InterruptedException {
		// Clearing the flag only asks the polling loop to stop; the 1200 ms sleep gives it time to
		// see the flag and exit, so a poll still running does not overlap the next test's reset of
		// the shared lists.
		MessageService.IS_MSGTHREAD_RUN = false;
		Thread.sleep(1200);
	}

	private void alarms(JSONArray alarms) throws Exception {
		// Replaces only the "alarms" array: the current JSON is read, the new array is put over
		// the old one, and every other key is written back unchanged.
		server.writeData(server.readData().put("alarms", alarms));
	}

	private static JSONObject alarm(int vehicle, String msg, String time) throws Exception {
		return new JSONObject().put("vehicle", vehicle).put("msg", msg).put("time", time);
	}

	private Notification alarmNotification() {
		// Null until the service posts its first alarm; later alarms reuse this id, so the text
		// here always belongs to the latest one.
		return shadowOf(nm).getNotification(R.string.messages);
	}

	private static String text(Notification n, String key) {
		// String.valueOf turns a missing extra into the text "null" instead of throwing, so a
		// waitFor comparing against it just keeps waiting.
		return String.valueOf(n.extras.getCharSequence(key));
	}

	@Test
	public void serviceNotifiesTheNewestAlarmAndFollowsTheServer() throws Exception {
		// Vehicle 2's alarm has the later time, so the notification must show it, and its title
		// carries the plate the server's data gives that vehicle.
		alarms(new JSONArray().put(alarm(1, "超速报警", "2026-12-16 09:12:00")).put(alarm(2, "断电报警", "2026-12-16 10:30:00")));
		Robolectric.buildActivity(MainActivity.class).setup();
		FleetStubRule.runStartedServices();
		// The ongoing notification, with id 2 on channel_1, is already there once the start
		// command has run, before any poll result has been waited for.
		Notification running = shadowOf(nm).getNotification(2);
		assertEquals("channel_1", running.getChannelId());

		waitFor(() -> alarmNotification() != null);
		assertEquals("报警消息(粤A10002)", text(alarmNotification(), Notification.EXTRA_TITLE));
		assertEquals("断电报警", text(alarmNotification(), Notification.EXTRA_TEXT));
		assertEquals(Notification.DEFAULT_ALL, alarmNotification().defaults);

		// tapping it opens MessageActivty with what the service fetched
		Intent tap = shadowOf(alarmNotification().contentIntent).getSavedIntent();
		assertEquals(MessageActivty.class.getName(), tap.getComponent().getClassName());
		MessageActivty list = Robolectric.buildActivity(MessageActivty.class, tap).setup().get();
		assertEquals(2, list.getListView().getCount());

		alarms(new JSONArray().put(alarm(1, "超速报警", "2026-12-16 09:12:00")).put(alarm(2, "断电报警", "2026-12-16 10:30:00"))
				.put(alarm(3, "进区域报警", "2026-12-16 11:00:00")));
		// The third alarm arrives only with a later poll, so the test waits for the text to change
		// instead of asserting at once.
		waitFor(() -> "进区域报警".equals(text(alarmNotification(), Notification.EXTRA_TEXT)));
		assertEquals("报警消息(粤B20003)", text(alarmNotification(), Notification.EXTRA_TITLE));

		// a server that is down: the list stays, nothing new is posted
		long posted = alarmNotification().when;
		// With the server gone the polls fail; after 2.5 s of that, the list still holds three
		// alarms and the post time is unchanged, so a failed poll neither clears the list nor
		// reposts.
		server.stopServer();
		Thread.sleep(2500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, UtilData.msgListForService.size());
		assertEquals(posted, alarmNotification().when);
	}

	private static long pollingThreads() {
		// Counts live threads whose stack has a run frame in a nested or anonymous class of
		// MessageService; a count of 1 shows that a restart leaves no second loop running.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
				frame.getClassName().startsWith(MessageService.class.getName() + "$") && frame.getMethodName().equals("run"))).count();
	}

	@Test
	public void opsMuteStopPollingAndStopTheService() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FleetStubRule.runStartedServices();
		waitFor(() -> alarmNotification() != null);
		assertEquals(1, pollingThreads());
		// Captured now so that its release can be checked once op 4 has stopped the service.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();

		// Op 2 turns the voice off while polling goes on.
		MessageService.startMsgService(main, 2);
		FleetStubRule.runStartedServices();
		assertFalse(MessageService.IS_HASVOICE);
		assertTrue(MessageService.IS_MSGTHREAD_RUN);

		// Op 3 stops polling but not the service; after the loop has had time to exit, an alarm
		// written to the server must not reach the list, which keeps its three earlier entries.
		MessageService.startMsgService(main, 3);
		FleetStubRule.runStartedServices();
		assertFalse(MessageService.IS_MSGTHREAD_RUN);
		Thread.sleep(1200);
		alarms(new JSONArray().put(alarm(1, "疲劳驾驶", "2026-12-17 08:00:00")));
		Thread.sleep(2500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, UtilData.msgListForService.size());

		// Op 1 restarts polling: the single new alarm replaces the list, so its size drops to 1,
		// still with only one polling thread.
		MessageService.startMsgService(main, 1);
		FleetStubRule.runStartedServices();
		waitFor(() -> UtilData.msgListForService.size() == 1);
		assertEquals(1, pollingThreads());

		// op 4 stops the service for good: polling ends and the wake lock is let go
		MessageService.startMsgService(main, 4);
		// Op 4 queues a stop instead of a start, so nothing waits to be started; destroying the
		// stopped service must end polling and release the wake lock.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		FleetStubRule.destroyStoppedServices();
		assertFalse(MessageService.IS_MSGTHREAD_RUN);
		assertFalse(wakeLock.isHeld());
	}
}
