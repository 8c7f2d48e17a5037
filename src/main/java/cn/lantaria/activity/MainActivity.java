/*
 * Home screen that starts the background services, then routes each button tap to vehicle
 * selection, the trip report, live video, recorded video or the alarm messages. The selection
 * screen's result fills vhcIds, which is handed to the trip report. Live and recorded video both
 * read EXData.currvhc, which the selection screen sets on confirm, and they only show a toast
 * while it is still null. Recorded video is always requested for channel 1, from midnight today up
 * to the moment of the tap.
 */
package cn.lantaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import cn.lantaria.data.EXData;
import cn.lantaria.data.LishishipinData;
import cn.lantaria.layout.support.MessageActivty;
import cn.lantaria.service.ForegroundService;
import cn.lantaria.service.MessageService;
import cn.lantaria.util.ToastUtils;
import cn.monitor.gd056.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 首页：选择车辆，进入趟数报表、实时视频、历史视频和报警消息
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_XUANCHE = 1;
	/**
	 * Comma-separated ids from the last confirmed selection, such as "3,7". It stays empty until
	 * the selection screen first returns with result code 1.
	 */
	private String vhcIds = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		startService(new Intent(this, ForegroundService.class));
		MessageService.startMsgService(this, 1);
		findViewById(R.id.btn_xuanche).setOnClickListener(this);
		findViewById(R.id.btn_tangshu).setOnClickListener(this);
		findViewById(R.id.btn_shipin).setOnClickListener(this);
		findViewById(R.id.btn_lishi).setOnClickListener(this);
		findViewById(R.id.btn_message).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_xuanche:
				startActivityForResult(new Intent(this, XuancheActivity.class), REQUEST_XUANCHE);
				break;
			case R.id.btn_tangshu:
				startActivity(new Intent(this, TangshuBaojing.class).putExtra("vhcIds", vhcIds));
				break;
			case R.id.btn_shipin:
				// Checking first keeps getGprs from being called on null; with no vehicle chosen
				// yet, the tap only shows a toast.
				if (EXData.currvhc == null) {
					ToastUtils.show(this, "请选择设备");
					break;
				}
				startActivity(new Intent(this, ShiPinDuoLuActivity.class).putExtra("vehiclegprs", EXData.currvhc.getGprs()));
				break;
			case R.id.btn_lishi:
				if (EXData.currvhc == null) {
					ToastUtils.show(this, "请选择设备");
					break;
				}
				// 通道 1，今天 00:00:00 到现在
				Date now = new Date();
				LishishipinData data = new LishishipinData();
				data.setChannel(1);
				data.setFiletype(0);
				data.setStream(0);
				data.setStorage(0);
				// The start keeps today's date and forces the time to midnight, while the end
				// formats the same instant in full, so the range covers today up to now.
				data.setStarttime(new SimpleDateFormat("yyyy-MM-dd").format(now) + " 00:00:00");
				data.setEndtime(new SimpleDateFormat(TangshuBaojing.YYYYMMDDHHMMSS).format(now));
				Intent intent = new Intent(this, LishiShiPinPlayActivity.class);
				intent.putExtra("vehiclegprs", EXData.currvhc.getGprs());
				intent.putExtra("tongdao", 1);
				intent.putExtra("mobileId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
				// LishishipinData is Serializable, which is what lets the whole request travel as
				// the "obj" extra.
				intent.putExtra("obj", data);
				startActivity(intent);
				break;
			case R.id.btn_message:
				startActivity(new Intent(this, MessageActivty.class));
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only XuancheActivity's confirm sets result code 1. Its back button finishes without a
		// result, so the resultCode check also keeps a null data Intent from being read, and
		// vhcIds keeps its previous value.
		if (requestCode == REQUEST_XUANCHE && resultCode == 1) {
			vhcIds = data.getStringExtra("vhcIds");
		}
	}
}
