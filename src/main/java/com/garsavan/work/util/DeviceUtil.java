/*
 * Reads two device identifiers used when punching: the connected Wi-Fi's name and router MAC, and
 * the telephony device id.
 */
package com.garsavan.work.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class DeviceUtil {

	/** 连着 WiFi 时 {WiFi名称, 路由器MAC (':' 换成 '-')}, 否则 {"null", "null"} */
	public static String[] getConnectedWifiMacAddress(Context context) {
		// The fallbacks are the four-letter string "null", not null references.
		String[] nameAndMac = { "null", "null" };
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = manager.getActiveNetworkInfo();
		// Only an active, connected Wi-Fi network counts; mobile data keeps the fallbacks.
		if (active != null && active.isConnected()
				&& active.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null && info.getBSSID() != null) {
				nameAndMac[0] = info.getSSID();
				// For example, aa:bb:cc:dd:ee:ff becomes aa-bb-cc-dd-ee-ff; the SSID may come back
				// wrapped in double quotes.
				nameAndMac[1] = info.getBSSID().replaceAll(":", "-");
			}
		}
		System.out.println("getConnectedWifiMacAddress " + nameAndMac[0] + " " + nameAndMac[1]);
		return nameAndMac;
	}

	/** 设备号 (IMEI) */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs READ_PHONE_STATE; without it, the call throws SecurityException.
		return tm.getDeviceId();
	}
}
