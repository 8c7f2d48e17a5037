/*
 * Shared alarm-message state plus a formatter for direction and speed. getMsgByService blocks on a
 * POST of the user id, then parses the "list" array into VhcMsg objects. It swaps the whole list
 * in at once and keeps the last entry as vhcMsgForService, and MessageActivty reads that list.
 * Because sendSync blocks, the method has to run off the main thread.
 */
package cn.lantaria.util;

import android.content.Context;

import cn.lantaria.data.EXData;
import cn.lantaria.pojo.VhcMsg;
import cn.lantaria.tool.map.EXMapTool;
import cn.monitor.gd056.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilData {
	public static boolean isDialogShowed = false;
	// 服务获取的报警消息，最新的在最后
	public static List<VhcMsg> msgListForService = new ArrayList<VhcMsg>();
	/**
	 * The last entry of the most recent successful fetch, or null when that fetch returned no
	 * messages.
	 */
	public static VhcMsg vhcMsgForService = null;

	/**
	 * 方向（8 个 45° 扇区，正北为 0）加速度，如 "东北 36.5km/h"
	 */
	public static String getDiscriptionString(Context context, int direct, float speed) {
		// The directions array needs eight entries, because the sector is always in the range 0 to
		// 7.
		String[] directions = context.getResources().getStringArray(R.array.directions);
		return directions[EXMapTool.getDirectionSector(direct)] + " " + speed + "km/h";
	}

	/**
	 * 同步获取当前用户的报警消息，返回消息条数；网络出错时保留原来的消息
	 */
	public static int getMsgByService() {
		String url = "http://" + EXData.sip + ":89/exstatic/json/alarmAction_newAlarm.action";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", EXData.uid + "");
		try {
			String result = new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, url, params).readString();
			// A reply without "list" gives an empty array, so that fetch replaces the old messages
			// with none. Only a thrown exception keeps the old ones.
			JSONArray ja = HelpUtil.convertArrayKey(HelpUtil.getJSONObject(result), "list");
			List<VhcMsg> list = new ArrayList<VhcMsg>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				VhcMsg vhcMsg = new VhcMsg();
				vhcMsg.setVhcCode(HelpUtil.convertStrKey(jo, "vhcCode"));
				vhcMsg.setMsg(HelpUtil.convertStrKey(jo, "msg"));
				list.add(vhcMsg);
			}
			// The list is built completely before it is assigned, so readers see either the old
			// list or the new one, never a partly filled list.
			msgListForService = list;
			vhcMsgForService = list.isEmpty() ? null : list.get(list.size() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After an error this is the size of the previous list.
		return msgListForService.size();
	}
}
