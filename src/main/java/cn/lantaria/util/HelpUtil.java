/*
 * Small helpers for reading server JSON leniently and formatting text. Parse failures and missing
 * keys become empty objects, empty arrays or empty strings, so callers can loop and display the
 * results without null checks.
 */
package cn.lantaria.util;

import android.content.Context;

import cn.monitor.gd056.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpUtil {

	public static void makeText(Context context, String msg) {
		ToastUtils.show(context, msg);
	}

	/**
	 * 解析服务器返回的 JSON，不是 JSON 对象时返回空对象
	 */
	public static JSONObject getJSONObject(String result) {
		try {
			return new JSONObject(result);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public static boolean convertBooleanKey(JSONObject jo, String key) {
		// A null object or a missing key gives false.
		return jo != null && jo.optBoolean(key);
	}

	public static String convertStrKey(JSONObject jo, String key) {
		return jo.optString(key, "");
	}

	public static JSONArray convertArrayKey(JSONObject jo, String key) {
		JSONArray ja = jo.optJSONArray(key);
		// A missing key or a non-array value gives a new empty array, so the caller's loop runs
		// zero times.
		return ja == null ? new JSONArray() : ja;
	}

	/**
	 * 温度显示，如 "温度1:25.5℃ "，没有读数时为空
	 */
	public static String CalcTemp(Double temp, int index, Context context) {
		if (temp == null) {
			return "";
		}
		// index is zero-based but shown one-based, so index 0 with 25.5 gives the temp label
		// followed by "1:25.5℃ ".
		return context.getString(R.string.temp) + (index + 1) + ":" + temp + "℃ ";
	}
}
