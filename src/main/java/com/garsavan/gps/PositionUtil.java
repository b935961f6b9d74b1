/*
 * Converts a GCJ-02 point to an approximate WGS-84 one. Points outside a fixed bounding box come
 * back unchanged. For the others, two polynomial-plus-sine functions of the shifted coordinates
 * give latitude and longitude offsets, which are scaled to degrees using a, ee and the latitude
 * and then subtracted from the input.
 */
package com.garsavan.gps;

/** 坐标转换: GCJ-02 (国测局) 转 WGS-84 */
public class PositionUtil {
	private static final double pi = Math.PI;
	private static final double a = 6378245.0;
	private static final double ee = 0.00669342162296594323;

	/**
	 * GCJ-02 转 WGS-84: 先按 GCJ-02 的偏移算出近似点, 再反向减去偏移. 中国以外的点不偏移, 原样返回.
	 */
	public static Gps gcj_To_Gps84(double lat, double lon) {
		// Example: lat 60, lon 100 is above the 55.8271 latitude bound, so Gps(60, 100) is
		// returned as is.
		if (outOfChina(lat, lon)) {
			return new Gps(lat, lon);
		}
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * pi;
		double magic = Math.sin(radLat);
		// magic = 1 - ee·sin²(lat); it and its square root scale the two offsets below.
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		// lat*2 - (lat + dLat) equals lat - dLat, so the offset is removed in one step, with no
		// further refinement.
		return new Gps(lat * 2 - (lat + dLat), lon * 2 - (lon + dLon));
	}

	private static boolean outOfChina(double lat, double lon) {
		// The box is inclusive, so a point exactly on an edge counts as inside.
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}
}
