/*
 * Assorted helpers: hex conversion of byte arrays, dp-to-pixel conversion, dimming a window behind
 * a popup, and showing a full-width popup at the bottom of a view.
 */
package cn.lantaria.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class Utils {

	/**
	 * 字节数组转十六进制字符串，每字节两位小写
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder(src.length * 2);
		for (byte b : src) {
			// Masking with 0x0f removes the sign extension of negative bytes, so -1 (0xff) gives
			// "ff".
			sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转字节数组
	 */
	public static byte[] hexString2Bytes(String hex) {
		// The length is halved and rounded down, so an odd trailing character is ignored; for
		// example, "0a1" gives {0x0a}.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4) + Character.digit(hex.charAt(i * 2 + 1), 16));
		}
		return bytes;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel; for example, 10 dp at density
		// 1.75 gives 17.5 + 0.5, which becomes 18.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 弹出框显示时背景变暗
	 */
	public static void bgf(Window window) {
		// The alpha applies to the whole window, so each bgf call needs a matching unbgf when the
		// popup closes.
		setAlpha(window, 0.5f);
	}

	/**
	 * 弹出框关闭时恢复背景
	 */
	public static void unbgf(Window window) {
		setAlpha(window, 1.0f);
	}

	private static void setAlpha(Window window, float alpha) {
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = alpha;
		window.setAttributes(lp);
	}

	/**
	 * 在 parent 底部弹出 contentView，宽度铺满
	 */
	public static void ShowPopupWindow(PopupWindow popupWindow, View contentView, View parent) {
		popupWindow.setContentView(contentView);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A focusable popup takes input focus, so keys such as back go to it rather than to the
		// window beneath.
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
