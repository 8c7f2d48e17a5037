/*
 * Renders each Vehicle in a list as a row of the ex_item_shebei layout, filling text for name,
 * number, direction, times, state, speed, temperatures, oil and mileage, plus an icon chosen from
 * the vehicle's state. The owner supplies data through setDatas or setList, both of which refresh
 * the list, and picks a display mode with the type given to the constructor or to setType. Mode 2
 * adds group headers where the gid changes between rows, and mode 1 hides the name, icon and group
 * section. Four row buttons forward clicks, with the row position and vehicle, to a
 * SubClickListener registered through setsubClickListener.
 */
package cn.lantaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lantaria.pojo.Vehicle;
import cn.lantaria.tool.map.EXMapTool;
import cn.lantaria.util.AttrToEnglish;
import cn.lantaria.util.HelpUtil;
import cn.lantaria.util.UtilData;
import cn.monitor.gd056.R;

import java.util.ArrayList;
import java.util.List;

public class GuiJiEXSheBeiAdapter extends BaseAdapter {

    private Context context;
    private List<Vehicle> list;
    private SubClickListener subClickListener;
    /**
     * Display mode, read on every getView: 2 enables group headers, and 1 hides the name, icon and
     * group area; any other value shows the name without headers.
     */
    private int type;


    /**
     * Stores the given list reference as-is and asks the attached list view to rebind; it has the
     * same effect as setList.
     */
    public void setDatas(List<Vehicle> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public GuiJiEXSheBeiAdapter(Context context, int type) {
        this.context = context;
        // Starts empty, so getCount returns 0 before any data is set.
        list = new ArrayList<Vehicle>();
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Vehicle> getList() {
        return list;
    }

    public void setList(List<Vehicle> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getType() {
        return type;
    }

    /**
     * Does not call notifyDataSetChanged, so rows already on screen keep the old mode until the
     * next refresh.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored: every call inflates a fresh row and wires new listeners, so
        // nothing carries over between positions.
        View view = LayoutInflater.from(context).inflate(R.layout.ex_item_shebei, null);
        LinearLayout ll_group = view.findViewById(R.id.ll_group);
        if (type == 2) {
            TextView tv_groupName = view.findViewById(R.id.tv_groupName);
            // A header shows only on the first row of a run sharing the same gid, so the list is
            // expected to be sorted by group; e.g. gids 4, 4, 9 show headers at positions 0 and 2
            // and hide it at 1. Position 0 is tested first, so index -1 is never read.
            if (position == 0 || list.get(position).getGid() != list.get(position - 1).getGid()) {
                tv_groupName.setText(list.get(position).getGname());
            } else {
                ll_group.setVisibility(View.GONE);
            }
        } else {
            ll_group.setVisibility(View.GONE);
        }
        ImageView vhc_ico = view.findViewById(R.id.vhc_ico);
        TextView xianview = view.findViewById(R.id.xianview);
        // The separator and the operations panel start hidden in every mode.
        xianview.setVisibility(View.GONE);
        LinearLayout caozuoview = view.findViewById(R.id.caozuoview);
        caozuoview.setVisibility(View.GONE);
        TextView tv_vhcname = view.findViewById(R.id.tv_vhcname);
        TextView groupnametext = view.findViewById(R.id.groupnametext);//所属分组
        LinearLayout linearlayout = view.findViewById(R.id.linear);
        TextView vhcsim = view.findViewById(R.id.vhcsimtext);//号码
        TextView vhcdir = view.findViewById(R.id.vhcdirtext);//方向
        TextView tv_recvtime = view.findViewById(R.id.tv_recvtime);
        TextView tv_gpstime = view.findViewById(R.id.tv_gpstime);
        TextView tv_state = view.findViewById(R.id.tv_state);
        TextView tv_speed = view.findViewById(R.id.tv_speed);
        TextView tv_info = view.findViewById(R.id.tv_info);
        TextView tv_temp = view.findViewById(R.id.tv_temp);//温度
        TextView tv_oil = view.findViewById(R.id.tv_oil);//油量
        TextView tv_dayMileage = view.findViewById(R.id.tv_dayMileage);
        TextView tv_totalMileage = view.findViewById(R.id.tv_totalMileage);
        LinearLayout fenzulayout = view.findViewById(R.id.fenzulayout);
        TextView tv_youxiang12 = view.findViewById(R.id.tv_youxiang12);
        TextView jingweidutext = view.findViewById(R.id.jingweidutext);//经纬度
        TextView shebeitext = view.findViewById(R.id.shebeibianhaotext);//设备编号

        LinearLayout guijibt = view.findViewById(R.id.guijibt);
        LinearLayout minglingbt = view.findViewById(R.id.minglingbt);
        LinearLayout xiangqingbt = view.findViewById(R.id.xiangqingbt);
        LinearLayout zhuizongbt = view.findViewById(R.id.zhuizongbt);

        final Vehicle vehicle = list.get(position);
        // Rows flagged by getIsBtFenzuRequest hide the detail block, and their getIcon value is
        // used directly as a drawable resource id.
        if (vehicle.getIsBtFenzuRequest()) {
            linearlayout.setVisibility(View.GONE);
        } else {
            linearlayout.setVisibility(View.VISIBLE);
        }
        // The listener field is read when the click happens, so a listener registered after rows
        // are built still receives their clicks; with none set, clicks do nothing.
        guijibt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subClickListener != null) {
                    subClickListener.OnguijiicClickListener(view, position, vehicle);
                }
            }
        });
        minglingbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subClickListener != null) {
                    subClickListener.OnminglingicClickListener(view, position, vehicle);
                }
            }
        });
        xiangqingbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subClickListener != null) {
                    subClickListener.OnxiangqingicClickListener(view, position, vehicle);
                }
            }
        });
        zhuizongbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subClickListener != null) {
                    subClickListener.OnzhuizongicClickListener(view, position, vehicle);
                }
            }
        });
        // In mode 1 the name line is never filled; other modes show the name followed by the
        // getGprs value in brackets.
        if (type == 1) {
            tv_vhcname.setVisibility(View.GONE);
            vhc_ico.setVisibility(View.GONE);
            fenzulayout.setVisibility(View.GONE);
        } else {
            tv_vhcname.setText(vehicle.getName() + "  [" + vehicle.getGprs() + "]");
        }
        groupnametext.setText(vehicle.getGname());
        vhcsim.setText(vehicle.getMobile());
        vhcdir.setText(UtilData.getDiscriptionString(context, vehicle.getDirect().intValue(), vehicle.getSpeed().floatValue()));
        tv_recvtime.setText(vehicle.getRecvtime());
        tv_gpstime.setText(vehicle.getGpstime());

        /**根据语言显示状态*/
        if ("en-US".equals(AttrToEnglish.getLocaleLanguage())) {
            // Only en-US and zh-TW get a converted state text; any other locale shows the raw
            // state string.
            tv_state.setText(AttrToEnglish.stateReplace(vehicle.getState()));
        } else if ("zh-TW".equals(AttrToEnglish.getLocaleLanguage())) {
            tv_state.setText(AttrToEnglish.stateReplaceTw(vehicle.getState()));
        } else {
            tv_state.setText(vehicle.getState());
        }

        jingweidutext.setText(vehicle.getLat() + "," + vehicle.getLng());
        shebeitext.setText(vehicle.getMobile());

        tv_speed.setText(vehicle.getSpeed() + "");
        tv_info.setText(vehicle.getInfo());
        // Each tank value is followed by its getOilMN value truncated to int in parentheses, with
        // tabs separating the labels and values.
        tv_youxiang12.setText(context.getString(R.string.tank1) + "\t" + vehicle.getOil1() + "(" + vehicle.getOilMN1().intValue() + ")" + "\t" + context.getString(R.string.tank2) + "\t" + vehicle.getOil2() + "(" + vehicle.getOilMN2().intValue() + ")");
        String ss = "";
        // The five temperature readings are formatted by HelpUtil.CalcTemp with sensor index 0 to
        // 4 and concatenated in that order.
        ss += HelpUtil.CalcTemp(vehicle.getTemp(), 0, context);
        ss += HelpUtil.CalcTemp(vehicle.getTemp1(), 1, context);
        ss += HelpUtil.CalcTemp(vehicle.getTemp2(), 2, context);
        ss += HelpUtil.CalcTemp(vehicle.getTemp3(), 3, context);
        ss += HelpUtil.CalcTemp(vehicle.getTemp4(), 4, context);
        tv_temp.setText(ss);
        String oill = "";
        // Combined oil text: the plain getOil value comes first, then a labelled entry for each
        // tank whose reading is positive.
        if (vehicle.getOil() != null) {
            try {
                oill += vehicle.getOil();
            } catch (Exception e) {
            }
        }

        if (vehicle.getOil1() != null && vehicle.getOil1() > 0) {
            // The label is the R.string.oil text with every ':' removed, followed by the tank
            // number and ':'.
            String oilname = context.getString(R.string.oil).replace(":", "") + "1:";
            oill += oilname + vehicle.getOil1() + " ";
        }
        if (vehicle.getOil2() != null && vehicle.getOil2() > 0) {
            String oilname = context.getString(R.string.oil).replace(":", "") + "2:";
            oill += oilname + vehicle.getOil2() + " ";
        }
        // The getOilMN values are appended only when both tanks read exactly 0; e.g. oil1 = 0,
        // oil2 = 0, MN1 = 5.0 and MN2 = 7.0 add "(5/7)". A null tank skips this step.
        if (vehicle.getOil1() != null && vehicle.getOil1() == 0 && vehicle.getOil2() != null && vehicle.getOil2() == 0) {
            oill += "(" + vehicle.getOilMN1().intValue() + "/" + vehicle.getOilMN2().intValue() + ")";
        }
        tv_oil.setText(oill);


        String distance;
        // A zero or negative daily distance shows as "0", e.g. -3 prints "0"; a positive value
        // prints in its string-concatenation form.
        if (vehicle.getDistance() <= 0) {
            distance = "0";
        } else {
            distance = vehicle.getDistance() + "";
        }
        tv_dayMileage.setText(distance);
        tv_totalMileage.setText(vehicle.getTotalDistance() + "");
        //初始化车辆图标，并且本身是图标就显示本身
        String icon = "gray_0";
        if (!vehicle.getIsBtFenzuRequest()) {
            try {
                icon = EXMapTool.getVhcIcon(EXMapTool.getIconState(vehicle), vehicle);
            } catch (Exception e) {
            }
            // getIcon selects a prefix for the icon name: 116, 117, 118, 119 and 3 map to b_, c_,
            // e_, f_ and r_, any other non-zero value maps to a_, and 0 leaves the name bare; e.g.
            // icon 117 with the fallback gives "c_gray_0".
            if (vehicle.getIcon() == 116) {
                icon = "b_" + icon;
            } else if (vehicle.getIcon() == 117) {
                icon = "c_" + icon;
            } else if (vehicle.getIcon() == 118) {
                icon = "e_" + icon;
            } else if (vehicle.getIcon() == 119) {
                icon = "f_" + icon;
            } else if (vehicle.getIcon() == 3) {
                icon = "r_" + icon;
            } else if (vehicle.getIcon() != 0) {
                icon = "a_" + icon;
            }
            int imgs = 0;
            try {
                // The name is resolved against the drawables of the cn.monitor.gd056 package. An
                // unknown name yields id 0, getDrawable then throws, and the catch leaves the
                // layout's default image.
                imgs = context.getResources().getIdentifier(icon, "drawable", "cn.monitor.gd056");
                vhc_ico.setImageDrawable(context.getResources().getDrawable(imgs));
            } catch (Exception e) {

            }
        } else {
            vhc_ico.setImageDrawable(context.getResources().getDrawable(vehicle.getIcon()));
        }
        return view;
    }

    /**
     * Can be called at any time; existing rows pick up the new listener on their next click.
     */
    public void setsubClickListener(SubClickListener subClickListener) {
        this.subClickListener = subClickListener;
    }

    //回调.
    public interface SubClickListener {
        /**
         * Each method matches one row button (guijibt, minglingbt, xiangqingbt and zhuizongbt, in
         * that order); position is the adapter index at bind time.
         */
        public void OnguijiicClickListener(View v, int position, Vehicle vehicle);

        public void OnminglingicClickListener(View v, int position, Vehicle vehicle);

        public void OnxiangqingicClickListener(View v, int position, Vehicle vehicle);

        public void OnzhuizongicClickListener(View v, int position, Vehicle vehicle);
    }
}
