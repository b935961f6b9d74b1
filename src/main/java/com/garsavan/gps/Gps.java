/*
 * Holds a latitude/longitude pair with no setters; the no-arg constructor leaves both at 0.0, and
 * toString gives e.g. "30.1,120.2".
 */
package com.garsavan.gps;

/** WGS-84 坐标点 */
public class Gps {
	private double wgLat;
	private double wgLon;

	public Gps() {
	}

	public Gps(double wgLat, double wgLon) {
		this.wgLat = wgLat;
		this.wgLon = wgLon;
	}

	public double getWgLat() {
		return wgLat;
	}

	public double getWgLon() {
		return wgLon;
	}

	@Override
	public String toString() {
		return wgLat + "," + wgLon;
	}
}
