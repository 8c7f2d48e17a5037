package cn.lantaria.data;

import cn.lantaria.pojo.Vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Session state shared by the screens: the server, the signed-in user and the chosen vehicles.
 */
public class EXData {
	public static String sip = "127.0.0.1";
	public static int uid;
	public static int sid;
	public static int utype;
	public static int cid;
	public static int version;
	public static String key = "";
	public static int chooseset;
	public static int guanganbjIndex;
	public static int youliangdibjIndex;
	// 视频路数
	public static int shipinlushu = 4;
	public static Vehicle currvhc;
	public static List<String> listvhcname = new ArrayList<String>();
	public static List<Vehicle> soonovertime = new ArrayList<Vehicle>();
}
