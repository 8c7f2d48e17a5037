/*
 * Lets the user pick a time window and a region for a set of vehicles, posts them to a server
 * report action and shows the returned rows grouped by vehicle code in an expandable list.
 * onCreate wires the header, the two time buttons and the two region buttons, then init builds the
 * shared region popup and getRegion fills the region lists for the current vhcIds. Confirming the
 * popup stores the wheel index in placestart or placeend, and loadReportDistance reads the time
 * button text and placestart to build its request. Choosing other vehicles in onActivityResult
 * clears the region state and calls getRegion again.
 */
package cn.lantaria.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.lantaria.adapter.TangshuViewAdapter;
import cn.lantaria.adapter.TangshuViewAdapter.TreeNode;
import cn.lantaria.data.EXData;
import cn.lantaria.ui.UpdateUi;
import cn.lantaria.util.HelpUtil;
import cn.lantaria.util.ToastUtils;
import cn.lantaria.util.Utils;
import cn.lantaria.widget.Wheel;
import cn.monitor.gd056.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TangshuBaojing extends Activity implements View.OnClickListener {

	private Context context;
	/**
	 * Pattern used to parse the time button text once seconds are appended, because the buttons
	 * only show "yyyy-MM-dd HH:mm".
	 */
	public static final String YYYYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";
	private ListView zhuankailist;
	private Button backBtn;

	private TextView rightBtn; // 头部右边按钮
	private LinearLayout zhankaiLinear;
	private ImageView zhankaiimg;
	private ExpandableListView listView;
	private TangshuViewAdapter adapter;
	/**
	 * Rebuilt on each successful report: one inner list of row maps per vehicle code, in the same
	 * order as the adapter's tree nodes.
	 */
	private List<List<Map<String, String>>> listData;
	private Dialog dialog;
	/**
	 * Comma-separated vehicle ids; each request wraps them in parentheses, so "3,7" is sent as
	 * "(3,7)".
	 */
	private String vhcIds = "";
	private Integer days = 0;

	ArrayAdapter arrayAdapter;
	/**
	 * Matched in onActivityResult together with result code 1 from the vehicle picker.
	 */
	private int REQUEST_VEHICLE_PICK = 5;

	public PopupWindow popupWindow = null;
	public View contentView = null;
	public Wheel selectview = null;
	/**
	 * Wheel labels; entry i here and entry i in placelistMap always describe the same region,
	 * because getRegion appends to both in step.
	 */
	public List<String> placelist = new ArrayList<String>();

	private List<Map<String, String>> mapList;
	/**
	 * Each entry keeps the region's id and markName; only markName is used when the report is
	 * requested.
	 */
	private List<Map<String, String>> placelistMap = new ArrayList<Map<String, String>>();
	public LinearLayout linear;
	LinearLayout btn_beginPlace;
	TextView quyue;
	private Button btn_beginTime;
	private Button btn_endTime;
	private Button btn_endPlace;
	private Button btchack;

	/**
	 * Wheel indexes of the confirmed start and end regions; both reset to 0 when the vehicle set
	 * changes.
	 */
	public int placestart = 0;
	public int placeend = 0;
	public String placestartstr = "选择发货区域";
	public String placeendstr = "选择收货区域";
	private int typeselected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tangshu_baojing);
		// The initial vehicle set comes from the launching intent and is later replaced by the
		// picker result.
		vhcIds = getIntent().getStringExtra("vhcIds");
		backBtn = findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TangshuBaojing.this.finish();
			}
		});

		context = this;
		zhankaiLinear = findViewById(R.id.zhankaiLinear);
		zhuankailist = findViewById(R.id.zhuankailist);
		zhankaiimg = findViewById(R.id.zhankaiimg);
		Log.i("mkkkekkfkff===", "" + EXData.listvhcname.size());
		// Backed by the static EXData.listvhcname list, so notifyDataSetChanged in
		// onActivityResult re-reads whatever that list holds then.
		arrayAdapter = new ArrayAdapter<String>(context, R.layout.tangshutext,
				R.id.text, EXData.listvhcname);
		zhuankailist.setAdapter(arrayAdapter);
		zhankaiLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header toggles the vehicle-name list and swaps the arrow icon to
				// match.
				if (zhuankailist.getVisibility() == View.GONE) {
					Log.i("mkkkekkfkff===", "" + EXData.listvhcname.size());
					zhuankailist.setVisibility(View.VISIBLE);
					zhankaiimg.setImageResource(R.drawable.ico_open);

				} else {
					zhuankailist.setVisibility(View.GONE);
					zhankaiimg.setImageResource(R.drawable.ico_close);
				}
			}
		});

		rightBtn = findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);

		btn_beginTime = findViewById(R.id.btn_beginTime);
		// Defaults cover today from 00:00 to 23:59; the text has no seconds, which the dialogs and
		// the request add back.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date = new java.util.Date();
		btn_beginTime.setText(sdf.format(date) + " 00:00");
		btn_beginTime.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TangshuBaojing.this);
				View view = View.inflate(TangshuBaojing.this,
						R.layout.date_time_dialog, null);

				final DatePicker datePicker = view
						.findViewById(R.id.date_picker);
				final TimePicker timePicker = view
						.findViewById(R.id.time_picker);
				builder.setView(view);

				Calendar cal = Calendar.getInstance();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						YYYYMMDDHHMMSS);
				try {
					// Appending ":00" makes the text match YYYYMMDDHHMMSS; if parsing fails, cal
					// keeps the current time and the pickers open on now.
					cal.setTime(simpleDateFormat.parse(btn_beginTime.getText()
							.toString() + ":00"));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Calendar.MONTH and DatePicker both count months from 0, so the value passes
				// straight through here and gets +1 only when formatted.
				datePicker.init(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH), null);
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

				// 设置确定按钮
				builder.setPositiveButton(
						getResources().getString(R.string.queding),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								StringBuffer sb = new StringBuffer();

								// Rebuilds the same "yyyy-MM-dd HH:mm" form: month index 0 is
								// written as 01, and hour 7 with minute 5 becomes "07:05" through
								// the manual zero padding.
								sb.append(String.format("%d-%02d-%02d",
										datePicker.getYear(),
										datePicker.getMonth() + 1, datePicker
												.getDayOfMonth())).append(" ")
										.append(timePicker.getCurrentHour() >= 10 ? timePicker
												.getCurrentHour()
												: ("0" + timePicker
												.getCurrentHour()))
										.append(":")
										.append(timePicker.getCurrentMinute() >= 10 ? timePicker
												.getCurrentMinute()
												: ("0" + timePicker
												.getCurrentMinute()));

								btn_beginTime.setText(sb);

							}
						});

				builder.create().show();
			}
		});

		btn_endTime = findViewById(R.id.btn_endTime);
		btn_endTime.setText(sdf.format(date) + " 23:59");
		btn_endTime.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TangshuBaojing.this);
				View view = View.inflate(TangshuBaojing.this,
						R.layout.date_time_dialog, null);

				final DatePicker datePicker = view
						.findViewById(R.id.date_picker);
				final TimePicker timePicker = view
						.findViewById(R.id.time_picker);
				builder.setView(view);

				Calendar cal = Calendar.getInstance();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						YYYYMMDDHHMMSS);
				try {
					// ":59" only completes the pattern; the picker keeps hours and minutes, so the
					// seconds are dropped again on confirm.
					cal.setTime(simpleDateFormat.parse(btn_endTime.getText()
							.toString() + ":59"));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				datePicker.init(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH), null);
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

				// 设置确定按钮
				builder.setPositiveButton(
						getResources().getString(R.string.queding),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								StringBuffer sb = new StringBuffer();

								sb.append(String.format("%d-%02d-%02d",
										datePicker.getYear(),
										datePicker.getMonth() + 1, datePicker
												.getDayOfMonth())).append(" ")
										.append(timePicker.getCurrentHour() >= 10 ? timePicker
												.getCurrentHour()
												: ("0" + timePicker
												.getCurrentHour()))
										.append(":")
										.append(timePicker.getCurrentMinute() >= 10 ? timePicker
												.getCurrentMinute()
												: ("0" + timePicker
												.getCurrentMinute()));

								btn_endTime.setText(sb);
							}
						});

				builder.create().show();
			}
		});

		quyue = findViewById(R.id.quyue);

		btn_beginPlace = findViewById(R.id.btn_beginPlace);
		btn_beginPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// placelist stays empty until getRegion returns at least one region, so the popup
				// never opens on an empty wheel.
				if (placelist.size() == 0) {
					Toast.makeText(TangshuBaojing.this, "请选择车辆或选择的车辆无区域",
							Toast.LENGTH_LONG).show();
				} else {
					// typeselected tells the shared popup's confirm button which field to write: 0
					// for start and 1 for end. It must be set before the popup is shown.
					typeselected = 0;
					// Opening on the saved index shows the previously confirmed start region.
					selectview.setSelection(placestart);

					// Paired with Utils.unbgf in both popup buttons, so every opening is undone by
					// either confirm or cancel.
					Utils.bgf(getWindow());
					Utils.ShowPopupWindow(popupWindow, contentView, linear);
				}
			}
		});

		btn_endPlace = findViewById(R.id.btn_endPlace);
		btn_endPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (placelist.size() == 0) {
					Toast.makeText(TangshuBaojing.this, "请选择车辆或选择的车辆无区域",
							Toast.LENGTH_LONG).show();
				} else {
					typeselected = 1;
					selectview.setSelection(placeend);
					Utils.bgf(getWindow());
					Utils.ShowPopupWindow(popupWindow, contentView, linear);
				}
			}
		});

		listView = findViewById(R.id.listView);
		listView.setGroupIndicator(null);
		// The adapter's tree nodes are replaced on every successful report by loadReportDistance.
		adapter = new TangshuViewAdapter(38, this);
		listView.setAdapter(adapter);
		// init must run first: it creates selectview, which getRegion's callback fills with
		// setItems.
		init();
		getRegion();
	}

	public void init() {
		linear = findViewById(R.id.linear);
		popupWindow = new PopupWindow();

		contentView = LayoutInflater.from(context).inflate(
				R.layout.massge__shcool_register1, null);
		selectview = contentView.findViewById(R.id.select_view);
		selectview.setOffset(2);
		// The wheel gets the same placelist object; getRegion calls setItems again after filling
		// it so the wheel shows the new entries.
		selectview.setItems(placelist);

		// Both popup buttons are handled by this activity's onClick, which uses typeselected to
		// decide which field to write.
		contentView.findViewById(R.id.button_quxiao).setOnClickListener(this);
		contentView.findViewById(R.id.button_queding).setOnClickListener(this);

		btchack = findViewById(R.id.btchack);
		btchack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The report is only requested on this button; changing times or regions alone
				// sends nothing.
				loadReportDistance();
			}
		});

	}

	public void getRegion() {
		// The loading dialog is kept in the shared dialog field, which both callbacks dismiss;
		// loadReportDistance reuses the same field.
		dialog = UpdateUi.createLoadingDialog(this,
				getResources().getString(R.string.dataSumbit));
		dialog.show();
		String url = "http://" + EXData.sip
				+ ":89/exstatic/json/selectVehicleAction_userVehicleMark.action";
		Log.i("用户区域111====", url);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", EXData.uid + "");
		params.addBodyParameter("serverid", EXData.sid + "");
		params.addBodyParameter("utype", EXData.utype + "");
		params.addBodyParameter("carids", "(" + vhcIds + ")");
		System.out.println("用户区域111," + url + "?uid=" + EXData.uid
				+ "&serverid=" + EXData.sid + "&utype=" + EXData.utype);

		// The reply arrives after onCreate has returned, so until then placelist is empty and the
		// region buttons show the toast.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> root) {
				Log.i("用户区域====", root.result);
				String result = root.result;
				if (result != null) {
					try {
						// Any parsing exception stops the fill partway and is only printed, and
						// the dialog is still dismissed below.
						JSONObject jo = HelpUtil.getJSONObject(result);
						if (jo.has("list")) {
							JSONArray ja = HelpUtil.convertArrayKey(jo, "list");
							// "全部" is added ahead of the regions only when the server returns at
							// least one. An empty reply leaves placelist empty, and the place
							// buttons then show a toast instead of opening the popup.
							if (ja.length() > 0) {
								placelist.add("全部");
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", "");
								map.put("markName", "全部");
								placelistMap.add(map);
							}
							// Example: regions A and B give placelist ["全部", A, B] and
							// placelistMap ids "", idA, idB, so wheel index 2 maps to B.
							for (int i = 0; i < ja.length(); i++) {
								JSONObject json = null;
								Map<String, String> map = null;
								json = ja.getJSONObject(i);
								String markName = HelpUtil.convertStrKey(json,
										"markName");
								String id = HelpUtil
										.convertStrKey(json, "id");
								placelist.add(markName);

								map = new HashMap<String, String>();
								map.put("id", id);
								map.put("markName", markName);
								placelistMap.add(map);
							}
							selectview.setItems(placelist);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Dismissal happens whether or not the reply parsed, so the dialog cannot stay on
				// screen after a reply.
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("用户区域====1=", msg);
				if (dialog != null) {
					dialog.dismiss();
				}
				// On network failure the region lists stay as they were, which after a vehicle
				// change means empty.
				ToastUtils.show(context,
						context.getString(R.string.requesterror));

			}
		});

	}

	@SuppressLint({ "SimpleDateFormat", "ShowToast" })
	public void loadReportDistance() {
		String[] vhcId = vhcIds.split(",");
		dialog = UpdateUi.createLoadingDialog(this,
				getResources().getString(R.string.dataSumbit));
		dialog.show();
		HttpUtils http = new HttpUtils();
		String url = ""
				+ "http://"
				+ EXData.sip
				//url地址
				+ ":89/exstatic/json/detailedVehicle_1Action_tsDzReport.action";
		RequestParams headMap = new RequestParams();
		// The seconds are added here too, so a button showing "... 23:59" is sent as "...
		// 23:59:59".
		headMap.addBodyParameter("btime", btn_beginTime.getText().toString()
				+ ":00"); // 开始日期
		headMap.addBodyParameter("etime", btn_endTime.getText().toString()
				+ ":59"); // 结束日期
		headMap.addBodyParameter("carids", "(" + vhcIds + ")"); // 车ID查询所有用逗号隔开id,id...

		// Both region lists are filled in the same order by getRegion, so placestart indexes
		// placelistMap the same way it indexes the wheel items. Picking the "全部" entry sends an
		// empty sadd, as does having no regions at all. Only the start-region choice feeds sadd.
		if (placelistMap.size() > 0) {
			if (placelistMap.get(placestart).get("markName").equals("全部")) {
				headMap.addBodyParameter("sadd", "");
			} else {

				headMap.addBodyParameter("sadd", placelistMap.get(placestart)
						.get("markName"));
			}
			Log.i("趟数数据111==", url + "?btime="
					+ btn_beginTime.getText().toString() + ":00&etime="
					+ btn_endTime.getText().toString() + ":59&carids=("
					+ vhcIds + ")&sadd="
					+ placelistMap.get(placestart).get("markName"));

		} else {
			headMap.addBodyParameter("sadd", "");
		}

		http.send(HttpRequest.HttpMethod.POST, url, headMap, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("趟数数据===1=", msg);
				// Dismisses the dialog created just above before telling the user the request
				// failed.
				dialog.dismiss();
				ToastUtils.show(TangshuBaojing.this,
						getResources().getString(R.string.requestback));

			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				System.out.println(result);
				Log.i("趟数数据===", result);
				if (result != null) {
					JSONObject jo = HelpUtil.getJSONObject(result);
					try {
						// A reply without drList throws here, before anything is cleared, so the
						// list keeps the previous report.
						JSONArray ja = jo.getJSONArray("drList");

						// An empty result only adds a toast; processing goes on and leaves the
						// tree empty.
						if (ja.length() == 0) {
							Toast.makeText(
									TangshuBaojing.this,
									getResources().getString(
											R.string.notmessage),
									Toast.LENGTH_LONG).show();
						}
						// The list the adapter returns is cleared and refilled, then handed back
						// through updateTreeNode.
						List<TreeNode> treeNodes = adapter.getTreeNode();
						treeNodes.clear();

						lists.clear();
						listData = new ArrayList<List<Map<String, String>>>();

						// 收集不重复的车辆编号作为父节点
						JSONObject json = null;
						for (int i = 0; i < ja.length(); i++) {
							json = (JSONObject) ja.get(i);
							// Collects distinct vehicle codes in first-seen order; rows with codes
							// A, B, A give lists [A, B].
							if (lists.size() == 0) {
								lists.add(json.getString("vhcCode"));
							} else {
								if (!lists.contains(json.getString("vhcCode"))) {
									lists.add(json.getString("vhcCode"));
								}
							}

						}
						TreeNode treeNode = null;

						// Each code rescans every row, so children keep server order: rows A, B, A
						// put rows 0 and 2 under A and row 1 under B.
						for (int i = 0; i < lists.size(); i++) {
							List<JSONObject> children;
							JSONObject json1 = null;
							mapList = new ArrayList<Map<String, String>>();
							Map<String, String> map = null;
							treeNode = new TreeNode();
							treeNode.parent = lists.get(i);

							for (int m = 0; m < ja.length(); m++) {
								json1 = (JSONObject) ja.get(m);
								if (json1.getString("vhcCode").equals(
										lists.get(i))) {
									// Each matching row object is appended to the node's childs
									// list, and a flat map of three of its fields goes into
									// mapList.
									children = treeNode.childs;
									children.add(json1); // 添加子节点

									map = new HashMap<String, String>();
									map.put("vhcCode",
											json1.getString("vhcCode"));
									// A row missing count or regionname throws JSONException,
									// which skips to the catch before updateTreeNode runs.
									map.put("count", json1.getString("count"));
									map.put("regionname",
											json1.getString("regionname"));
									mapList.add(map);
								}

							}

							listData.add(mapList); // 添加所有子节点
							treeNodes.add(treeNode); // 添加父节点
						}
						// The adapter is updated and then told to redraw, so the new groups appear
						// together.
						adapter.updateTreeNode(treeNodes);
						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Runs after the try, so the dialog closes even when the reply could not be
				// parsed.
				dialog.dismiss();
			}
		});
	}

	/**
	 * Holds the distinct vehicle codes of the latest report; cleared at the start of each rebuild.
	 */
	List<Object> lists = new ArrayList<Object>();
	List<Object> lista = new ArrayList<Object>();

	/**
	 * Whole days between two "yyyy-MM-dd HH:mm:ss" strings, cut toward zero by long division: two
	 * days and five hours gives 2, minus a day and a half gives -1, and unparsable input returns
	 * 0.
	 */
	public static long getBetweenDays(String start, String end) {

		long days = 0;
		try {
			// 按照传入的格式生成一个simpledateformate对象
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 1000 * 24 * 60 * 60 = 86,400,000 milliseconds in a day; every operand fits in int,
			// so no overflow occurs before the long assignment.
			long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
			long nh = 1000 * 60 * 60;// 一小时的毫秒数
			long nm = 1000 * 60;// 一分钟的毫秒数
			long ns = 1000;// 一秒钟的毫秒数
			// 获得两个时间的毫秒时间差异
			Date start_date = sd.parse(start);
			Date end_date = sd.parse(end);
			long diff = end_date.getTime() - start_date.getTime();
			days = diff / nd;// 计算差多少天
			long hour = diff % nd / nh;// 计算差多少小时
			long min = diff % nd % nh / nm;// 计算差多少分钟
			long sec = (diff % nd % nh) % nm / 60;// 计算差多少秒

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days;

	}

	/**
	 * Returns the moment d days before now; n == 0 gives only "yyyy-MM-dd", any other n gives the
	 * full time. A negative d moves forward in time.
	 */
	public static String todaysCalendar(int n, int d) {
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(YYYYMMDDHHMMSS);
		String nowTime = sdf.format(dt);
		System.out.println("当前日期" + nowTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.DATE, -d);
		if (n == 0) {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.format(calendar.getTime());
		} else {
			return sdf.format(calendar.getTime());
		}

	}

	@Override
	public void onClick(View v) {
		// One handler serves the header's right button and the two buttons inside the region
		// popup.
		switch (v.getId()) {
			case R.id.rightBtn:
				// Opens the vehicle picker; only a result code of 1 is acted on in
				// onActivityResult.
				Intent i = new Intent();
				i.setClass(this, XuancheActivity.class);
				startActivityForResult(i, REQUEST_VEHICLE_PICK);
				break;
			case R.id.button_quxiao:
				// Cancel closes the popup and leaves the saved start and end indexes unchanged.
				Utils.unbgf(getWindow());
				popupWindow.dismiss();
				break;
			// Saves the wheel's index and label into whichever field typeselected points to.
			case R.id.button_queding:
				Utils.unbgf(getWindow());
				popupWindow.dismiss();

				if (typeselected == 0) {
					// Start choices update the quyue label; end choices update btn_endPlace's own
					// text.
					placestart = selectview.getSelectedIndex();
					placestartstr = selectview.getSelectedItem();
					quyue.setText(placestartstr);
				}
				if (typeselected == 1) {
					placeend = selectview.getSelectedIndex();
					placeendstr = selectview.getSelectedItem();
					btn_endPlace.setText(placeendstr);
				}
				break;

		}
	}

	/**
	 * Any other request code or result code falls through with no state change.
	 */
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {

		super.onActivityResult(reqCode, resultCode, data);
		if (reqCode == this.REQUEST_VEHICLE_PICK
				&& resultCode == 1) {
			System.out.println("回调了");
			this.vhcIds = data.getStringExtra("vhcIds");
			// Redraws the vehicle-name list from the shared static list, which this class does not
			// fill itself.
			arrayAdapter.notifyDataSetChanged();
			// An empty or missing selection becomes "" and a toast, but the reset and the region
			// request below still run.
			if (vhcIds == null || vhcIds.length() <= 0) {
				vhcIds = "";
				ToastUtils.show(context, "请选择设备", 2000);
			}
			// The regions follow the new vehicles, and the start and end choices begin again.
			placelist.clear();
			placelistMap.clear();
			placestart = 0;
			placeend = 0;
			// Restores both stored labels and their views together, so the text matches index 0
			// until the user picks again.
			quyue.setText(placestartstr = "选择发货区域");
			btn_endPlace.setText(placeendstr = "选择收货区域");
			getRegion();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
