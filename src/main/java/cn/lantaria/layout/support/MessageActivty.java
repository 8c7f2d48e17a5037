/*
 * Lists the alarm messages held in UtilData.msgListForService, one two-line row per message, with
 * the vehicle code above and the text below. The rows are copied once in onCreate, so messages
 * fetched later appear only when the screen is opened again.
 */
package cn.lantaria.layout.support;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import cn.lantaria.pojo.VhcMsg;
import cn.lantaria.util.UtilData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报警消息列表：每行车辆编号和消息内容
 */
public class MessageActivty extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (VhcMsg vhcMsg : UtilData.msgListForService) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("vhcCode", vhcMsg.getVhcCode());
			row.put("msg", vhcMsg.getMsg());
			rows.add(row);
		}
		// The key array and the id array pair up by position: "vhcCode" goes to text1 and "msg"
		// goes to text2.
		setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "vhcCode", "msg" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
