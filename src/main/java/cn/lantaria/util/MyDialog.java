/*
 * Dialog whose window has no title bar. The feature is requested in the constructor because it
 * must be set before any content is.
 */
package cn.lantaria.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 无标题的对话框（全屏视频）
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
