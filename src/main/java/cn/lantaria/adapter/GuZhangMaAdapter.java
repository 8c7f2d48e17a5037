/*
 * Shows each GuZhangMaData as one text row listing its group, send time, code and count. Row views
 * are reused through a ViewHolder kept in each view's tag.
 */
package cn.lantaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lantaria.data.GuZhangMaData;
import cn.monitor.gd056.R;

import java.util.List;

public class GuZhangMaAdapter extends BaseAdapter {
	// 数据源
	private List<GuZhangMaData> GuZhangMaDatas;
	// 布局
	LayoutInflater layoutInflater;
	// 上下文
	private Context context;

	public GuZhangMaAdapter(Context context, List<GuZhangMaData> GuZhangMaDatas) {
		super();
		this.context = context;
		this.GuZhangMaDatas = GuZhangMaDatas;
		// 创建布局
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return GuZhangMaDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return GuZhangMaDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and has its text view looked up; a recycled convertView
		// already carries its holder.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_jiashixingwei, null);
			holder = new ViewHolder();

			holder.tv_jiashixingwei = convertView
					.findViewById(R.id.tv_jiashixingwei);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any exception while reading the item or building the text is caught and dropped, so the
		// row keeps whatever text it already had.
		try {
			// 取得数据
			GuZhangMaData mGuZhangMaData = GuZhangMaDatas.get(position);
			// The labels are fixed Chinese strings, and each field goes on its own line separated
			// by a newline.
			String dataString = "所属分组:" + mGuZhangMaData.getGname() + "\n" + "故障码发送时间"
					+ ":" + mGuZhangMaData.getFailTime() + "\n" + "故障码:"
					+ mGuZhangMaData.getFailCode() + "\n" + "故障码个数:"
					+ mGuZhangMaData.getFailNum();
			// 赋值
			holder.tv_jiashixingwei.setText(dataString);

		} catch (Exception e) {

		}
		return convertView;
	}

	class ViewHolder {
		public TextView tv_jiashixingwei;
	}
}
