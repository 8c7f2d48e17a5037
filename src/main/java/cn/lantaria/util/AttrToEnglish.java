/*
 * Translates vehicle state text through a table of simplified Chinese words paired with English
 * and traditional Chinese equivalents, replacing every occurrence in table order. stateReplace
 * takes the English column and stateReplaceTw the traditional one. getLocaleLanguage reports the
 * default locale as language-country.
 */
package cn.lantaria.util;

import java.util.Locale;

/**
 * 车辆状态文字的英文和繁体显示
 */
public class AttrToEnglish {
	// 简体, English, 繁體；长的词在前，先替换
	private static final String[][] WORDS = {
			{ "未定位", "Not located", "未定位" },
			{ "不在线", "Offline", "不在線" },
			{ "离线", "Offline", "離線" },
			{ "在线", "Online", "在線" },
			{ "行驶", "Moving", "行駛" },
			{ "停车", "Parked", "停車" },
			{ "静止", "Static", "靜止" },
			{ "定位", "Located", "定位" },
			{ "超速", "Overspeed", "超速" },
			{ "低速", "Low speed", "低速" },
			{ "断电", "Power off", "斷電" },
			{ "熄火", "Engine off", "熄火" },
			{ "点火", "Ignition", "點火" },
			{ "疲劳驾驶", "Fatigue driving", "疲勞駕駛" },
			{ "区域", "region", "區域" },
			{ "温度", "Temperature", "溫度" },
			{ "油量", "Fuel", "油量" },
			{ "报警", " alarm", "報警" },
			{ "，", ", ", "，" } };

	/**
	 * Gives, for example, "en-US". A locale with no country gives "en-".
	 */
	public static String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	public static String stateReplace(String state) {
		return replace(state, 1);
	}

	public static String stateReplaceTw(String state) {
		return replace(state, 2);
	}

	private static String replace(String state, int column) {
		// Null state becomes an empty string, so callers can display the result without a check.
		if (state == null) {
			return "";
		}
		// Table order matters: "不在线" must be replaced before "在线", or it would become "不Online".
		// For example, "行驶，超速" becomes "Moving, Overspeed".
		for (String[] word : WORDS) {
			state = state.replace(word[0], word[column]);
		}
		return state;
	}
}
