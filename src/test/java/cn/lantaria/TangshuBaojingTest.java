/*
 * Drives the trip-count report through its screens under Robolectric, as a user would, against the
 * server held by the FleetStubRule rule. A run starts at MainActivity or at the report itself,
 * sends vehicle choices through the picker and hands the picker's result back by hand, then fills
 * in the times and start region through the report's dialog and popup. Each query flattens the
 * expandable result list into "vehicle: region count" strings, so the expected rows follow from
 * the server's data and the chosen vehicles, times and start region. Network answers arrive on
 * other threads, so the helpers poll with waitFor before they read lists, dialogs or toasts.
 */
package cn.lantaria;

import static cn.lantaria.FleetStubRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.lantaria.activity.MainActivity;
import cn.lantaria.activity.TangshuBaojing;
import cn.lantaria.activity.XuancheActivity;
import cn.lantaria.data.EXData;
import cn.monitor.gd056.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The trip report as a user runs it: MainActivity, the vehicle picker, then TangshuBaojing. */
@RunWith(RobolectricTestRunner.class)
public class TangshuBaojingTest {
	/**
	 * JUnit builds a new rule object for each test; the last test stops its server through this
	 * field.
	 */
	@Rule
	public FleetStubRule server = new FleetStubRule();

	/** Opens the picker from the caller's button, ticks the rows, confirms and hands the result back. */
	private static Intent chooseVehicles(Activity caller, int button, int... rows) {
		caller.findViewById(button).performClick();
		// The click must have started the picker for a result; this call also consumes that
		// record, so a later call sees only newer starts.
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(XuancheActivity.class.getName(), started.getComponent().getClassName());
		XuancheActivity picker = Robolectric.buildActivity(XuancheActivity.class, started).setup().get();
		ListView list = picker.findViewById(R.id.vhclist);
		// The picker loads its list asynchronously and three vehicles are expected, so rows are
		// ticked only once the load has finished.
		waitFor(() -> list.getCount() == 3);
		for (int row : rows) {
			// Acts as a tap on the row at that position; rows 0 and 2 come back as vhcIds "1,3" in
			// the second test.
			list.performItemClick(null, row, row);
		}
		picker.findViewById(R.id.btn_queding).performClick();
		// The picker confirms with result code 1, not RESULT_OK, and the same code is passed on to
		// the caller.
		assertEquals(1, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// Robolectric does not route results between activities, so the picker's intent goes to
		// the caller's onActivityResult by hand, keyed to the original request intent.
		shadowOf(caller).receiveResult(started, 1, result);
		return result;
	}

	private static TangshuBaojing openReportFromMain(int... rows) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		chooseVehicles(main, R.id.btn_xuanche, rows);
		// The report opens with a plain start; its intent must carry the choice, since the report
		// then lists exactly the picked vehicles.
		main.findViewById(R.id.btn_tangshu).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(TangshuBaojing.class, intent).setup().get();
	}

	/** Taps 已选车辆 and reads the names its fold-out list shows. */
	private static List<Object> chosenNames(TangshuBaojing activity) {
		// The chosen names stay folded away until this row is clicked; the assertion below checks
		// that the click unfolded them.
		activity.findViewById(R.id.zhankaiLinear).performClick();
		ListView names = activity.findViewById(R.id.zhuankailist);
		assertEquals(View.VISIBLE, names.getVisibility());
		List<Object> shown = new ArrayList<>();
		for (int i = 0; i < names.getCount(); i++) {
			shown.add(names.getItemAtPosition(i));
		}
		return shown;
	}

