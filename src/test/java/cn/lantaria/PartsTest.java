/*
 * Exercises the app's list adapters, its dialog, toast and sharing helpers, the JavaScript bridge
 * and the alarm filter directly, each on a bare Robolectric Activity and without any server. Rows
 * are built with getView and read back through their view ids, images are compared by the resource
 * id they were created from, and clicks are recorded into lists that are then compared. Several
 * parts read static EXData fields (chooseset, soonovertime and the two alarm indexes) or the
 * default Locale, so tests set these and restore puts them back after each test.
 */
package cn.lantaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lantaria.adapter.EXSheBeiAdapter;
import cn.lantaria.adapter.EXSheBeiFenZuAdapter;
import cn.lantaria.adapter.EXTongJiListViewAdapter;
import cn.lantaria.adapter.GuZhangMaAdapter;
import cn.lantaria.adapter.GuiJiEXSheBeiAdapter;
import cn.lantaria.adapter.GuoQiJiLuAdapter;
import cn.lantaria.adapter.JiZhuanWanAdapter;
import cn.lantaria.data.EXData;
import cn.lantaria.data.GuZhangMaData;
import cn.lantaria.data.JiZhuanWanData;
import cn.lantaria.pojo.Group;
import cn.lantaria.pojo.Vehicle;
import cn.lantaria.ui.UpdateUi;
import cn.lantaria.util.AlarmType;
import cn.lantaria.util.DialogUtil;
import cn.lantaria.util.DownShowDialog;
import cn.lantaria.util.JavaScriptInterface;
import cn.lantaria.util.UtilData;
import cn.monitor.gd056.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The parts other screens call, each through its own layout, as the user sees them. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	/**
	 * A bare Activity is enough, since each part needs only a context, a layout inflater or
	 * somewhere to start activities.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Read when the test instance is built, before any test changes the default, so restore can
	 * put back the locale the JVM started with.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restore() {
		Locale.setDefault(locale);
		EXData.chooseset = 0;
		EXData.soonovertime.clear();
		EXData.guanganbjIndex = 0;
		EXData.youliangdibjIndex = 0;
	}

	private static Vehicle vehicle(int gid, String gname, String name, String state, int direct, float speed) {
		// The id is gid times ten and the gprs ends in the group id, so gid 1 gives id 10 and gprs
		// 13800000001; the fixed oil and temperature values feed the row text checks below.
		Vehicle v = ScreensTest.vehicle(gid * 10, name, "1380000000" + gid);
		v.setGid(gid);
		v.setGname(gname);
		v.setState(state);
		v.setDirect(direct);
		v.setSpeed(speed);
		v.setMobile("139" + gid);
		v.setOil1(30);
		v.setOil2(0);
		v.setOilMN1(12.7);
		v.setOilMN2(5.0);
		v.setTemp(25.5);
		return v;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int drawable(ImageView view) {
		// Uses Robolectric's record of which drawable resource the image came from, so icons are
		// compared by resource id rather than by pixels.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void vehicleRowsShowGroupsStateIconAndCallTheirButtons() {
		Vehicle typed = vehicle(2, "二车队", "粤B20004", "行驶", 45, 30);
		typed.setIcon(3);
		List<Vehicle> list = Arrays.asList(vehicle(1, "一车队", "粤A10001", "行驶", 90, 60),
				vehicle(1, "一车队", "粤A10002", "停车", 0, 0), vehicle(2, "二车队", "粤B20003", "离线", 225, 0), typed);
		// Type 2 is the mode with group headers; type 1, set further down, hides them.
		EXSheBeiAdapter adapter = new EXSheBeiAdapter(activity, 2);
		adapter.setDatas(list);
		List<String> clicks = new ArrayList<>();
		adapter.setsubClickListener(new EXSheBeiAdapter.SubClickListener() {
			public void OnguijiicClickListener(View view, int position, Vehicle vehicle) {
				clicks.add("guiji " + position + " " + vehicle.getName());
			}

			public void OnminglingicClickListener(View view, int position, Vehicle vehicle) {
				clicks.add("mingling " + position);
			}

			public void OnxiangqingicClickListener(View view, int position, Vehicle vehicle) {
				clicks.add("xiangqing " + position);
			}

			public void OnzhuizongicClickListener(View view, int position, Vehicle vehicle) {
				clicks.add("zhuizong " + position);
			}
		});
		View first = adapter.getView(0, null, null), second = adapter.getView(1, null, null), third = adapter.getView(2, null, null);
		assertEquals("一车队", text(first, R.id.tv_groupName));
		// A header shows only where the group changes: the second row shares group 1 with the
		// first, so its header is hidden, while the third starts group 2.
		assertEquals(View.GONE, second.findViewById(R.id.ll_group).getVisibility());
		assertEquals("二车队", text(third, R.id.tv_groupName));
		assertEquals("粤A10001  [13800000001]", text(first, R.id.tv_vhcname));
		// Degrees become a compass name followed by the speed with one decimal: 90 gives 东 with
		// 60.0, and 225 gives 西南 with 0.0.
		assertEquals("东 60.0km/h", text(first, R.id.vhcdirtext));
		assertEquals("西南 0.0km/h", text(third, R.id.vhcdirtext));
		assertEquals("温度1:25.5℃ ", text(first, R.id.tv_temp));
		// Oil values print as integers and the second value is cut, not rounded: 12.7 shows as 12
		// and 5.0 as 5.
		assertEquals("油箱1\t30(12)\t油箱2\t0(5)", text(first, R.id.tv_youxiang12));
		assertEquals("油量1:30 ", text(first, R.id.tv_oil));
		// The icon's colour follows the state and its suffix the direction in steps of 45 degrees:
		// 90 gives green_2, a stopped vehicle at 0 gives blue_0, and offline at 225 gives gray_5.
		assertEquals(R.drawable.green_2, drawable(first.findViewById(R.id.vhc_ico)));
		assertEquals(R.drawable.blue_0, drawable(second.findViewById(R.id.vhc_ico)));
		assertEquals(R.drawable.gray_5, drawable(third.findViewById(R.id.vhc_ico)));
		// With an icon type set, the fourth vehicle draws from the r_ set: moving at 45 degrees
		// gives r_green_1.
		assertEquals(R.drawable.r_green_1, drawable(adapter.getView(3, null, null).findViewById(R.id.vhc_ico)));
		// Clicking all four buttons on the third row and then one on the first checks that each
		// button calls its own listener method with that row's position and vehicle.
		for (int id : new int[] { R.id.guijibt, R.id.minglingbt, R.id.xiangqingbt, R.id.zhuizongbt }) {
			third.findViewById(id).performClick();
		}
		first.findViewById(R.id.guijibt).performClick();
		assertEquals(Arrays.asList("guiji 2 粤B20003", "mingling 2", "xiangqing 2", "zhuizong 2", "guiji 0 粤A10001"), clicks);

		// The state text is chosen from the default Locale when the row is built, so switching the
		// locale between getView calls changes the language of the next row.
		Locale.setDefault(Locale.US);
		assertEquals("Moving", text(adapter.getView(0, null, null), R.id.tv_state));
		Locale.setDefault(Locale.TAIWAN);
		assertEquals("離線", text(adapter.getView(2, null, null), R.id.tv_state));

		adapter.setType(1);
		View plain = adapter.getView(0, null, null);
		assertEquals(View.GONE, plain.findViewById(R.id.ll_group).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.tv_vhcname).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.fenzulayout).getVisibility());
		// With the request flag set the row hides R.id.linear, and an icon that holds a drawable
		// id is drawn as that resource directly.
		list.get(0).setIsBtFenzuRequest(true);
		list.get(0).setIcon(R.drawable.gps);
		View group = adapter.getView(0, null, null);
		assertEquals(View.GONE, group.findViewById(R.id.linear).getVisibility());
		assertEquals(R.drawable.gps, drawable(group.findViewById(R.id.vhc_ico)));
	}

	@Test
	public void trackVehicleRowsHideTheOperationsAndShowTheSimNumber() {
		GuiJiEXSheBeiAdapter adapter = new GuiJiEXSheBeiAdapter(activity, 2);
		adapter.setDatas(Arrays.asList(vehicle(1, "一车队", "粤A10001", "报警", 45, 30), vehicle(1, "一车队", "粤A10002", "行驶", 0, 5)));
		View first = adapter.getView(0, null, null), second = adapter.getView(1, null, null);
		assertEquals("一车队", text(first, R.id.tv_groupName));
		assertEquals(View.GONE, second.findViewById(R.id.ll_group).getVisibility());
		// The track list hides the operation area and its divider, and shows the mobile number
		// instead, which for gid 1 is 1391.
		assertEquals(View.GONE, first.findViewById(R.id.caozuoview).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.xianview).getVisibility());
		assertEquals("1391", text(first, R.id.shebeibianhaotext));
		// An alarming vehicle at 45 degrees takes the red icon with suffix 1.
		assertEquals(R.drawable.red_1, drawable(first.findViewById(R.id.vhc_ico)));
	}

	@Test
	public void groupCountsFollowTheChosenSet() {
		Group group = new Group();
		group.setName("一车队");
		group.setOnlines(4);
		group.setTotal(10);
		group.setOvervhcs(2);
		EXSheBeiFenZuAdapter adapter = new EXSheBeiFenZuAdapter(activity.getLayoutInflater());
		adapter.setDatas(Arrays.asList(group));
		List<String> counts = new ArrayList<>();
		// Each pass sets chooseset before building the row, since the count is read then: 2 shows
		// onlines (4/10), 3 shows total minus onlines (6/10), 4 shows overdue vehicles (2/10), and
		// 0 falls back to onlines.
		for (int set : new int[] { 2, 3, 4, 0 }) {
			EXData.chooseset = set;
			counts.add(text(adapter.getView(0, null, null), R.id.countnumber));
		}
		assertEquals(Arrays.asList("4/10", "6/10", "2/10", "4/10"), counts);
		assertEquals("一车队", text(adapter.getView(0, null, null), R.id.title));
		assertEquals(R.drawable.ex_guanli_fenzu, background(adapter.getView(0, null, null).findViewById(R.id.leftImg)));
	}

	@Test
	public void statisticsMenuRowsTakeTheirPlaceAndIcon() {
		EXTongJiListViewAdapter adapter = new EXTongJiListViewAdapter(activity, new ArrayList<>(Arrays.asList("里程", "报警", "加油")));
		List<Object> tags = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			tags.add(adapter.getView(i, null, null).getTag());
		}
		// The tag marks the row's place in the list, so three rows give top, middle and bottom.
		assertEquals(Arrays.asList("top", "middle", "bottom"), tags);
		View third = adapter.getView(2, null, null);
		assertEquals("加油", text(third, R.id.title));
		assertEquals(R.drawable.ex_tongji_jiayou, background(third.findViewById(R.id.leftImg)));
		// After two delData calls and addData(null) one row is left, and a lone row is tagged
		// single.
		adapter.delData();
		adapter.delData();
		adapter.addData(null);
		assertEquals(1, adapter.getCount());
		assertEquals("single", adapter.getView(0, null, null).getTag());
	}

	@Test
	public void recordRowsShowFaultsTurnsAndExpiry() {
		GuZhangMaData fault = new GuZhangMaData();
		fault.setGname("一车队");
		fault.setFailTime("2026-12-01 08:00:00");
		fault.setFailCode("P0300");
		fault.setFailNum("2");
		// The fault row joins its four fields with line breaks, each after its label.
		assertEquals("所属分组:一车队\n故障码发送时间:2026-12-01 08:00:00\n故障码:P0300\n故障码个数:2",
				text(new GuZhangMaAdapter(activity, Arrays.asList(fault)).getView(0, null, null), R.id.tv_jiashixingwei));

		JiZhuanWanData turn = new JiZhuanWanData();
		turn.setCreatetime("2026-12-01 09:00:00");
		turn.setDirRange("左");
		turn.setXData("0.3");
		String shown = text(new JiZhuanWanAdapter(activity, Arrays.asList(turn)).getView(0, null, null), R.id.tv_jiashixingwei);
		// Only the first line is checked exactly; the other fields are checked by containment, so
		// their order and any further lines may change.
		assertTrue(shown, shown.startsWith("急转弯时间:2026-12-01 09:00:00\n") && shown.contains("急转弯方向:左") && shown.contains("X轴加速度:0.3"));

		Vehicle soon = vehicle(1, "一车队", "粤A10001", "行驶", 0, 0), over = vehicle(2, "二车队", "粤B20003", "离线", 0, 0);
		soon.setOwner("张三");
		over.setOverduetime("2026-11-30");
		// Only membership in EXData.soonovertime marks a row as soon to expire; the second vehicle
		// is not in that list and shows as expired.
		EXData.soonovertime.add(soon);
		GuoQiJiLuAdapter adapter = new GuoQiJiLuAdapter(activity, Arrays.asList(soon, over));
		View first = adapter.getView(0, null, null), second = adapter.getView(1, null, null);
		assertEquals("车牌号：粤A10001", text(first, R.id.text0));
		assertEquals("即将过期", text(first, R.id.text1));
		// The two states differ in colour too: orange for soon, red for expired.
		assertEquals(Color.parseColor("#FFA500"), ((TextView) first.findViewById(R.id.text1)).getCurrentTextColor());
		assertEquals("车主姓名：张三", text(first, R.id.text3));
		assertEquals("已过期", text(second, R.id.text1));
		assertEquals(Color.parseColor("#EE0000"), ((TextView) second.findViewById(R.id.text1)).getCurrentTextColor());
		// Passing the first row back as convertView for position 1 must still show position 1's
		// expiry date, so a reused row is fully refilled.
		assertEquals("到期时间：2026-11-30", text(adapter.getView(1, first, null), R.id.text5));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void updateUiDialogsToastsAndSharing() {
		Dialog loading = UpdateUi.createLoadingDialog(activity, "数据加载中…");
		loading.show();
		assertEquals("数据加载中…", text(loading.getWindow().getDecorView(), R.id.tipTextView));
		// The loading dialog cannot be cancelled, so it stays until the code dismisses it.
		assertFalse(shadowOf(loading).isCancelable());

		ColorDrawable red = new ColorDrawable(Color.RED);
		Dialog icon = UpdateUi.createDialog(activity, red);
		icon.show();
		// An identity check: the drawable passed in becomes the background itself.
		assertTrue(icon.findViewById(R.id.dialog).getBackground() == red);

		UpdateUi.showToast(activity, "提示");
		assertEquals("提示", text(ShadowToast.getLatestToast().getView(), R.id.TextViewInfo));
		// A duration argument of 1 gives a long toast and 0 a short one; the resource id forms
		// resolve the string before showing it.
		UpdateUi.showToast(activity, "长提示", 1);
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		UpdateUi.showToast(activity, R.string.queding);
		assertEquals("确定", text(ShadowToast.getLatestToast().getView(), R.id.TextViewInfo));
		UpdateUi.showToast(activity, R.string.messages, 0);
		assertEquals("报警消息", text(ShadowToast.getLatestToast().getView(), R.id.TextViewInfo));
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

		UpdateUi.showChooseDialog(activity, "退出", "确定退出吗？");
		// The flag is set while the choose dialog is up, and the OK button both clears it and
		// dismisses the dialog.
		assertTrue(UtilData.isDialogShowed);
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定退出吗？", text(choose.getWindow().getDecorView(), R.id.show_message_content));
		choose.findViewById(R.id.btn_ok).performClick();
		assertFalse(UtilData.isDialogShowed);
		assertFalse(choose.isShowing());

		// hdpi: 1.5 pixels a dp, rounded
		assertEquals(17, UpdateUi.dip2px(activity, 11));
		// 25 px divided by 1.5 is about 16.67, which also rounds to 17.
		assertEquals(17, UpdateUi.px2dip(activity, 25));

		// Sharing both opens a chooser around a text intent and copies the same text to the
		// clipboard.
		UpdateUi.shareMessage(activity, "位置信息");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("位置信息", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("位置信息", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		List<String> refreshed = new ArrayList<>();
		// The first listener goes to the refresh view; the second is passed as null and never used
		// here.
		Dialog error = UpdateUi.createErrorLoadingDialog(activity, v -> refreshed.add("refresh"), null);
		error.show();
		error.findViewById(R.id.refreshwebview).performClick();
		assertEquals(Arrays.asList("refresh"), refreshed);
	}

	@Test
	public void utilDialogsAndTheJavaScriptBridge() throws Exception {
		List<Integer> clicked = new ArrayList<>();
		AlertDialog choose = new DialogUtil() {
			// The override records the id and then calls super, whose handling of the OK button
			// dismisses the dialog.
			@Override
			public void onClick(View v) {
				clicked.add(v.getId());
				super.onClick(v);
			}
		}.showChooseDialog(activity, "标题", "内容", null);
		assertEquals("标题", text(choose.getWindow().getDecorView(), R.id.show_message_name));
		choose.findViewById(R.id.btn_ok).performClick();
		assertEquals(Arrays.asList(R.id.btn_ok), clicked);
		assertFalse(choose.isShowing());

		clicked.clear();
		// The second label lands in client_del; option clicks go to the listener passed in, while
		// the cancel view dismisses the dialog.
		AlertDialog photo = DownShowDialog.showDialog(activity, v -> clicked.add(v.getId()), "拍照", "相册");
		assertEquals("相册", text(photo.getWindow().getDecorView(), R.id.client_del));
		photo.findViewById(R.id.client_update).performClick();
		assertEquals(Arrays.asList(R.id.client_update), clicked);
		photo.findViewById(R.id.client_cancel).performClick();
		assertFalse(photo.isShowing());

		File src = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(src)) {
			// A real 480 by 1000 PNG is written so getImage has an actual image to decode and save
			// under the given name.
			Bitmap.createBitmap(480, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String saved = DownShowDialog.getImage(src.getPath(), "p1.png");
		assertTrue(saved, saved.endsWith("/lantaria/suolue/p1.png") && new File(saved).length() > 0);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a file that is no image decodes to null
		// A failed decode is reported as an empty string, not as null or an exception.
		assertEquals("", DownShowDialog.getImage(File.createTempFile("notes", ".txt").getPath(), "p2.png"));

		// startDetail(5, 2) puts 2 in type and 5 in id, sets whitch to -1, and starts the activity
		// for a result with the push_left_in animation.
		new JavaScriptInterface(activity, Activity.class).startDetail(5, 2);
		Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList(2, 5, -1), Arrays.asList(detail.getIntExtra("type", 0), detail.getIntExtra("id", 0), detail.getIntExtra("whitch", 0)));
		assertEquals(R.anim.push_left_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void alarmFilterMasksAndSwitches() {
		// A null alarm name never passes, even under a wide mask, while a null mask lets a named
		// alarm through; mask 0 blocks it and the alarm's own bit lets it pass.
		assertFalse(AlarmType.outAlarm(null, 0xFFFFFFF));
		assertTrue(AlarmType.outAlarm("超速报警", null));
		assertFalse(AlarmType.outAlarm("超速报警", 0));
		assertTrue(AlarmType.outAlarm("超速报警", AlarmType.ALARM_OVERSPEED));
		// Under the same mask 不在线 passes and 偏离路线报警 does not, so the two names check different
		// bits.
		assertTrue(AlarmType.outAlarm("不在线", 0x1FFF7F));
		assertFalse(AlarmType.outAlarm("偏离路线报警", 0x1FFF7F));
		// 非法点火报警, 停车点火报警 and 电瓶拆除报警 follow their own bits, not 点火报警's or 断电's
		assertTrue(AlarmType.outAlarm("非法点火报警", AlarmType.ALARM_UNLAWFIRE));
		assertTrue(AlarmType.outAlarm("停车点火报警", AlarmType.ALARM_TINGCHEDIANHUO));
		assertFalse(AlarmType.outAlarm("点火报警", AlarmType.ALARM_UNLAWFIRE | AlarmType.ALARM_TINGCHEDIANHUO));
		assertTrue(AlarmType.outAlarm("电瓶拆除报警", AlarmType.ALARM_DIANPINGCHAICHU));
		assertFalse(AlarmType.outAlarm("电瓶拆除报警", AlarmType.ALARM_POWEROFF));
		assertFalse(AlarmType.outAlarm("光感报警", 0));
		assertFalse(AlarmType.outAlarm("油量低报警", 0));
		// 光感报警 and 油量低报警 ignore the mask and follow these indexes instead: 0 hides them and 1
		// shows them.
		EXData.guanganbjIndex = 1;
		EXData.youliangdibjIndex = 1;
		assertTrue(AlarmType.outAlarm("光感报警", 0));
		assertTrue(AlarmType.outAlarm("油量低报警", 0));
	}
}
