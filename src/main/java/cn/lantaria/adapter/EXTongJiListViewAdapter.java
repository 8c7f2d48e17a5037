/*
 * Lists plain strings as rows whose layout depends on where each row sits and whose icon depends
 * on its position, so the entries look like one block of top, middle and bottom pieces.
 */
package cn.lantaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.monitor.gd056.R;

import java.util.ArrayList;
import java.util.List;

public class EXTongJiListViewAdapter extends BaseAdapter{
	private List<String> datas=new ArrayList<String>();
	private Context mContext;
	public EXTongJiListViewAdapter(Context mContext,List<String> datas ) {
		this.mContext=mContext;
		// Replaces the empty list from the field initializer with the caller's list, so addData
		// and delData change that same list.
		this.datas=datas;
	}
	/**
	 * Neither addData nor delData refreshes the view, so a caller must call notifyDataSetChanged
	 * afterwards for the change to show.
	 */
	public void addData(String data){
		if(data!=null)
			datas.add(data);
	}
	/**
	 * Removes the last entry and does nothing on an empty list.
	 */
	public void delData(){
		if(datas.size()>0){
			datas.remove(datas.size()-1);
		}
	}
	
	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// With one entry the single layout is used. With more, row 0 is top, the last row is
		// bottom and the rest are middle; for example, 3 entries give top, middle, bottom.
		if(datas.size()>1){
			if (position == 0) { // 上边的条目
				view = View.inflate(mContext, R.layout.ex_list_item_top, null);
			} else if (position == datas.size() - 1) { // 下边的条目
				view = View.inflate(mContext, R.layout.ex_list_item_bottom, null);
			} else { // 中间的条目
				view = View.inflate(mContext, R.layout.ex_list_item_middle, null);
			}
		}
		else{
			view = View.inflate(mContext, R.layout.ex_list_item_single, null);
		}
		TextView titleTextView=view.findViewById(R.id.title);
		titleTextView.setText(datas.get(position));
		ImageView imageView=view.findViewById(R.id.leftImg);
		//设置图标显示
		if(position==0){
			imageView.setBackgroundResource(R.drawable.ex_tongji_licheng);
		}else if(position==1){
			imageView.setBackgroundResource(R.drawable.ex_tongji_baojing);
		}else if(position==2){
			imageView.setBackgroundResource(R.drawable.ex_tongji_jiayou);
		}else if(position==3){
			imageView.setBackgroundResource(R.drawable.ex_tongji_louyou);
		}else if(position==4){
			imageView.setBackgroundResource(R.drawable.ex_tongji_dianhuo);
		}else if(position==5){
			imageView.setBackgroundResource(R.drawable.ex_tongji_temp);
		}else if(position==6){
			imageView.setBackgroundResource(R.drawable.ex_tongji_baiyouhao);
		}else if(position==7){
			imageView.setBackgroundResource(R.drawable.ico_tingchedian);
		}else if(position == 8){
			imageView.setBackgroundResource(R.drawable.can);
		}else if(position == 9){
			imageView.setBackgroundResource(R.drawable.jiashi);
		}else if(position == 10){
			imageView.setBackgroundResource(R.drawable.guzhang);
		}else if(position == 11){
			imageView.setBackgroundResource(R.drawable.ads);
		}else if(position == 12){
			imageView.setBackgroundResource(R.drawable.daisu);
		}
		return view;
	}

}
