/*
 * Decides whether an alarm message should be shown, given a bitmask of enabled alarm kinds. Each
 * of the 28 constants is a distinct single bit from 0x1 to 0x8000000, so a mask is formed by
 * OR-ing them. outAlarm searches the message for the keywords tied to each bit and rejects it at
 * the first keyword whose bit is clear. Two final keyword checks read switches held in static
 * EXData fields instead of the mask.
 */
package cn.lantaria.util;

import cn.lantaria.data.EXData;

public class AlarmType {
	public static final Integer ALARM_OVERSPEED =0x001;
	public static final Integer ALARM_LOWSPEED =0x002;
	public static final Integer ALARM_SOS =0x004;
	public static final Integer ALARM_POWEROFF =0x008;
	public static final Integer ALARM_OUTREGION =0x010;
	public static final Integer ALARM_INREGION =0x020;
	public static final Integer ALARM_TIREDDRIVE =0x040;
	public static final Integer ALARM_LINEAWAY =0x080;
	public static final Integer ALARM_LINEOFF =0x100;
	public static final Integer ALARM_TEMPERATURE =0x200;
	public static final Integer ALARM_UNLAWOPENDOOR =0x400;
	public static final Integer ALARM_UNLAWFIRE =0x800;
	public static final Integer ALARM_STOPDEF =0x1000;
	public static final Integer ALARM_TINGCHECHAOSHI =0x2000;
	public static final Integer ALARM_LOUYOU_VAL =0x4000;
	public static final Integer ALARM_LOWPOWER_ORDER =0x8000;
	public static final Integer ALARM_TURNOFF_ORDER  =0x10000;
	public static final Integer ALARM_FANZHUAN_ORDER =0x20000;
	public static final Integer ALARM_VHCONLINE =0x40000;
	public static final Integer ALARM_VHCOFFLINE =0x80000;
	public static final Integer ALARM_ZHENDONGBJ =0x100000;
	public static final Integer ALARM_FEIFACHAICHU =0x200000;
	public static final Integer ALARM_TUOLUO =0x400000;
	public static final Integer ALARM_DIANHUOBAOJING =0x800000;
	public static final Integer ALARM_DIANPINGCHAICHU =0x1000000;
	public static final Integer ALARM_TINGCHEDIANHUO =0x2000000;
	public static final Integer ALARM_YEJIANJIEBOBJ =0x4000000;
	public static final Integer ALARM_YOULIANGXINHAO =0x8000000;
	
