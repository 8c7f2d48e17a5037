/*
 * Fetches the user's vehicles by POSTing uid, serverid and utype from EXData, then lists their
 * names in a multi-choice list. vehicles and the adapter are filled in the same order, so a
 * checked list position indexes directly into vehicles. Confirming writes the checked vehicles
 * into EXData: the first becomes currvhc and every name goes into listvhcname. Their ids are
 * returned as a comma-separated "vhcIds" extra with result code 1.
 */
package cn.lantaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.lantaria.data.EXData;
import cn.lantaria.pojo.Vehicle;
import cn.lantaria.util.HelpUtil;
import cn.lantaria.util.ToastUtils;
import cn.monitor.gd056.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选车：列出用户的车辆，确定后返回选中车辆的 id（结果码 1，"vhcIds"）
 */
public class XuancheActivity extends Activity {
	private ListView listView;
	/**
	 * Kept parallel to the adapter: position i in the list view and index i here are the same
	 * vehicle.
	 */
	private final List<Vehicle> vehicles = new ArrayList<Vehicle>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuanche);
		listView = findViewById(R.id.vhclist);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
		listView.setAdapter(adapter);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_queding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		loadVehicles();
	}

	private void loadVehicles() {
		String url = "http://" + EXData.sip + ":89/exstatic/json/selectVehicleAction_userVehicle.action";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", EXData.uid + "");
		params.addBodyParameter("serverid", EXData.sid + "");
		params.addBodyParameter("utype", EXData.utype + "");
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// A body that is not a JSON object, or one without a "list" array, yields an empty
				// array, so the list simply stays empty.
				JSONArray ja = HelpUtil.convertArrayKey(HelpUtil.getJSONObject(info.result), "list");
				try {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Vehicle vehicle = new Vehicle();
						// getInt throws when an entry has no numeric id. The catch sits outside
						// the loop, so parsing stops there and the vehicles added before it
						// remain.
						vehicle.setId(jo.getInt("id"));
						vehicle.setName(HelpUtil.convertStrKey(jo, "name"));
						vehicle.setGprs(HelpUtil.convertStrKey(jo, "gprs"));
						vehicles.add(vehicle);
						adapter.add(vehicle.getName());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.show(XuancheActivity.this, getString(R.string.requesterror));
			}
		});
	}

	/**
	 * Walks positions in list order. For example, checking positions 0 and 2 with ids 5 and 9
	 * returns "5,9" and makes the vehicle at position 0 currvhc. With nothing checked, the result
	 * is an empty string and currvhc keeps its earlier value.
	 */
	private void confirm() {
		StringBuilder ids = new StringBuilder();
		EXData.listvhcname.clear();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < vehicles.size(); i++) {
			if (checked.get(i)) {
				Vehicle vehicle = vehicles.get(i);
				// An empty builder marks the first checked vehicle, so it becomes currvhc and no
				// comma goes before its id.
				if (ids.length() == 0) {
					EXData.currvhc = vehicle;
				} else {
					ids.append(",");
				}
				ids.append(vehicle.getId());
				EXData.listvhcname.add(vehicle.getName());
			}
		}
		setResult(1, new Intent().putExtra("vhcIds", ids.toString()));
		finish();
	}
}
