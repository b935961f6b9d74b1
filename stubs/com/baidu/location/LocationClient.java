/*
 * Stand-in for the Baidu location SDK's LocationClient (not served; the SDK is a device service):
 * start() hands on to Android's LocationManager (GPS provider, the scan span as interval) and
 * passes each fix to the listeners as a BDLocation. While the location permission is missing it
 * tries again after each scan span, on the main looper, as the SDK's service keeps trying; stop()
 * cancels a pending try. The fix is passed on as the provider gives it.
 */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private LocationClientOption option = new LocationClientOption();
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable retry = new Runnable() {
		public void run() {
			start();
		}
	};
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			BDLocation fix = new BDLocation(location);
			for (BDLocationListener l : listeners) {
				l.onReceiveLocation(fix);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			System.out.println("LocationClient: no location permission, trying again in " + option.scanSpan + " ms");
			handler.postDelayed(retry, option.scanSpan);
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, locationListener, Looper.getMainLooper());
	}

	public void stop() {
		handler.removeCallbacks(retry);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		manager.removeUpdates(locationListener);
	}
}
