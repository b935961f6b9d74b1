/*
 * Shows the device number, Wi-Fi name and router MAC held in TimeTraceActivity's static fields, so
 * those fields must be set first. A null device number displays as "null". The left button closes
 * the screen.
 */
package com.garsavan.work.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garsavan.gps.R;

/** 查看打卡时发送的设备信息: 设备号, WiFi名称, 路由器MAC */
public class LookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android rejects the window feature.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_look);
		((TextView) findViewById(R.id.user_phone_imei)).setText(TimeTraceActivity.imei + "");
		((TextView) findViewById(R.id.user_phone_mac)).setText(TimeTraceActivity.WifiNameAndMac[0]);
		((TextView) findViewById(R.id.user_phone_macadd)).setText(TimeTraceActivity.WifiNameAndMac[1]);
		findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
