/*
 * Opens each screen with Robolectric, giving it the intent extras and static EXData session state
 * its caller would, while FleetStubRule serves data from its local FleetStub server. Screens that
 * load over the network are checked through waitFor, which idles the main looper until their lists
 * or toasts show the served data. The message list test fills UtilData.msgListForService by hand,
 * and the G711 test only decodes bytes. The vehicle helper is shared with PartsTest.
 */
package cn.lantaria;

import static cn.lantaria.FleetStubRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.lantaria.activity.LishiShiPinPlayActivity;
import cn.lantaria.activity.MainActivity;
import cn.lantaria.activity.ShiPinDuoLuActivity;
import cn.lantaria.activity.TangshuBaojing;
import cn.lantaria.activity.XuancheActivity;
import cn.lantaria.data.EXData;
import cn.lantaria.data.LishishipinData;
import cn.lantaria.layout.support.MessageActivty;
import cn.lantaria.pojo.Vehicle;
import cn.lantaria.pojo.VhcMsg;
import cn.lantaria.service.ForegroundService;
import cn.lantaria.service.MessageService;
import cn.lantaria.util.G711Codec;
import cn.lantaria.util.UtilData;
import cn.monitor.gd056.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Each screen opens with the intent and session state its caller gives it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Before each test the rule clears EXData and the service message lists and serves a fresh
	 * copy of the data file.
	 */
	@Rule
	public FleetStubRule server = new FleetStubRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Package-private so PartsTest builds its vehicles the same way; only id, name and gprs are
	 * set and every other field keeps Vehicle's default.
	 */
	static Vehicle vehicle(int id, String name, String gprs) {
		Vehicle v = new Vehicle();
		v.setId(id);
		v.setName(name);
		v.setGprs(gprs);
		return v;
	}

	/** What MainActivity hands the playback screen: channel 1 of a vehicle, a time range. */
	static Intent playbackIntent() {
		LishishipinData data = new LishishipinData();
		data.setChannel(1);
		data.setFiletype(0);
		data.setStream(0);
		data.setStorage(0);
		data.setStarttime("2026-12-01 00:00:00");
		data.setEndtime("2026-12-01 10:00:00");
		// The extras use the keys the playback screen reads: vehiclegprs, tongdao, mobileId, and
		// obj holding the time range.
		return new Intent(RuntimeEnvironment.getApplication(), LishiShiPinPlayActivity.class).putExtra("vehiclegprs", "13800000001")
				.putExtra("tongdao", 1).putExtra("mobileId", "m1").putExtra("obj", data);
	}

	@Test
	public void mainActivityStartsBothServicesAndOpensTheVideoScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Setup queues two service starts in order, ForegroundService first and then
		// MessageService with action TAG and op 1, and getNextStartedService reads them in that
		// order.
		assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent msg = shadowOf(app).getNextStartedService();
		assertEquals(MessageService.TAG, msg.getAction());
		assertEquals(1, msg.getIntExtra("op", 0));

		// With no current vehicle the history button only toasts and starts nothing; once
		// EXData.currvhc is set, both buttons start activities for it.
		main.findViewById(R.id.btn_lishi).performClick();
		assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		EXData.currvhc = vehicle(1, "粤A10001", "13800000001");
		main.findViewById(R.id.btn_shipin).performClick();
		assertEquals("13800000001", shadowOf(main).getNextStartedActivity().getStringExtra("vehiclegprs"));
		main.findViewById(R.id.btn_lishi).performClick();
		LishishipinData today = (LishishipinData) shadowOf(main).getNextStartedActivity().getSerializableExtra("obj");
		assertEquals(Integer.valueOf(1), today.getChannel());
		// The history range starts at midnight of the day the test runs, so the expected value is
		// built from the current date the same way.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00", today.getStarttime());
	}

	@Test
	public void tangshuBaojingLoadsTheRegionsOfItsVehicles() {
		TangshuBaojing activity = Robolectric.buildActivity(TangshuBaojing.class,
				new Intent(app, TangshuBaojing.class).putExtra("vhcIds", "1,2")).setup().get();
		// The region list fills only after the server answers, so the test waits for it; 全部 comes
		// first, then the regions for vehicles 1 and 2.
		waitFor(() -> activity.placelist.size() > 0);
		assertEquals(Arrays.asList("全部", "广州仓", "深圳站", "东莞站"), activity.placelist);
	}

	@Test
	public void xuancheListsTheUsersVehicles() {
		XuancheActivity activity = Robolectric.buildActivity(XuancheActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.vhclist);
		waitFor(() -> list.getCount() == 3);
		// The list holds the plate strings themselves, so the item at position 2 is the third
		// vehicle's name.
		assertEquals("粤B20003", list.getItemAtPosition(2));
	}

	@Test
	public void shiPinDuoLuLaysOutATileForEachChannel() {
		// Set before the build because the screen takes its title from the current vehicle.
		EXData.currvhc = vehicle(1, "粤A10001", "13800000001");
		ActivityController<ShiPinDuoLuActivity> controller = Robolectric.buildActivity(ShiPinDuoLuActivity.class,
				new Intent(app, ShiPinDuoLuActivity.class).putExtra("vehiclegprs", "13800000001")).setup();
		ShiPinDuoLuActivity activity = controller.get();
		assertEquals("粤A10001", ((TextView) activity.findViewById(R.id.manage_title)).getText().toString());
		assertEquals(2, ((android.widget.LinearLayout) activity.findViewById(R.id.ll_content)).getChildCount());
		// Destroying the controller runs the screen's teardown before the test ends.
		controller.destroy();
	}

	@Test
	public void lishiShiPinPlayRequestsThePlayback() {
		Intent intent = playbackIntent();
		ActivityController<LishiShiPinPlayActivity> controller = Robolectric.buildActivity(LishiShiPinPlayActivity.class, intent).setup();
		// The only sign that the playback request worked is the toast shown once the server
		// answers it, so the test waits for that text.
		waitFor(() -> "命令发送成功".equals(ShadowToast.getTextOfLatestToast()));
		controller.destroy();
	}

	@Test
	public void messageActivtyListsTheFetchedMessages() {
		VhcMsg msg = new VhcMsg();
		msg.setVhcCode("粤A10001");
		msg.setMsg("超速报警");
		// The list is read when the screen is created, so the message has to be added first; rows
		// use a two-line layout, the plate in text1 and the message in text2.
		UtilData.msgListForService.add(msg);
		MessageActivty activity = Robolectric.buildActivity(MessageActivty.class).setup().get();
		assertEquals(1, activity.getListView().getCount());
		android.view.View row = activity.getListAdapter().getView(0, null, activity.getListView());
		assertEquals("粤A10001", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("超速报警", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void g711ALawDecodesToKnownPcm() {
		// 0xD5 and 0x55 are the smallest steps (+8, -8); 0xAA and 0x2A the largest (+32256, -32256)
		byte[] pcm = G711Codec._toPCM(new byte[] { (byte) 0xD5, 0x55, (byte) 0xAA, 0x2A });
		// Each input byte becomes two little-endian PCM bytes: 8 gives 8, 0; -8 is 0xFFF8, giving
		// -8, -1; 32256 is 0x7E00, giving 0x00, 0x7E; and -32256 is 0x8200, giving 0x00, 0x82.
		assertArrayEquals(new byte[] { 8, 0, -8, -1, 0x00, 0x7E, 0x00, (byte) 0x82 }, pcm);
	}
}