	//判断是否输出该类报警
	public static boolean outAlarm(String msg, Integer type){
		// A null message is never shown. A null mask returns true before any check, so every
		// non-null message passes.
		if(msg == null){
			return false;
		}
		if(null == type){
			return true;
		}
		// The flags are positive single bits, so type & flag <= 0 means the bit is clear. Take
		// type 0x004 (SOS only) and a message containing "超速报警": this check returns false. With
		// type 0x001 the same message passes here and goes on to the next check.
		if(((type & ALARM_OVERSPEED) <= 0) && ((msg.indexOf("超速报警"))>-1)){
			return false;
		}
		if(((type & ALARM_LOWSPEED) <= 0) && ((msg.indexOf("低速报警"))>-1)){
			return false;
		}
		if(((type & ALARM_SOS) <=0) && ((msg.indexOf("防劫报警"))>-1)){
			return false;
		}
		// A message with "电瓶拆除" counts as power-off only when it lacks "电瓶拆除报警". That longer
		// phrase is judged by the ALARM_DIANPINGCHAICHU check further down.
		if(((type & ALARM_POWEROFF) <=0)&&( (msg.indexOf("断电报警"))>-1||((msg.indexOf("电瓶拆除"))>-1&&(msg.indexOf("电瓶拆除报警"))<0) )){
			return false;
		}
		// Matching is by substring, and several phrases can map to one bit. Any one of them
		// rejects the message when that bit is clear, so a message naming several alarms fails if
		// any one of their bits is off.
		if(((type & ALARM_OUTREGION) <=0)&&( (msg.indexOf("出区域报警"))>-1||(msg.indexOf("驶出行政区域"))>-1 )){
			return false;
		}
		if(((type & ALARM_INREGION) <=0)&&  ( (msg.indexOf("进区域报警"))>-1||(msg.indexOf("入区域报警"))>-1||(msg.indexOf("进入行政区域"))>-1 )){
			return false;
		}
		if(((type & ALARM_TIREDDRIVE) <=0 )&& ((msg.indexOf("疲劳驾驶"))>-1)){
			return false;
		}
		if(((type & ALARM_TINGCHECHAOSHI) <=0 )&& ((msg.indexOf("停车超时报警"))>-1)){
			return false;
		}
		if(((type & ALARM_LINEAWAY) <=0 )&& ((msg.indexOf("偏离路线报警"))>-1)){
			return false;
		}
		if(((type & ALARM_LINEOFF) <=0 )&& ((msg.indexOf("天线开路报警"))>-1)){
			return false;
		}
		if(((type & ALARM_TEMPERATURE) <=0 )&& ((msg.indexOf("温度报警"))>-1)){
			return false;
		}
		if(((type & ALARM_UNLAWOPENDOOR) <=0 )&& ((msg.indexOf("非法开门"))>-1)){
			return false;
		}
		if(((type & ALARM_UNLAWFIRE) <=0 )&& ((msg.indexOf("非法点火报警"))>-1)){
			return false;
		}
		if(((type & ALARM_STOPDEF) <=0 )&& ((msg.indexOf("原地设防报警"))>-1)){
			return false;
		}
		if(((type & ALARM_LOUYOU_VAL) <=0 )&& ((msg.indexOf("漏油报警"))>-1)){
			return false;
		}
		if(((type & ALARM_LOWPOWER_ORDER) <=0 )&& ((msg.indexOf("低电压报警"))>-1)){
			return false;
		}
		if(((type & ALARM_TURNOFF_ORDER) <=0 )&& ((msg.indexOf("关机报警"))>-1)){
			return false;
		}
		if(((type & ALARM_FANZHUAN_ORDER) <=0 )&& ((msg.indexOf("反转报警"))>-1)){
			return false;
		}
		if(((type & ALARM_VHCONLINE) <=0 )&& ((msg.indexOf("上线报警"))>-1)){
			return false;
		}
		if(((type & ALARM_VHCOFFLINE) <=0 )&& ((msg.indexOf("掉线报警"))>-1)){
			return false;
		}
		if(((type & ALARM_ZHENDONGBJ) <=0 )&& ((msg.indexOf("震动报警"))>-1)){
			return false;
		}
		if(((type & ALARM_FEIFACHAICHU) <=0 )&& ((msg.indexOf("非法拆除报警"))>-1)){
			return false;
		}
		if(((type & ALARM_TUOLUO) <=0 )&& ((msg.indexOf("脱落报警"))>-1)){
			return false;
		}
		// "非法点火报警" and "停车点火报警" have their own bits, so they are left to those checks.
		if(((type & ALARM_DIANHUOBAOJING) <=0 )&& ((msg.indexOf("点火报警"))>-1)&&(msg.indexOf("非法点火报警"))<0&&(msg.indexOf("停车点火报警"))<0){
			return false;
		}
		if(((type & ALARM_DIANPINGCHAICHU) <=0 )&& ((msg.indexOf("电瓶拆除报警"))>-1)){
			return false;
		}
		if(((type & ALARM_TINGCHEDIANHUO) <=0 )&& ((msg.indexOf("停车点火报警"))>-1)){
			return false;
		}
		if(((type & ALARM_YEJIANJIEBOBJ) <=0 )&& ((msg.indexOf("夜间接驳报警"))>-1)){
			return false;
		}
		if(((type & ALARM_YOULIANGXINHAO) <=0 )&& ((msg.indexOf("油量信号开路报警"))>-1)){
			return false;
		}
		
		//这是另外去过滤的
		if(EXData.guanganbjIndex <= 0  && ((msg.indexOf("光感"))>-1)){
			return false;
		}
		
		//这是另外去过滤
		if(EXData.youliangdibjIndex <= 0  && ((msg.indexOf("油量低"))>-1)){
			return false;
		}
		// Reached only when no rule rejected the message.
		return true;
		
	}
	
	public static void main(String[] args) {
		// "不在线" contains none of the keywords above, so each check passes and true is printed
		// whatever the mask bits.
		System.out.println(outAlarm("不在线", 0x1FFF7F));
	}
}
