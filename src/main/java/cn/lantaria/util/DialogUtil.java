package cn.lantaria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.monitor.gd056.R;

public class DialogUtil implements View.OnClickListener{
	private AlertDialog dlg;

	/**
	 * The dlg argument is replaced by a new dialog, which is returned for the caller to keep. OK and
	 * Cancel both go to onClick, which closes it; a subclass can tell the choice by the view id.
	 */
	public AlertDialog showChooseDialog(final Activity activity, String title,
			String content, AlertDialog dlg) {
		  dlg = new AlertDialog.Builder(activity).create();
		  this.dlg = dlg;
		  dlg.show();
		  Window window = dlg.getWindow();
		  window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		  window.setContentView(R.layout.shrew_choose_dialog);
		  Button btn_ok=window.findViewById(R.id.btn_ok);
		  Button btn_cancel=window.findViewById(R.id.btn_cancel);
		  TextView show_message_name=window.findViewById(R.id.show_message_name);
		  TextView show_message_content=window.findViewById(R.id.show_message_content);
		  show_message_name.setText(title.toString());
		  show_message_content.setText(content.toString());
		  btn_ok.setOnClickListener(this);
		  btn_cancel.setOnClickListener(this);
		  return dlg;
	}

	@Override
	public void onClick(View v) {
		dlg.cancel();
	}

}
