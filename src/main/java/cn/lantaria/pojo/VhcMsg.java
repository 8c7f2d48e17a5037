/*
 * Holder for one alarm message: the text and the code of the vehicle it concerns. UtilData fills
 * it from the server list and MessageActivty displays it.
 */
package cn.lantaria.pojo;

/**
 * An alarm message of one vehicle.
 */
public class VhcMsg {
	private String msg;
	private String vhcCode;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getVhcCode() {
		return vhcCode;
	}

	public void setVhcCode(String vhcCode) {
		this.vhcCode = vhcCode;
	}
}
