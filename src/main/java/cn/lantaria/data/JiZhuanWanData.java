/*
 * Plain holder for one sharp-turn record. Every field, including the position, direction,
 * duration, speed and the three axis readings, is a String, so numeric values keep the text form
 * they were set with and need parsing before any arithmetic.
 */
package cn.lantaria.data;

/**
 * A sharp-turn record of a vehicle.
 */
public class JiZhuanWanData {
	private String createtime;
	/**
	 * Longitude and latitude are strings here, unlike Vehicle, which keeps them as Double.
	 */
	private String lng;
	private String lat;
	private String dir;
	private String duration;
	private String dirRange;
	private String lowSpeed;
	/**
	 * The three axis readings are separate strings, each with its own getter and setter.
	 */
	private String xData;
	private String yData;
	private String zData;

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDirRange() {
		return dirRange;
	}

	public void setDirRange(String dirRange) {
		this.dirRange = dirRange;
	}

	public String getLowSpeed() {
		return lowSpeed;
	}

	public void setLowSpeed(String lowSpeed) {
		this.lowSpeed = lowSpeed;
	}

	public String getXData() {
		return xData;
	}

	public void setXData(String xData) {
		this.xData = xData;
	}

	public String getYData() {
		return yData;
	}

	public void setYData(String yData) {
		this.yData = yData;
	}

	public String getZData() {
		return zData;
	}

	public void setZData(String zData) {
		this.zData = zData;
	}
}
