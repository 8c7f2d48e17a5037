/*
 * Lets web page script open a detail screen. startDetail starts the activity class given at
 * construction, passing the id, the type and a "whitch" value of -1.
 */
package cn.lantaria.util;

import android.app.Activity;
import android.content.Intent;

import cn.monitor.gd056.R;

public class JavaScriptInterface {
	private Activity context = null;
	private Class<? extends Activity> clazz = null;

	public JavaScriptInterface(Activity context,
			Class<? extends Activity> clazz) {
		this.context = context;
		this.clazz = clazz;
	}

	/**
	 * @param id
	 *            js传过来的报警或监控的ID
	 * @param type
	 *            报警的类型或者车辆的监控
	 * */
	public void startDetail(int id, int type) {
		System.out.println("JS Call Java Interface...");

		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		intent.putExtra("whitch", -1);
		intent.setClass(context, clazz);

		// Request code 1 routes the result to the activity's onActivityResult. The transition
		// override must come right after the start call.
		context.startActivityForResult(intent, 1);
		context.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
}
