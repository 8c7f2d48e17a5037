/*
 * Shows each Group as one row with its name, a count of the form x/total and a fixed group icon,
 * inflated with the LayoutInflater given to the constructor.
 */
package cn.lantaria.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lantaria.data.EXData;
import cn.lantaria.pojo.Group;
import cn.monitor.gd056.R;

import java.util.ArrayList;
import java.util.List;

public class EXSheBeiFenZuAdapter extends BaseAdapter {
	private List<Group> list;
	private LayoutInflater inflater;
	
	public EXSheBeiFenZuAdapter(LayoutInflater inflater ) {
		list=new ArrayList<Group>();
		this.inflater=inflater;
	}
	
	/**
	 * Replaces the list reference and refreshes; the list must not be null, since getCount calls
	 * size on it.
	 */
	public void setDatas(List<Group> list){
		this.list=list;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public List<Group> getList() {
		return list;
	}

	public void setList(List<Group> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Group model=list.get(position);
		View itemView=inflater.inflate(R.layout.ex_list_item_common, null);
		TextView title=itemView.findViewById(R.id.title);
		TextView countnumber=itemView.findViewById(R.id.countnumber);
		title.setText(list.get(position).getName());
		// The static EXData.chooseset picks the numerator: 2 and any unlisted value show onlines,
		// 3 shows total minus onlines, and 4 shows overvhcs.
		if(EXData.chooseset==2)
			countnumber.setText(list.get(position).getOnlines()+"/"+list.get(position).getTotal());
		else if(EXData.chooseset==3){
			// The subtraction runs before the string concatenation because evaluation goes left to
			// right; for example, total 10 and onlines 3 give "7/10".
			countnumber.setText(list.get(position).getTotal()-list.get(position).getOnlines()+"/"+list.get(position).getTotal());
		}
		else if(EXData.chooseset==4)
			countnumber.setText(list.get(position).getOvervhcs()+"/"+list.get(position).getTotal());
		else
			countnumber.setText(list.get(position).getOnlines()+"/"+list.get(position).getTotal());
		ImageView leftImg=itemView.findViewById(R.id.leftImg);
		leftImg.setBackgroundResource(R.drawable.ex_guanli_fenzu);
		return itemView;
	}

}
