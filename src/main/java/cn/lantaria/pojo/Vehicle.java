/*
 * Mutable holder for one vehicle's identity, last report and sensor readings, with one plain
 * getter and setter per field and no logic. XuancheActivity fills only id, name and gprs, while
 * EXMapTool reads state, speed and direct to pick a map icon. Boxed fields stay null until set,
 * and several callers treat null as "no reading". Primitive fields default to 0 or false.
 */
package cn.lantaria.pojo;

/**
 * A vehicle of the user's fleet with its last reported position and sensor readings.
 */
public class Vehicle {
	/**
	 * Joined with commas by XuancheActivity to form the vhcIds result.
	 */
	private int id;
	private int gid;
	private String gname;
	private String name;
	/**
	 * Sent as the "vehiclegprs" extra when live or recorded video is opened.
	 */
	private String gprs;
	private String mobile;
	private String recvtime;
	private String gpstime;
	/**
	 * EXMapTool searches this text for its offline and alarm words; null or empty counts as
	 * offline.
	 */
	private String state;
	private String info;
	private String owner;
	private String phone;
	private String overduetime;
	/**
	 * Kept as Number so it can be unset. EXMapTool uses 0 when it is null and maps degrees to one
	 * of eight sectors; for example, 90 gives sector 2.
	 */
	private Number direct;
	/**
	 * A speed above 0 makes a vehicle that is neither offline nor in alarm count as moving; null
	 * or 0 counts as parked.
	 */
	private Number speed;
	/**
	 * Boxed, so a vehicle with no fix can leave both coordinates null.
	 */
	private Double lat;
	private Double lng;
	private String oil;
	private Integer oil1;
	private Integer oil2;
	private Double oilMN1;
	private Double oilMN2;
	/**
	 * Temperature readings stay null when absent, and HelpUtil.CalcTemp renders null as an empty
	 * string.
	 */
	private Double temp;
	private Double temp1;
	private Double temp2;
	private Double temp3;
	private Double temp4;
	/**
	 * Primitive, so an unset distance reads as 0.0 rather than null.
	 */
	private double distance;
	private double totalDistance;
	private int icon;
	private boolean isBtFenzuRequest;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGprs() {
		return gprs;
	}

	public void setGprs(String gprs) {
		this.gprs = gprs;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRecvtime() {
		return recvtime;
	}

	public void setRecvtime(String recvtime) {
		this.recvtime = recvtime;
	}

	public String getGpstime() {
		return gpstime;
	}

	public void setGpstime(String gpstime) {
		this.gpstime = gpstime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOverduetime() {
		return overduetime;
	}

	public void setOverduetime(String overduetime) {
		this.overduetime = overduetime;
	}

	public Number getDirect() {
		return direct;
	}

	/**
	 * Accepts any Number, but readers call intValue, so a fractional direction such as 44.9 is
	 * truncated to 44 before the sector is computed.
	 */
	public void setDirect(Number direct) {
		this.direct = direct;
	}

	public Number getSpeed() {
		return speed;
	}

	/**
	 * Readers call floatValue, so an Integer and a Double speed both work.
	 */
	public void setSpeed(Number speed) {
		this.speed = speed;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public String getOil() {
		return oil;
	}

	public void setOil(String oil) {
		this.oil = oil;
	}

	public Integer getOil1() {
		return oil1;
	}

	public void setOil1(Integer oil1) {
		this.oil1 = oil1;
	}

	public Integer getOil2() {
		return oil2;
	}

	public void setOil2(Integer oil2) {
		this.oil2 = oil2;
	}

	public Double getOilMN1() {
		return oilMN1;
	}

	public void setOilMN1(Double oilMN1) {
		this.oilMN1 = oilMN1;
	}

	public Double getOilMN2() {
		return oilMN2;
	}

	public void setOilMN2(Double oilMN2) {
		this.oilMN2 = oilMN2;
	}

	public Double getTemp() {
		return temp;
	}

	public void setTemp(Double temp) {
		this.temp = temp;
	}

	public Double getTemp1() {
		return temp1;
	}

	public void setTemp1(Double temp1) {
		this.temp1 = temp1;
	}

	public Double getTemp2() {
		return temp2;
	}

	public void setTemp2(Double temp2) {
		this.temp2 = temp2;
	}

	public Double getTemp3() {
		return temp3;
	}

	public void setTemp3(Double temp3) {
		this.temp3 = temp3;
	}

	public Double getTemp4() {
		return temp4;
	}

	public void setTemp4(Double temp4) {
		this.temp4 = temp4;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean getIsBtFenzuRequest() {
		return isBtFenzuRequest;
	}

	public void setIsBtFenzuRequest(boolean isBtFenzuRequest) {
		this.isBtFenzuRequest = isBtFenzuRequest;
	}
}
