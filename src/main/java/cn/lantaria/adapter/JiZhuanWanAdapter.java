/*
 * Lists JiZhuanWanData records as single-text rows of the item_jiashixingwei layout, reusing
 * recycled rows through a ViewHolder stored in the view tag. Each row's text joins the record's
 * time, position, direction, duration, direction range, lowest speed and X/Y/Z acceleration into
 * one multi-line string with fixed labels.
 */
package cn.lantaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lantaria.data.JiZhuanWanData;
import cn.monitor.gd056.R;

import java.util.List;

public class JiZhuanWanAdapter extends BaseAdapter {
    LayoutInflater layoutInflater;
    private List<JiZhuanWanData> JiZhuanWanDatas;
    private Context context;

    public JiZhuanWanAdapter(Context context, List<JiZhuanWanData> list) {
        this.context = context;
        // Keeps the caller's list reference, so later changes to it appear after
        // notifyDataSetChanged; the class has no setter.
        JiZhuanWanDatas = list;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return JiZhuanWanDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return JiZhuanWanDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View views = convertView;
        ViewHolder mHolder;
        if (views == null) {
            views = layoutInflater.inflate(R.layout.item_jiashixingwei, null);
            mHolder = new ViewHolder();

            mHolder.tv_jiashixingwei = views.findViewById(R.id.tv_jiashixingwei);
            views.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) views.getTag();
        }
        // Any exception while building the text is swallowed, and the reused view keeps whatever
        // text it last held.
        try {
            JiZhuanWanData jiData = JiZhuanWanDatas.get(position);
            // Each group of fields begins on a new line, and two fields that share a line are
            // separated by two tabs.
            String msg = "急转弯时间:" + jiData.getCreatetime()
                    + "\n经度:" + jiData.getLng()
                    + "\t\t纬度:" + jiData.getLat()
                    + "\n方向:" + jiData.getDir()
                    + "\t\t急转弯持续时间:" + jiData.getDuration()
                    + "\n急转弯方向:" + jiData.getDirRange()
                    + "\t\t最低速度:" + jiData.getLowSpeed()
                    + "\nX轴加速度:" + jiData.getXData()
                    + "\t\tY轴加速度:" + jiData.getYData()
                    + "\nZ轴加速度:" + jiData.getZData();
            mHolder.tv_jiashixingwei.setText(msg);
        } catch (Exception e) {

        }
        return views;
    }

    class ViewHolder {
        public TextView tv_jiashixingwei;
    }
}
