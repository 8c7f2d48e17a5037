/*
 * Runs the app inside the JVM for a set time and prints what it shows, asserting nothing. It
 * starts a FleetStub server on the data file itself, or reuses whatever already holds port 9917,
 * then sets up MainActivity and prints its visible texts. Until time runs out it keeps starting
 * queued services and idling the main looper so the alarm service can poll, and at the end it
 * prints every notification posted.
 */
package cn.lantaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lantaria.activity.MainActivity;
import cn.lantaria.service.MessageService;

import fleet.FleetStub;

import java.net.BindException;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: the stand-in fleet server (unless one runs already) and MainActivity,
 * left running for -Dstart.seconds (default 5) so that the alarm service polls. Run with
 * mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		FleetStub stub = null;
		try {
			// Only a BindException is caught, and it is read as another server already holding the
			// port; stub then stays null, so the end does not stop a server this run never
			// started.
			stub = new FleetStub(Paths.get("stubs/fleet-data.json"), 9917);
		} catch (BindException e) {
			System.out.println("using the fleet server already running");
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("MainActivity shows:");
		print(activity.getWindow().getDecorView());
		// start.seconds is read as a Long system property, five seconds when unset.
		long end = System.currentTimeMillis() + Long.getLong("start.seconds", 5) * 1000;
		while (System.currentTimeMillis() < end) {
			// Draining the queue on every turn also starts services that are queued later in the
			// run.
			FleetStubRule.runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		MessageService.IS_MSGTHREAD_RUN = false;
		if (stub != null) {
			stub.stop();
		}
	}

	private static void print(View view) {
		// Visibility is checked only on the view itself, not its parents, so text inside a hidden
		// group is still printed.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
