/*
 * Plain holder for one fault-code record whose four fields are all strings, stored and returned
 * unchanged; no parsing or validation happens here, so the time and count keep whatever text form
 * the caller set.
 */
package cn.lantaria.data;

/**
 * A fault-code record of a vehicle.
 */
public class GuZhangMaData {
	private String gname;
	private String failTime;
	private String failCode;
	private String failNum;

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getFailTime() {
		return failTime;
	}

	public void setFailTime(String failTime) {
		this.failTime = failTime;
	}

	public String getFailCode() {
		return failCode;
	}

	public void setFailCode(String failCode) {
		this.failCode = failCode;
	}

	public String getFailNum() {
		return failNum;
	}

	public void setFailNum(String failNum) {
		this.failNum = failNum;
	}
}
