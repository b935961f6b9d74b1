/*
 * Drives TimeTraceActivity against ServiceStub as a user would. Each test starts the service with
 * its own shift times and punched count, and stopService() stops it afterwards. Screens helpers
 * open the screen for a user number, wait for asynchronous answers, hand back rows and the
 * adapter, and switch the simulated network. Taps on rows, the confirm dialog, the remark dialog
 * and the date picker go through the real views. Checks read the visible texts and drawables, the
 * adapter's rows and getNetPosition(), the activity's static network fields, and the request lines
 * in ServiceStub.log().
 */
package com.garsavan.work;

import static com.garsavan.Screens.adapter;
import static com.garsavan.Screens.row;
import static com.garsavan.Screens.text;
import static com.garsavan.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.garsavan.Screens;
import com.garsavan.ServiceStub;
import com.garsavan.gps.Gps;
import com.garsavan.gps.PositionUtil;
import com.garsavan.gps.R;
import com.garsavan.work.activity.LookActivity;
import com.garsavan.work.activity.TimeTraceActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1–J11: the punch screen against the service stand-in, run as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class PunchScreenTest {

	/**
	 * Every test starts its own service with different shifts, so it is stopped after each test
	 * rather than kept as a class rule.
	 */
	@After
	public void stopService() throws Exception {
		ServiceStub.stop();
	}

	@Test
	public void showsTheUserAndTodaysRowsWithTheNextToPunchInView() throws Exception {
		// Eight shifts an hour apart, six already punched: rows 0–5 are done (state 2), row 6 is
		// the punching row and row 7 waits (state 0).
		ServiceStub.start("08:00:00", "09:00:00", "10:00:00", "11:00:00", "12:00:00", "13:00:00", "14:00:00", "15:00:00");
		ServiceStub.punch(6);
		// Threads alive before the screen opens, so only the ones the screen starts are compared
		// later.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		TimeTraceActivity activity = Screens.loaded();
		// Waits for the user-info answer, which arrives separately from the records.
		waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tv_user_name).length() > 0);
		View screen = activity.getWindow().getDecorView();
		assertEquals("张三", text(screen, R.id.tv_user_name));
		assertEquals("示例科技有限公司", text(screen, R.id.tv_user_com));
		assertEquals("张", ((com.thinkcool.circletextimageview.CircleTextImageView) screen.findViewById(R.id.head_icon)).getText());
		assertEquals(8, adapter(activity).getItemCount());
		assertEquals(6, adapter(activity).getNetPosition());
		assertEquals(2, adapter(activity).getData().get(5).state);
		assertEquals(0, adapter(activity).getData().get(7).state);
		LinearLayoutManager layout = (LinearLayoutManager) Screens.rows(activity).getLayoutManager();
		// The list is scrolled so the punching row at 6 is on screen.
		assertTrue(layout.findFirstVisibleItemPosition() <= 6 && 6 <= layout.findLastVisibleItemPosition());
		assertEquals(View.GONE, screen.findViewById(R.id.ll_nopager).getVisibility());

		// The punching row's clock stops once the screen is destroyed.
		List<Thread> clocks = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
		clocks.removeAll(before);
		// Only threads of the TimeThread class are kept, and at least one must exist.
		clocks.removeIf(t -> !t.getClass().getSimpleName().equals("TimeThread"));
		assertFalse(clocks.isEmpty());
		// Lifecycle is ended through the controller that Screens keeps for the open screen.
		Screens.screen.pause().stop().destroy();
		waitFor(() -> clocks.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void anUnknownLoginIsRefusedBothAnswers() throws Exception {
		ServiceStub.start();
		// An unknown user number makes both the user-info and the records requests fail, and each
		// failure has its own toast.
		TimeTraceActivity activity = Screens.open("wy9999");
		waitFor(() -> ShadowToast.showedToast("获取个人信息失败") && ShadowToast.showedToast("获取打卡记录失败"));
		View screen = activity.getWindow().getDecorView();
		assertEquals("未登录", text(screen, R.id.tv_user_name));
		assertEquals("未知地区", text(screen, R.id.tv_user_com));
		// With no rows the empty-page panel is shown.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_nopager).getVisibility());
	}

	@Test
	public void anotherDayNeedsALoginThenReloadsForThePickedDay() throws Exception {
		ServiceStub.start();
		ServiceStub.punch(1);
		// No user number, so the records request fails at once.
		TimeTraceActivity activity = Screens.open(null);
		waitFor(() -> ShadowToast.showedToast("获取打卡记录失败"));
		// The header date before picking, used to prove a refused pick leaves it unchanged.
		String today = text(activity.getWindow().getDecorView(), R.id.tv_time);
		LocalDate yesterday = LocalDate.now().minusDays(1);
		pick(activity, yesterday);
		assertEquals("请登录后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(today, text(activity.getWindow().getDecorView(), R.id.tv_time));

		// Logging in makes the same pick go through.
		com.garsavan.gps.MyApplication.wyh = ServiceStub.WYH;
		pick(activity, yesterday);
		// The header shows the picked day in yyyy.MM.dd form.
		assertEquals(yesterday.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(activity.getWindow().getDecorView(), R.id.tv_time));
		// Waits until the reloaded rows carry the picked day in ISO form, so the checks don't read
		// the old rows.
		waitFor(() -> adapter(activity).getItemCount() > 0 && adapter(activity).getData().get(0).ShiJian.equals(yesterday.toString()));
		// On a past day the unpunched first row is missed and shows no patch button.
		assertEquals(-1, adapter(activity).getData().get(0).state);
		assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.tvworkStation_miss).getVisibility());
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.changeStation_patch).getVisibility());

		pick(activity, LocalDate.now());
		waitFor(() -> adapter(activity).getData().get(0).state == 2);
		assertEquals(ServiceStub.WYH, com.garsavan.gps.MyApplication.wyh);
		// A punched row shows its time as HH:mm:ss, eight characters.
		assertEquals(8, text(row(activity, 0), R.id.tvAcceptTime).length());
		// Back on today, the single punched shift leaves row 1 as the punching row.
		assertEquals(1, adapter(activity).getNetPosition());
	}

	private static void pick(TimeTraceActivity activity, LocalDate day) {
		// Tapping the date bar opens a DatePickerDialog; months there are zero-based, hence the
		// -1.
		activity.findViewById(R.id.ll_time).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled so the date listener and the reload it starts run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theConfirmTextAndThePunchingRowFollowTheNetwork() throws Exception {
		ServiceStub.start();
		TimeTraceActivity activity = Screens.loaded();
		// Read once; the punching row does not move while only the network changes.
		int p = adapter(activity).getNetPosition();
		// The default network is not wifi, so the dialog warns about a non-wifi punch.
		assertEquals("注意 ： 非wifi打卡", confirm(activity).getContentText());
		assertEquals("当前联网方式：", text(row(activity, p), R.id.tvAcceptStation));

		Screens.network(activity, ConnectivityManager.TYPE_WIFI);
		// Fetched after the switch and reused below, because the same row view is updated on each
		// later network change.
		View row = row(activity, p);
		// Net_Type is 2 on wifi; WifiNameAndMac holds the network name at 0 and the MAC at 1.
		assertEquals(2, TimeTraceActivity.Net_Type);
		assertEquals("aa-bb-cc-dd-ee-ff", TimeTraceActivity.WifiNameAndMac[1]);
		assertEquals(TimeTraceActivity.WifiNameAndMac[0], text(row, R.id.tvWifiName));
		assertTrue(text(row, R.id.tvWifiName).contains("office"));
		assertEquals("已连接WiFi：", text(row, R.id.tvAcceptStation));
		assertEquals(R.drawable.work_status_suc, shadowOf(row.findViewById(R.id.ivwork).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.circle_blue_selector, shadowOf(row.findViewById(R.id.iv_punch).getBackground()).getCreatedFromResId());
		assertEquals(activity.getResources().getColor(R.color.work_circle_text_blue), ((TextView) row.findViewById(R.id.tvNowTime)).getCurrentTextColor());
		assertEquals("已经连接wifi：" + TimeTraceActivity.WifiNameAndMac[0], confirm(activity).getContentText());

		Screens.network(activity, -1);
		// -1 means no connection, giving Net_Type 0, the failed-status icon and the grey punch
		// button.
		assertEquals(0, TimeTraceActivity.Net_Type);
		assertEquals("未连接网络", text(row, R.id.tvAcceptStation));
		assertEquals(R.drawable.work_status_failed, shadowOf(row.findViewById(R.id.ivwork).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.circle_selector, shadowOf(row.findViewById(R.id.iv_punch).getBackground()).getCreatedFromResId());
		assertEquals("注意 ： 网络异常", confirm(activity).getContentText());

		Screens.network(activity, ConnectivityManager.TYPE_MOBILE);
		// Mobile data gives Net_Type 1 and shows a fixed label in place of a network name.
		assertEquals(1, TimeTraceActivity.Net_Type);
		assertEquals("流量", text(row, R.id.tvWifiName));
		assertEquals(activity.getResources().getColor(R.color.work_text_qing), ((TextView) row.findViewById(R.id.tvNowTime)).getCurrentTextColor());
	}

	/** Taps the punch button of the punching row; the confirm dialog it opens. */
	private static SweetAlertDialog confirm(TimeTraceActivity activity) {
		// Each call taps the punch button again and opens a new dialog, returned as the latest
		// one.
		row(activity, adapter(activity).getNetPosition()).findViewById(R.id.iv_punch).performClick();
		return (SweetAlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void aPunchSendsTheClientTypeTheLastFixTheImeiAndTheMac() throws Exception {
		ServiceStub.start();
		TimeTraceActivity activity = Screens.loaded();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		fix.setTime(System.currentTimeMillis());
		// The fix is converted from GCJ-02 to WGS-84 before sending, so the expected values go
		// through the same conversion.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Gps wgs = PositionUtil.gcj_To_Gps84(39.915, 116.404);

		Screens.network(activity, ConnectivityManager.TYPE_WIFI);
		confirm(activity).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		// The punch succeeds once row 0 is punched and the punching row moves to 1.
		waitFor(() -> adapter(activity).getNetPosition() == 1);
		assertTrue(ShadowToast.showedToast("打卡成功"));
		// A punch over wifi sends ClientType 4 together with the converted coordinates, the IMEI
		// and the wifi MAC.
		assertTrue(ServiceStub.log().contains("ClientType=4, lat=" + wgs.getWgLat() + ", lng=" + wgs.getWgLon()
				+ ", imei=" + ServiceStub.IMEI + ", mac=aa-bb-cc-dd-ee-ff}"));
		View punched = row(activity, 0);
		assertEquals("Android-Wifi", text(punched, R.id.tvworkStation_ClientType));
		// The punched row shows the sent coordinates as lat,lng.
		assertEquals(wgs.getWgLat() + "," + wgs.getWgLon(), text(punched, R.id.tvAcceptStation));
		String status = adapter(activity).getData().get(0).SignInStatus;
		// Whether the punch is late depends on the clock against the shift, so the check picks the
		// marker from the status that came back.
		assertEquals(View.VISIBLE, punched.findViewById(status.equals("迟到") ? R.id.tvworkStation_after : R.id.tvworkStation_nor).getVisibility());

		Screens.network(activity, ConnectivityManager.TYPE_MOBILE);
		confirm(activity).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		waitFor(() -> adapter(activity).getNetPosition() == 2);
		// The same punch over mobile data sends ClientType 3, shown as Android.
		assertTrue(ServiceStub.log().contains("ClientType=3, lat=" + wgs.getWgLat()));
		assertEquals("Android", text(row(activity, 1), R.id.tvworkStation_ClientType));
	}

	@Test
	public void todaysEarlyLeaveTakesARemarkOfUpTo40Characters() throws Exception {
		// off is the second shift's time; the test waits until it has passed before sending the
		// valid remark.
		String off = ServiceStub.at(8);
		ServiceStub.start(ServiceStub.at(-120), off);
		ServiceStub.punch(2);
		TimeTraceActivity activity = Screens.loaded();
		View row = row(activity, 1);
		// Both shifts are punched and row 1 shows the early-leave marker, whose change button
		// opens the remark dialog.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvworkStation_before).getVisibility());
		row.findViewById(R.id.changeStation).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText remark = (EditText) dialog.findViewById(R.id.beizu_edit);
		// An empty remark is refused with a toast.
		dialog.findViewById(R.id.beizu_ok).performClick();
		assertEquals("请输入备注", ShadowToast.getTextOfLatestToast());
		remark.setText("堵车堵车堵车堵车堵车堵车堵车堵车堵车堵车堵车堵车堵车堵车堵车堵车堵车堵车堵车堵车堵");
		dialog.findViewById(R.id.beizu_ok).performClick();
		// A remark over 40 characters is refused and the dialog stays open.
		assertEquals("备注太长，请输入40字以内", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// The valid remark is sent only after off has passed; the answer then turns row 1 to a
		// normal status.
		while (!LocalTime.now().isAfter(LocalTime.parse(off))) {
			Thread.sleep(200);
		}
		remark.setText("堵车");
		dialog.findViewById(R.id.beizu_ok).performClick();
		assertFalse(dialog.isShowing());
		waitFor(() -> "正常".equals(adapter(activity).getData().get(1).SignInStatus));
		assertTrue(ShadowToast.showedToast("打卡更新 成功"));
		// The update names the row position and the remark.
		assertTrue(ServiceStub.log().contains("position=1, message=堵车}"));
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.tvworkStation_nor).getVisibility());
	}

	@Test
	public void aLocationGrantedAtThePromptReachesThePunchAndARefusalToasts() throws Exception {
		ServiceStub.start();
		// Only phone state is granted, so the screen asks for location with request code 1.
		TimeTraceActivity activity = Screens.open(ServiceStub.WYH, Manifest.permission.READ_PHONE_STATE);
		waitFor(() -> adapter(activity).getItemCount() > 0);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertEquals("android.permission.ACCESS_FINE_LOCATION", request.requestedPermissions[0]);
		// Granted in the shadow application as well, so later permission checks pass before the
		// result is delivered.
		shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(1, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		// Idles the main looper for five seconds so any delayed location work runs before the fix
		// is simulated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Gps wgs = PositionUtil.gcj_To_Gps84(31.2304, 121.4737);
		Screens.network(activity, ConnectivityManager.TYPE_WIFI);
		confirm(activity).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		waitFor(() -> adapter(activity).getNetPosition() == 1);
		// The fix obtained after the grant reaches the punch request as converted coordinates.
		assertTrue(ServiceStub.log().contains("lat=" + wgs.getWgLat() + ", lng=" + wgs.getWgLon() + ","));

		// A refusal of both entries shows the refusal toast.
		activity.onRequestPermissionsResult(1, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertEquals("你已经拒绝定位权限，前往系统设置页手动开启权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lookShowsWhatAPunchSendsAndBackButtonsClose() throws Exception {
		ServiceStub.start();
		TimeTraceActivity activity = Screens.loaded();
		Screens.network(activity, ConnectivityManager.TYPE_WIFI);
		// The right button starts LookActivity, which is then built from that same intent.
		activity.findViewById(R.id.right_button).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LookActivity.class.getName(), started.getComponent().getClassName());
		LookActivity look = Robolectric.buildActivity(LookActivity.class, started).setup().get();
		View screen = look.getWindow().getDecorView();
		// LookActivity shows what a punch sends: the IMEI, the wifi name and the MAC.
		assertEquals(ServiceStub.IMEI, text(screen, R.id.user_phone_imei));
		assertEquals(TimeTraceActivity.WifiNameAndMac[0], text(screen, R.id.user_phone_mac));
		assertEquals("aa-bb-cc-dd-ee-ff", text(screen, R.id.user_phone_macadd));
		// The left button finishes each screen.
		look.findViewById(R.id.left_button).performClick();
		assertTrue(look.isFinishing());
		activity.findViewById(R.id.left_button).performClick();
		assertTrue(activity.isFinishing());
	}
}
