/*
 * Plain holder for a vehicle group's name and three int counts, which default to 0; nothing here
 * checks that onlines or overvhcs stay within total.
 */
package cn.lantaria.pojo;

/**
 * A vehicle group with its online, total and overdue counts.
 */
public class Group {
	private String name;
	private int onlines;
	private int total;
	private int overvhcs;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOnlines() {
		return onlines;
	}

	public void setOnlines(int onlines) {
		this.onlines = onlines;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getOvervhcs() {
		return overvhcs;
	}

	public void setOvervhcs(int overvhcs) {
		this.overvhcs = overvhcs;
	}
}
