/*
 * Derives a map icon name from a vehicle. getIconState turns its state text and speed into a color
 * index from 0 to 3. getVhcIcon joins that color with the direction sector, so "green_2" means
 * moving and roughly east.
 */
package cn.lantaria.tool.map;

import cn.lantaria.pojo.Vehicle;

/**
 * 车辆图标：状态决定颜色，方向决定图标的朝向
 */
public class EXMapTool {
	private static final String[] COLORS = { "gray", "green", "blue", "red" };

	/**
	 * @return 0 离线，1 行驶，2 停车，3 报警
	 */
	public static int getIconState(Vehicle vehicle) {
		String state = vehicle.getState() == null ? "" : vehicle.getState();
		// Offline is tested before alarm, so a vehicle whose state mentions both still gets 0.
		if (state.length() == 0 || state.contains("离线") || state.contains("不在线")) {
			return 0;
		}
		if (state.contains("报警")) {
			return 3;
		}
		if (vehicle.getSpeed() != null && vehicle.getSpeed().floatValue() > 0) {
			return 1;
		}
		return 2;
	}

	/**
	 * 如 "green_2"：状态的颜色加方向扇区
	 */
	public static String getVhcIcon(int state, Vehicle vehicle) {
		// state indexes COLORS directly, so it must be 0 to 3, which is the range getIconState
		// returns.
		return COLORS[state] + "_" + getDirectionSector(vehicle.getDirect() == null ? 0 : vehicle.getDirect().intValue());
	}

	/**
	 * 方向扇区 0..7：8 个 45° 扇区，正北为 0
	 */
	public static int getDirectionSector(int direct) {
		// Adding 360 lifts negative angles, and adding 22 centres each sector on a compass point.
		// For example, 23 gives 405/45 = 9, then 9 % 8 = 1; 22 gives 404/45 = 8, then 0; and -10
		// gives 372/45 = 8, then 0.
		return ((direct % 360 + 360 + 22) / 45) % 8;
	}
}
