/* Stand-in for the Baidu location SDK's BDLocationListener (not served): receives each fix. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onConnectHotSpotMessage(String s, int i);
}