	/** Sets the time through the button's date and time dialog. */
	private static void pickTime(TangshuBaojing activity, int button, int year, int month, int day, int hour, int minute) {
		activity.findViewById(button).performClick();
		// The click has just opened this dialog; the date picker takes a zero-based month, so a
		// month of 12 is set as 11.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
		TimePicker time = dialog.findViewById(R.id.time_picker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs anything the OK handler posted, so the button text the test checks later is
		// already set.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickStartRegion(TangshuBaojing activity, int index) {
		activity.findViewById(R.id.btn_beginPlace).performClick();
		assertTrue(activity.popupWindow.isShowing());
		// Idling lets the popup lay out its wheel, so the scroll below lands on laid-out rows.
		shadowOf(Looper.getMainLooper()).idle();
		// the user scrolls the wheel: rows are 40dp, 40px at the host's density
		activity.selectview.scrollTo(0, index * 40);
		// Confirming takes the region under the wheel's offset: index 1 scrolls 40 px to the
		// second entry of placelist, where entry 0 is 全部.
		activity.contentView.findViewById(R.id.button_queding).performClick();
		assertFalse(activity.popupWindow.isShowing());
	}

	/** What the report's expandable list shows: "vehicle: region count" a row. */
	private static List<String> query(TangshuBaojing activity) {
		activity.findViewById(R.id.btchack).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The query runs behind a loading dialog; once it hides, the answer or the failure toast
		// has arrived.
		waitFor(() -> !loading.isShowing());
		// One group per vehicle and one child per arrival region; with no results there are no
		// groups and the list returned is empty.
		ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.listView)).getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			String group = ((TextView) adapter.getGroupView(g, true, null, null)).getText().toString();
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Runs of spaces inside a child row collapse to one, so a row laid out as region
				// and count reads "深圳站 2".
				rows.add(group + ": " + ((TextView) adapter.getChildView(g, c, false, null, null)).getText().toString().replaceAll(" +", " "));
			}
		}
		return rows;
	}

	@Test
	public void reportCountsTripsByVehicleAndArrivalRegionFromTheChosenStartRegion() {
		TangshuBaojing activity = openReportFromMain(0, 1);
		assertEquals(Arrays.asList("粤A10001", "粤A10002"), chosenNames(activity));
		// Four places are expected for the first two vehicles: 全部 plus three regions.
		waitFor(() -> activity.placelist.size() == 4);
		pickTime(activity, R.id.btn_beginTime, 2026, 12, 1, 0, 0);
		pickTime(activity, R.id.btn_endTime, 2026, 12, 1, 23, 59);
		assertEquals("2026-12-01 00:00", ((TextView) activity.findViewById(R.id.btn_beginTime)).getText().toString());

		pickStartRegion(activity, 1);
		assertEquals("广州仓", ((TextView) activity.findViewById(R.id.quyue)).getText().toString());
		// Start region 广州仓 keeps only trips leaving it: two of the first vehicle to 深圳站 and one of
		// the second to 东莞站.
		assertEquals(Arrays.asList("粤A10001: 深圳站 2", "粤A10002: 东莞站 1"), query(activity));

		// "全部" sends an empty start region: every start region counts, and the rows are replaced
		pickStartRegion(activity, 0);
		// With no start filter, trips from the other regions, here those arriving at 广州仓, join the
		// rows, each vehicle's after its filtered ones.
		assertEquals(Arrays.asList("粤A10001: 深圳站 2", "粤A10001: 广州仓 1", "粤A10002: 东莞站 1", "粤A10002: 广州仓 1"),
				query(activity));

		// Moving the begin time two days past the end time empties the range, so no rows and the
		// no-data toast are expected.
		pickTime(activity, R.id.btn_beginTime, 2026, 12, 3, 0, 0);
		assertEquals(Arrays.asList(), query(activity));
		assertEquals("没有查询到数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vehiclePickerResultReachesTheReport() {
		TangshuBaojing activity = Robolectric.buildActivity(TangshuBaojing.class,
				new Intent().putExtra("vhcIds", "")).setup().get();
		// An empty vhcIds extra is the no-vehicle case: once loading ends, the place button
		// refuses to open and toasts instead.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		activity.findViewById(R.id.btn_beginPlace).performClick();
		assertEquals("请选择车辆或选择的车辆无区域", ShadowToast.getTextOfLatestToast());

		assertEquals("1,3", chooseVehicles(activity, R.id.rightBtn, 0, 2).getStringExtra("vhcIds"));
		// The first chosen vehicle is expected to become EXData.currvhc.
		assertEquals("13800000001", EXData.currvhc.getGprs());
		assertEquals(Arrays.asList("粤A10001", "粤B20003"), chosenNames(activity));
		// the regions are those of the vehicles now chosen
		waitFor(() -> Arrays.asList("全部", "广州仓", "深圳站", "佛山站").equals(activity.placelist));
		pickTime(activity, R.id.btn_beginTime, 2026, 12, 1, 0, 0);
		pickTime(activity, R.id.btn_endTime, 2026, 12, 1, 23, 59);
		assertEquals(Arrays.asList("粤A10001: 深圳站 2", "粤A10001: 广州仓 1", "粤B20003: 广州仓 1"), query(activity));

		// Index 3 picks 佛山站; only the 粤B20003 trip to 广州仓 is expected to leave from it.
		pickStartRegion(activity, 3);
		assertEquals(Arrays.asList("粤B20003: 广州仓 1"), query(activity));
		assertEquals("1", chooseVehicles(activity, R.id.rightBtn, 0).getStringExtra("vhcIds"));
		waitFor(() -> Arrays.asList("全部", "广州仓", "深圳站").equals(activity.placelist));
		// Choosing again rebuilds the regions for the new set and clears the start region, so the
		// button shows its prompt and the next query is unfiltered.
		assertEquals("选择发货区域", ((TextView) activity.findViewById(R.id.quyue)).getText().toString());
		assertEquals(Arrays.asList("粤A10001: 深圳站 2", "粤A10001: 广州仓 1"), query(activity));

		assertEquals("", chooseVehicles(activity, R.id.rightBtn).getStringExtra("vhcIds"));
		// Confirming with nothing ticked sends an empty vhcIds; the report toasts and its region
		// list must end up empty.
		assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && activity.placelist.isEmpty());
		// a result with no ids at all is taken as no vehicles
		activity.findViewById(R.id.rightBtn).performClick();
		// A result intent with no extras at all, delivered directly, must be handled like the
		// empty choice and leave the query empty.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 1, new Intent());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList(), query(activity));
	}

	@Test
	public void serverDownEndsInAToastWithNoDialogLeft() {
		// The server is stopped before the report starts, so its opening request fails.
		server.stopServer();
		TangshuBaojing activity = Robolectric.buildActivity(TangshuBaojing.class,
				new Intent().putExtra("vhcIds", "1,2")).setup().get();
		waitFor(() -> "网络请求出错".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		activity.findViewById(R.id.btn_endPlace).performClick();
		// With no regions loaded, the end-place button refuses too, and the later query shows a
		// failure toast of its own.
		assertEquals("请选择车辆或选择的车辆无区域", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(), query(activity));
		assertEquals("请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
