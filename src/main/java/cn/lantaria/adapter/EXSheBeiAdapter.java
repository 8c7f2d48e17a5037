/*
 * Turns a list of Vehicle records into one row view per vehicle for a ListView, filling in name,
 * group, SIM, direction, times, state, speed, fuel, temperature, mileage and a status icon. The
 * type field picks the row style: 1 hides the name, the icon and fenzulayout, and 2 adds a group
 * heading at the start of each run of equal gid. Callers swap data with setDatas or setList, which
 * both refresh the list. A registered SubClickListener receives taps on the four buttons of each
 * row, along with the row's position and Vehicle.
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

public class EXSheBeiAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself rather than a copy, and starts empty so getCount returns 0
	 * before any data is set.
	 */
	private List<Vehicle> list;
	private Context context;
	/**
	 * May stay null; each button handler checks it before calling, so taps do nothing until
	 * setsubClickListener is called.
	 */
	private SubClickListener subClickListener;
	//type:1隐藏车辆名称、图标和其余信息条，2显示分组标题
	private int type;
	public EXSheBeiAdapter(Context context,int type) {
		this.context = context;
		list=new ArrayList<Vehicle>();
		this.type=type;
	}
	public void setDatas(List<Vehicle> list){
		this.list=list;
		notifyDataSetChanged();
	}
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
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
	 * Does not refresh the list, so the new type only applies to rows built by later getView
	 * calls.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so every view starts from the layout's default
		// visibility and the branches below only ever need to hide parts.
		View view = LayoutInflater.from(context).inflate(
				R.layout.ex_item_shebei, null);
		
		LinearLayout groupLayout=view.findViewById(R.id.ll_group);
		if(type==2){
			TextView tv_groupName=view.findViewById(R.id.tv_groupName);
			
			// A heading shows only when the gid differs from the previous row's, so vehicles of
			// one group must sit next to each other; for example, gids 5, 5, 7 give headings on
			// rows 0 and 2 only.
			if(position!=0 && (list.get(position).getGid()==list.get(position-1).getGid())){
				groupLayout.setVisibility(View.GONE);
			}else{
				tv_groupName.setText(list.get(position).getGname());
			}
		}else{
			// Any type other than 2, including 1, hides the heading.
			groupLayout.setVisibility(View.GONE);
		}
		
		ImageView vhc_ico = view.findViewById(R.id.vhc_ico);
		TextView tv_vhcName = view.findViewById(R.id.tv_vhcname);
		TextView groupnametext = view.findViewById(R.id.groupnametext);
		LinearLayout linear = view.findViewById(R.id.linear);
		TextView vhcsimtext = view.findViewById(R.id.vhcsimtext);
		TextView vhcdirtext = view.findViewById(R.id.vhcdirtext);
		TextView tv_recvtime = view.findViewById(R.id.tv_recvtime);
		TextView tv_gpstime = view.findViewById(R.id.tv_gpstime);
		TextView tv_state = view.findViewById(R.id.tv_state);

		TextView tv_speed = view.findViewById(R.id.tv_speed);
		TextView tv_info = view.findViewById(R.id.tv_info);

		TextView tv_temp = view.findViewById(R.id.tv_temp);
		TextView tv_oil = view.findViewById(R.id.tv_oil);

		TextView tv_dayMileage = view
				.findViewById(R.id.tv_dayMileage);
		TextView tv_totalMileage = view
				.findViewById(R.id.tv_totalMileage);

		LinearLayout fenzulayout = view.findViewById(R.id.fenzulayout);// 其余信息条
		TextView tv_youxiang = view.findViewById(R.id.tv_youxiang12);// 油箱信息
		TextView jingweiduText = view.findViewById(R.id.jingweidutext);// 经纬度
		TextView shebeibianhaoText=view.findViewById(R.id.shebeibianhaotext);//设备编号
		// 轨迹、命令、详情、追踪按钮
		LinearLayout guijibt = view.findViewById(R.id.guijibt);
		LinearLayout minglingbt = view.findViewById(R.id.minglingbt);
		LinearLayout xiangqingbt = view.findViewById(R.id.xiangqingbt);
		LinearLayout zhuizongbt = view.findViewById(R.id.zhuizongbt);
		
		// Captured as final, together with position, by the four click handlers below, so each tap
		// reports the vehicle this row was built for.
		final Vehicle vehicle = list.get(position);
		// Rows flagged by getIsBtFenzuRequest hide the linear block, and further down they take
		// their icon straight from getIcon as a resource id.
		if(vehicle.getIsBtFenzuRequest())
		{
			linear.setVisibility(View.GONE);
		}
		else
		{
			linear.setVisibility(View.VISIBLE);
		}
		
		guijibt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(subClickListener!=null){
					subClickListener.OnguijiicClickListener(v, position, vehicle);
				}
			}
		});
			
		minglingbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(subClickListener!=null){
					subClickListener.OnminglingicClickListener(v, position, vehicle);
				}
			}
		});
			
		xiangqingbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(subClickListener!=null){
					subClickListener.OnxiangqingicClickListener(v, position, vehicle);
				}
			}
		});
			
		zhuizongbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(subClickListener!=null){
					subClickListener.OnzhuizongicClickListener(v, position, vehicle);
				}
			}
		});
			
		if (type==1){
			tv_vhcName.setVisibility(View.GONE);
			vhc_ico.setVisibility(View.GONE);
			fenzulayout.setVisibility(View.GONE);
		}else {
			// Shows the name followed by the GPRS id in brackets; for example, name A1 and gprs
			// 123 give "A1  [123]".
			tv_vhcName.setText(vehicle.getName() + "  ["
					+ vehicle.getGprs() + "]");
		}
		groupnametext.setText(vehicle.getGname());
		vhcsimtext.setText(vehicle.getMobile());

		// getDirect and getSpeed are unboxed here, so either being null throws
		// NullPointerException and the row is never returned.
		vhcdirtext.setText(
				UtilData.getDiscriptionString(context, vehicle.getDirect().intValue(), vehicle.getSpeed().floatValue())
		);

		tv_recvtime.setText(vehicle.getRecvtime());
		tv_gpstime.setText(vehicle.getGpstime());
		// 英文版显示英文状态，繁体版显示繁体状态，否则显示原状态
		if ("en-US".equals(AttrToEnglish.getLocaleLanguage()))
			tv_state.setText(AttrToEnglish.stateReplace(vehicle.getState()));
		else if("zh-TW".equals(AttrToEnglish.getLocaleLanguage()))
			tv_state.setText(AttrToEnglish.stateReplaceTw(vehicle.getState()));
		else
			tv_state.setText(vehicle.getState());
		jingweiduText.setText(vehicle.getLat()+","+vehicle.getLng());
		shebeibianhaoText.setText(vehicle.getGprs());//设备编号
		tv_speed.setText(vehicle.getSpeed() + "");
		tv_info.setText(vehicle.getInfo());

            // getOilMN1 and getOilMN2 are unboxed here and must not be null, while a null getOil1
            // or getOil2 just prints as "null".
            tv_youxiang.setText(context.getString(R.string.tank1) +  "\t" + vehicle.getOil1() + "(" + vehicle.getOilMN1().intValue() + ")\t" + context.getString(R.string.tank2) +  "\t" + vehicle.getOil2() + "(" + vehicle.getOilMN2().intValue() + ")");

            // Concatenates the CalcTemp results for temp through temp4, passing indexes 0 to 4 in
            // that order.
            String temp = "";
            temp += HelpUtil.CalcTemp(vehicle.getTemp(), 0, context);
            temp += HelpUtil.CalcTemp(vehicle.getTemp1(), 1, context);
            temp += HelpUtil.CalcTemp(vehicle.getTemp2(), 2, context);
            temp += HelpUtil.CalcTemp(vehicle.getTemp3(), 3, context);
            temp += HelpUtil.CalcTemp(vehicle.getTemp4(), 4, context);
            tv_temp.setText(temp);
            String str = "";
            // The oil text starts with getOil as is, then adds one entry for each tank above 0,
            // labelled with the oil string stripped of colons plus the tank number; for example,
            // oil1 30 and oil2 0 add only the tank 1 entry.
            if (vehicle.getOil() != null) {
                try {
                    str += vehicle.getOil();
                } catch (Exception e) {
                }
            }
            if (vehicle.getOil1() != null && vehicle.getOil1() > 0)
                str += context.getString(R.string.oil).replace(":", "") + 1 + ":" + vehicle.getOil1() + " ";
            if (vehicle.getOil2() != null && vehicle.getOil2() > 0)
                str += context.getString(R.string.oil).replace(":", "") + 2 + ":" + vehicle.getOil2() + " ";
            // The two OilMN values are appended as "(m1/m2)" only when both tanks read exactly 0.
            if (vehicle.getOil1() != null && vehicle.getOil1() == 0 && vehicle.getOil2() != null && vehicle.getOil2() == 0)
                str += "(" + vehicle.getOilMN1().intValue() + "/" + vehicle.getOilMN2().intValue() + ")";

            tv_oil.setText(str);
            // A zero or negative daily distance is shown as "0".
            tv_dayMileage.setText((vehicle.getDistance() <= 0) ? "0" : vehicle.getDistance() + "");
            tv_totalMileage.setText(vehicle.getTotalDistance() + "");
            if (!vehicle.getIsBtFenzuRequest()) {
                // This fallback name is kept when getVhcIcon throws.
                String name = "gray_0";
                try {
                    name = EXMapTool.getVhcIcon(EXMapTool.getIconState(vehicle), vehicle);
                } catch (Exception e) {
                }
                // The icon code picks a name prefix: 116 gives b_, 117 c_, 118 e_, 119 f_, 3 r_,
                // any other non-zero code a_, and 0 none. For example, icon 117 with base gray_0
                // gives c_gray_0.
                if (vehicle.getIcon() == 116) {
                    name = "b_" + name;
                } else if (vehicle.getIcon() == 117) {
                    name = "c_" + name;
                } else if (vehicle.getIcon() == 118) {
                    name = "e_" + name;
                } else if (vehicle.getIcon() == 119) {
                    name = "f_" + name;
                } else if (vehicle.getIcon() == 3) {
                    name = "r_" + name;
                } else if (vehicle.getIcon() != 0) {
                    name = "a_" + name;
                }
                //根据 name 取得对应的图标资源id
                try {
                    // Looks the name up among the app package's drawables; an unknown name yields
                    // 0, so getDrawable throws and the caught exception leaves the icon as laid
                    // out.
                    int resId = context.getResources().getIdentifier(name, "drawable", "cn.monitor.gd056");
                    vhc_ico.setImageDrawable(context.getResources().getDrawable(resId));
                } catch (Exception e) {
                }
            }else{
            	// Here getIcon must already hold a drawable resource id, and an invalid one throws
            	// because this call is not guarded.
            	vhc_ico.setImageDrawable(context.getResources().getDrawable(vehicle.getIcon()));
            }
		return view;
	}
	 public void setsubClickListener(SubClickListener subClickListener)
	  {
	      this.subClickListener = subClickListener;
	  }
	
	 /**
	  * Each method matches one row button by its name stem and is called from that button's click
	  * handler on the UI thread.
	  */
	 public interface SubClickListener
	  {
	      void OnguijiicClickListener(View view, int position, Vehicle vehicle);
	      
	      void OnminglingicClickListener(View view, int position, Vehicle vehicle); 
	      
	      void OnxiangqingicClickListener(View view, int position, Vehicle vehicle);
	      
	      void OnzhuizongicClickListener(View view, int position, Vehicle vehicle); 
	      
	  }

}
