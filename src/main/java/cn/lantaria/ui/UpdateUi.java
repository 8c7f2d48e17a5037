/*
 * Static helpers that build this app's dialogs and toasts from its own layouts, plus dp/px
 * conversion and text sharing. The three dialog factories inflate a layout with no parent and wrap
 * it in a dialog that the back key cannot cancel. They return that dialog without showing it, so
 * the caller calls show() and dismiss(). showChooseDialog shows its dialog at once and keeps
 * UtilData.isDialogShowed true while it is open. The four showToast overloads differ in where the
 * text comes from (a string or a resource id) and in whether a duration code is applied.
 */
package cn.lantaria.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.lantaria.util.UtilData;
import cn.monitor.gd056.R;

@SuppressLint({"WrongViewCast", "NewApi"})
public class UpdateUi {
	/**
	 * 建立一个带有消息的加载的dialog的弹框
	 * @param context
	 * @param msg
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Because the layout is inflated with a null root, its own root layout params are dropped.
		// The FILL_PARENT params passed to setContentView below size it instead.
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = v.findViewById(R.id.dialog_view);// 加载布局
		// The animation starts on this image before the dialog exists and plays once the view is
		// attached and drawn.
		ImageView spaceshipImage = v.findViewById(R.id.img);
		TextView tipTextView = v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.CustomProgressDialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		// The dialog is returned unshown. Since back cannot cancel it, the caller must also
		// dismiss it.
		return loadingDialog;

	}
	
	/**
	 * 建立一个没有消息的加载dialog
	 * @param context
	 * @param drawable
	 * @return
	 */
	public static Dialog createDialog(Context context, Drawable drawable) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog, null);// 得到加载view
		View bg = v.findViewById(R.id.dialog);
		// A null drawable leaves this view with no background.
		bg.setBackground(drawable);
		Dialog dlg = new Dialog(context, R.style.Transparent);

		dlg.setCancelable(false);// 不可以用“返回键”取消
		dlg.setContentView(bg, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return dlg;
	}
	
	/**
	 * Toast
	 * @param activity
	 * @param info
	 */
	public static void showToast(Activity activity, String info) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_lantaria, null);

		// The Toast is built on the application context, but the layout comes from the activity's
		// inflater. setView replaces the default toast view, so the text must go into this
		// layout's TextViewInfo.
		Toast toast = new Toast(activity.getApplicationContext());

		toast.setView(layout);

		TextView msg = layout.findViewById(R.id.TextViewInfo);
		msg.setText(info);
		toast.show();
	}

	/**
	 * Toast
	 * 
	 * @param info
	 * @param type 短暂 0  长   1
	 */
	public static void showToast(Activity activity, String info, int type) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_lantaria, null);

		Toast toast = new Toast(activity.getApplicationContext());
		// A type other than 0 or 1 leaves the Toast's duration untouched.
		if (type == 1) {
			toast.setDuration(Toast.LENGTH_LONG);
		} else if (type == 0) {
			toast.setDuration(Toast.LENGTH_SHORT);
		}

		TextView msg = layout.findViewById(R.id.TextViewInfo);
		msg.setText(info);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * Toast
	 * @param activity
	 * @param res 资源ID
	 */
	public static void showToast(Activity activity, int res) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_lantaria, null);

		Toast toast = new Toast(activity.getApplicationContext());

		toast.setView(layout);

		TextView msg = layout.findViewById(R.id.TextViewInfo);
		// getString throws Resources.NotFoundException if res is not a string resource id.
		msg.setText(activity.getResources().getString(res));
		toast.show();
	}
	
	/**
	 * Toast
	 * 
	 * @param res 资源ID
	 * @param type
	 *            短暂 0 长 1
	 */
	public static void showToast(Activity activity, int res, int type) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_lantaria, null);

		Toast toast = new Toast(activity.getApplicationContext());

		TextView msg = layout.findViewById(R.id.TextViewInfo);
		msg.setText(activity.getResources().getString(res));
		if (type == 1) {
			toast.setDuration(Toast.LENGTH_LONG);
		} else if (type == 0) {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.setView(layout);
		toast.show();
	}

	
	// title and content must be non-null, because toString() is called on them. Either button
	// clears the flag and closes the dialog.
	public static void showChooseDialog(Activity activity, String title,
			String content) {
		UtilData.isDialogShowed = true;
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		// show() must come first. AlertDialog builds its own content when it is first shown, and
		// setting the custom layout after that replaces it.
		dlg.show();
		Window window = dlg.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.shrew_choose_dialog);

		RadioButton btn_ok = window.findViewById(R.id.btn_ok);
		TextView show_message_name = window
				.findViewById(R.id.show_message_name);
		TextView show_message_content = window
				.findViewById(R.id.show_message_content);
		show_message_name.setText(title.toString());
		show_message_content.setText(content.toString());
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilData.isDialogShowed = false;
				dlg.cancel();
			}

		});
		RadioButton btn_cancel = window
				.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				UtilData.isDialogShowed = false;
			}
		});
	}

	// Adding 0.5 before truncating rounds non-negative values to the nearest pixel. At density
	// 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which becomes 21. Negative values truncate toward zero
	// instead.
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// This is the inverse of dip2px, with the same rounding. At density 1.5, 31 px gives 20.67 +
	// 0.5 = 21.17, which becomes 21.
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	// Opens the plain-text share chooser, titled with the activity's title and with a fixed
	// subject. msg is copied to the clipboard right after the chooser starts, whatever the user
	// then picks or if they cancel.
	public static void shareMessage(Activity activity, String msg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "软件分享-示例手机查车");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(Intent.createChooser(intent, activity.getTitle()));
		ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(msg);
	}
	
	/**
	 * @param context
	 * @param l
	 * @param dlg
	 *            Loading dialog
	 * @return
	 */
	public static Dialog createErrorLoadingDialog(Context context,
			OnClickListener l, Dialog dlg) {

		// The refresh view runs the caller's listener. Since back cannot cancel this dialog, that
		// listener or other caller code has to dismiss it.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.load_error_dialog, null);// 得到加载view
		LinearLayout layout = v.findViewById(R.id.dialog_view);// 加载布局
		// 显示重新刷新
		TextView refreshview = v.findViewById(R.id.refreshwebview);
		// 重新刷新点击事件
		refreshview.setOnClickListener(l);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}
}
