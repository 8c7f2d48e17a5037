/*
 * Shows a list of Vehicle records in item_guoqi rows, caching a ViewHolder in each row's tag so
 * that recycled rows skip the findViewById lookups. Each row gets one of two status labels, each
 * in its own text color, depending on whether its position is below the size of
 * EXData.soonovertime, so the list is expected to hold those entries first. Data comes in through
 * the constructor, through setChaGangJiLuAdapter, which refreshes, or through setItems, which does
 * not.
 */
package cn.lantaria.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lantaria.data.EXData;
import cn.lantaria.pojo.Vehicle;
import cn.monitor.gd056.R;

import java.util.List;

/**
 * 功能：过期记录的控制
 */
public class GuoQiJiLuAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    private List<Vehicle> date = null;

    public GuoQiJiLuAdapter(Context context, List<Vehicle> date) {
        this.context = context;
        this.date = date;
    }

    public void setChaGangJiLuAdapter(List<Vehicle> date) {
        this.date = date;
        notifyDataSetChanged();
    }

    public List<Vehicle> getDate() {
        return date;
    }

    /**
     * Unlike setChaGangJiLuAdapter, this does not notify, so the caller has to trigger the refresh
     * itself.
     */
    public void setItems(List<Vehicle> date) {
        this.date = date;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because the count is read straight from it.
        return date.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return date.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder = null;
        View view = null;


        if (convertView == null) {


            view = LayoutInflater.from(context).inflate(R.layout.item_guoqi, null);
            mHolder = new ViewHolder();
            mHolder.text0 = view.findViewById(R.id.text0);
            mHolder.text1 = view.findViewById(R.id.text1);
            mHolder.text2 = view.findViewById(R.id.text2);
            mHolder.text3 = view.findViewById(R.id.text3);
            mHolder.text4 = view.findViewById(R.id.text4);
            mHolder.text5 = view.findViewById(R.id.text5);
            view.setTag(mHolder);
        } else {
            view = convertView;
            mHolder = (ViewHolder) view.getTag();
        }
        if (mHolder == null) {
            return convertView;
        }

        view.setClickable(false);

        // Each text line is a label resource from the context followed by the matching vehicle
        // field.
        mHolder.text0.setText(context.getResources().getString(R.string.vhcId) + date.get(position).getName());
        // Positions below the soonovertime count get the first label and color, and the rest get
        // the second; e.g. with 3 entries in soonovertime, positions 0 to 2 take the first label
        // and positions from 3 on take the second.
        if (position < EXData.soonovertime.size()) {
            mHolder.text1.setText("即将过期");
            mHolder.text1.setTextColor(Color.parseColor("#FFA500"));
        } else {
            mHolder.text1.setText("已过期");
            mHolder.text1.setTextColor(Color.parseColor("#EE0000"));
        }
        mHolder.text2.setText(context.getResources().getString(R.string.obdfenzu) + date.get(position).getGname());
        mHolder.text3.setText(context.getResources().getString(R.string.czxm) + date.get(position).getOwner());
        mHolder.text4.setText(context.getResources().getString(R.string.czdh) + date.get(position).getPhone());
        mHolder.text5.setText(context.getResources().getString(R.string.overTimeview) + date.get(position).getOverduetime());

        return view;
    }

    class ViewHolder {
        public TextView text0, text1, text2, text3, text4, text5;

        void setId(int i) {
            text0.setId(i);
            text1.setId(i);
            text2.setId(i);
            text3.setId(i);
            text4.setId(i);
            text5.setId(i);
        }
    }
}
