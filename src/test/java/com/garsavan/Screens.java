package com.garsavan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.garsavan.gps.MyApplication;
import com.garsavan.gps.R;
import com.garsavan.work.adapter.TraceListAdapter;
import com.garsavan.work.activity.TimeTraceActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** What a user does before and around the punch screen. */
public class Screens {

	/** The lifecycle of the punch screen opened last */
	public static ActivityController<TimeTraceActivity> screen;

	/** Logs in as the stand-in's user, grants what a user grants, and opens the punch screen. */
	public static TimeTraceActivity open(String wyh) {
		return open(wyh, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Opens the punch screen as that user with only these permissions granted. */
	public static TimeTraceActivity open(String wyh, String... granted) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(granted);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(ServiceStub.IMEI);
		MyApplication.wyh = wyh;
		screen = Robolectric.buildActivity(TimeTraceActivity.class).setup();
		return screen.get();
	}

	/** Opens the screen as the stand-in's user and waits for today's rows. */
	public static TimeTraceActivity loaded() throws InterruptedException {
		final TimeTraceActivity activity = open(ServiceStub.WYH);
		waitFor(() -> rows(activity).getAdapter().getItemCount() > 0);
		return activity;
	}

	public static RecyclerView rows(Activity activity) {
		return (RecyclerView) activity.findViewById(R.id.rvTrace);
	}

	public static TraceListAdapter adapter(Activity activity) {
		return (TraceListAdapter) rows(activity).getAdapter();
	}

	/** The row on screen at that position (null when off screen) */
	public static View row(Activity activity, int position) {
		return rows(activity).getLayoutManager().findViewByPosition(position);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The device moves to Wi-Fi "office" (TYPE_WIFI), mobile data (TYPE_MOBILE) or no network (-1). */
	public static void network(Activity activity, int type) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (type >= 0) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		shadowOf(manager).setActiveNetworkInfo(info);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("office");
		shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (the answers of the service arrive on it). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
