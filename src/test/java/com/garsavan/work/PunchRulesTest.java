/*
 * Checks the rules that TimeTraceActivity and TraceListAdapter apply to service answers. These
 * cover the toast for each answer code and how a day's records become row states and the punching
 * position. They also cover the row layout for each state, shift and client type, and the DateUtil
 * and PositionUtil helpers. Answers go straight into OnMessageResponse as callback(...) strings
 * built by records() and day(), so no network reply decides the outcome. Adapter tests build
 * WorkBean lists by hand and bind rows with bind(), without opening the screen.
 */
package com.garsavan.work;

import static com.garsavan.Screens.adapter;
import static com.garsavan.Screens.row;
import static com.garsavan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.external.androidquery.callback.AjaxStatus;
import com.garsavan.Screens;
import com.garsavan.ServiceStub;
import com.garsavan.gps.Gps;
import com.garsavan.gps.PositionUtil;
import com.garsavan.gps.R;
import com.garsavan.work.activity.TimeTraceActivity;
import com.garsavan.work.adapter.TraceListAdapter;
import com.garsavan.work.bean.WorkBean;
import com.garsavan.work.config.ConfigWork;
import com.garsavan.work.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the punch screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PunchRulesTest {

	/**
	 * Kept running for the whole class so Screens.loaded() can open the screen against it.
	 */
	@ClassRule
	public static final TestRule service = ServiceStub.running();

	@Test
	public void eachPunchAndUpdateAnswerCodeHasItsToast() throws Exception {
		// Answers below are handed to the screen's response handler directly; the URL decides
		// which handler reads them.
		TimeTraceActivity activity = Screens.loaded();
		// Punch answer codes paired with their toasts: -1 is a server error and 9, outside the
		// listed codes, gets the unknown-error toast.
		String[][] punch = { { "1", "打卡成功" }, { "-1", "服务器异常" }, { "2", "条件不足" }, { "3", "身份认证失败" },
				{ "4", "唯一号不匹配" }, { "5", "重复打上班卡" }, { "6", "重复打下班卡" }, { "7", "重复打卡" }, { "9", "未知异常" } };
		// Update answers use 0 for failure where punch answers use -1, and codes 6 and 7 share one
		// toast.
		String[][] update = { { "1", "打卡更新 成功" }, { "0", "更新失败" }, { "2", "条件不足" }, { "3", "身份认证失败" },
				{ "4", "唯一号不匹配" }, { "5", "更新备注为空" }, { "6", "重复打卡" }, { "7", "重复打卡" }, { "9", "未知异常" } };
		for (String[] c : punch) {
			activity.OnMessageResponse(ConfigWork.SERVER + ConfigWork.SIGNIN_PUNCH, "callback(" + c[0] + ")", new AjaxStatus());
			// The code is the assertion message, so a failure names the code whose toast was
			// wrong.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
		for (String[] c : update) {
			activity.OnMessageResponse(ConfigWork.SERVER + ConfigWork.SIGNIN_UP, "callback(" + c[0] + ")", new AjaxStatus());
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
	}

	/** A records answer with these rows */
	private static String records(String... days) {
		// Status 1 with each day() array as one entry of SignInDataByDay.
		return "callback({\"Status\":1,\"SignInDataByDay\":[" + String.join(",", days) + "]})";
	}

	/** A row for today with these statuses, shifts 08:30, 12:00, 13:30, 18:00. */
	private static String day(String... statuses) {
		// The status at index i is paired with the shift time at index i, so a day holds at most
		// four entries.
		String[] times = { "08:30:00", "12:00:00", "13:30:00", "18:00:00" };
		StringBuilder row = new StringBuilder();
		for (int i = 0; i < statuses.length; i++) {
			// Only the unpunched marker counts as not punched; every other status gets SignInTime,
			// an Address and ClientType 3.
			boolean punched = !statuses[i].equals("未打卡");
			row.append(i > 0 ? "," : "").append("{\"SignInStatus\":\"").append(statuses[i]).append("\",\"ShiJian\":\"")
					.append(DateUtil.getCurrentDate()).append("\",\"OrderTime\":\"").append(times[i]).append("\"")
					.append(punched ? ",\"SignInTime\":\"" + times[i] + "\",\"Address\":\"30,120\",\"ClientType\":\"3\"" : "").append("}");
		}
		// Wrapped in brackets, so each day is a nested array inside SignInDataByDay.
		return "[" + row + "]";
	}

	@Test
	public void aGapIsAMissedRowToPatchAndAFullDayLeavesNoRowToPunch() throws Exception {
		TimeTraceActivity activity = Screens.loaded();
		String url = ConfigWork.SERVER + ConfigWork.SIGNIN_GET;
		// An unpunched slot before a punched one becomes missed (-1), the punched one 2, the first
		// unpunched slot after it the punching row (1) and later slots 0.
		activity.OnMessageResponse(url, records(day("未打卡", "正常", "未打卡", "未打卡")), new AjaxStatus());
		shadowOf(Looper.getMainLooper()).idle();
		List<WorkBean> rows = adapter(activity).getData();
		assertEquals(Arrays.asList(-1, 2, 1, 0), Arrays.asList(rows.get(0).state, rows.get(1).state, rows.get(2).state, rows.get(3).state));
		assertEquals("缺卡", rows.get(0).Address);
		// Scrolled into view first so the row's view holder exists before it is read.
		Screens.rows(activity).scrollToPosition(0);
		shadowOf(Looper.getMainLooper()).idle();
		row(activity, 0).findViewById(R.id.changeStation_patch).performClick();
		assertEquals("补卡功能未开放", ShadowToast.getTextOfLatestToast());

		// With all four slots punched, no row is punching and the position is -1.
		activity.OnMessageResponse(url, records(day("迟到", "正常", "正常", "早退")), new AjaxStatus());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, adapter(activity).getNetPosition());

		// A second row lands in front once reversed; the row after the signed entry is still the one to punch.
		activity.OnMessageResponse(url, records(day("正常", "未打卡", "未打卡", "未打卡"), day("未打卡", "未打卡", "未打卡", "未打卡")), new AjaxStatus());
		shadowOf(Looper.getMainLooper()).idle();
		// Day two's four unpunched rows take positions 0–3 and count as missed because they lie
		// before the signed row at 4, so the punching row is 5.
		assertEquals(5, adapter(activity).getNetPosition());
		assertEquals(-1, adapter(activity).getData().get(1).state);
	}

	@Test
	public void theLocationAnswerPassesOnOneGrantOrTwo() throws Exception {
		TimeTraceActivity activity = Screens.loaded();
		String fine = "android.permission.ACCESS_FINE_LOCATION", coarse = "android.permission.ACCESS_COARSE_LOCATION";
		int yes = PackageManager.PERMISSION_GRANTED, no = PackageManager.PERMISSION_DENIED;
		// Cleared so the null check below proves these grants raised no toast.
		ShadowToast.reset();
		activity.onRequestPermissionsResult(1, new String[] { fine }, new int[] { yes });
		activity.onRequestPermissionsResult(1, new String[] { fine, coarse }, new int[] { yes, yes });
		assertNull(ShadowToast.getTextOfLatestToast());
		// One denial among two entries is enough for the refusal toast.
		activity.onRequestPermissionsResult(1, new String[] { fine, coarse }, new int[] { yes, no });
		assertEquals("你已经拒绝定位权限，前往系统设置页手动开启权限", ShadowToast.getTextOfLatestToast());
	}

	private static View bind(TraceListAdapter adapter, int position) {
		// A fresh activity supplies a parent context; the holder is created for the row's own view
		// type and then bound.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(position));
		adapter.onBindViewHolder(holder, position);
		return holder.itemView;
	}

	private static WorkBean bean(int state, String orderTime, String status, String clientType) {
		WorkBean bean = new WorkBean();
		bean.state = state;
		bean.OrderTime = orderTime;
		bean.SignInStatus = status;
		// Dated today, so these beans behave as today's rows.
		bean.ShiJian = DateUtil.getCurrentDate();
		bean.ClientType = clientType;
		return bean;
	}

	private static int icon(View row, int id) {
		// The drawable resource the view's background was created from.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void eachStateHasItsRowAndEachShiftItsLabel() {
		// OrderTime, shift label and dot letter for each shift; 21:00 and 06:00 both count as
		// evening overtime.
		String[][] shifts = { { "08:30:00", "上午上班", "上" }, { "12:00:00", "上午下班", "下" }, { "13:30:00", "下午上班", "上" },
				{ "18:00:00", "下午下班", "下" }, { "21:00:00", "晚上加班", "晚" }, { "06:00:00", "晚上加班", "晚" } };
		String[] holders = { "TraceListMissViewHolder", "TraceListOffViewHolder", "TraceListOnViewHolder", "TraceListHadViewHolder" };
		for (String[] shift : shifts) {
			// States -1 to 2 pick holders[state + 1], and the state is also the view type.
			for (int state = -1; state <= 2; state++) {
				List<WorkBean> list = new ArrayList<WorkBean>(Arrays.asList(bean(state, shift[0], "正常", "3")));
				TraceListAdapter adapter = new TraceListAdapter(RuntimeEnvironment.getApplication(), list);
				View row = bind(adapter, 0);
				String hhmm = shift[0].substring(0, 5);
				// A punched row (2) shows the label and HH:mm in parentheses; other rows show
				// label, 时间 and HH:mm, so 08:30:00 gives 上午上班时间08:30.
				assertEquals(state == 2 ? "(" + shift[1] + hhmm + ")" : shift[1] + "时间" + hhmm, text(row, R.id.tvAcceptTime_ordertime));
				assertEquals(shift[2], text(row, R.id.tvDot));
				assertEquals(state, adapter.getItemViewType(0));
				RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), state);
				assertEquals(holders[state + 1], holder.getClass().getSimpleName());
				if (state == -1) {
					// A missed row hides its miss marker on evening shifts only.
					assertEquals(shift[2].equals("晚") ? View.GONE : View.VISIBLE, row.findViewById(R.id.tvworkStation_miss).getVisibility());
				}
			}
		}
	}

	@Test
	public void aPunchedRowShowsItsStatusAndClientType() {
		List<WorkBean> list = new ArrayList<WorkBean>();
		String[] types = { "1", "2", "3", "4", "5" };
		for (String type : types) {
			list.add(bean(2, "08:30:00", "正常", type));
		}
		TraceListAdapter adapter = new TraceListAdapter(RuntimeEnvironment.getApplication(), list);
		String[] texts = { "PC", "IOS", "Android", "Android-Wifi", "IOS-Wifi" };
		int[] mobile = { R.drawable.work_pc, R.drawable.work_ios, R.drawable.work_android, R.drawable.work_android, R.drawable.work_ios };
		// 0 marks client type 1, whose row hides the wifi icon; types 2 and 3 show work_ll, 4 and
		// 5 work_wifi.
		int[] wifi = { 0, R.drawable.work_ll, R.drawable.work_ll, R.drawable.work_wifi, R.drawable.work_wifi };
		for (int i = 0; i < types.length; i++) {
			View row = bind(adapter, i);
			assertEquals(texts[i], text(row, R.id.tvworkStation_ClientType));
			assertEquals(mobile[i], icon(row, R.id.tvworkStation_ClientType_mobile));
			assertEquals(wifi[i] == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.tvworkStation_ClientType_wifi).getVisibility());
			if (wifi[i] != 0) {
				assertEquals(wifi[i], icon(row, R.id.tvworkStation_ClientType_wifi));
			}
		}

		// Refilled in place, so the adapter built on this list binds the new beans.
		list.clear();
		list.addAll(Arrays.asList(bean(2, "08:30:00", "未打卡", null), bean(2, "12:00:00", "早退", null),
				bean(2, "13:30:00", "迟到", null), bean(2, "18:00:00", "早退", null), bean(2, "18:00:00", "早退", null)));
		// The last bean moves to another day to check that only today's early leave can be
		// changed.
		list.get(4).ShiJian = "2020-01-01";
		View missed = bind(adapter, 0);
		assertEquals(View.VISIBLE, missed.findViewById(R.id.tvworkStation_miss).getVisibility());
		// An unpunched row shows the miss marker and hides the late marker; the late row at
		// position 2 shows it.
		assertEquals(View.GONE, missed.findViewById(R.id.tvworkStation_after).getVisibility());
		assertEquals(View.VISIBLE, bind(adapter, 2).findViewById(R.id.tvworkStation_after).getVisibility());
		// The change button's tag follows the shift: 1 for the 12:00 early leave and 2 for the
		// 18:00 one.
		assertEquals(1, bind(adapter, 1).findViewById(R.id.changeStation).getTag());
		assertEquals(2, bind(adapter, 3).findViewById(R.id.changeStation).getTag());
		assertEquals(View.VISIBLE, bind(adapter, 3).findViewById(R.id.changeStation).getVisibility());
		// The same 18:00 early leave on another date hides the change button.
		assertEquals(View.GONE, bind(adapter, 4).findViewById(R.id.changeStation).getVisibility());
		// A row with no address shows the address-failure text.
		assertEquals("获取地址失败", text(missed, R.id.tvAcceptStation));
	}

	@Test
	public void theNetPositionIsTheFirstPunchingRow() {
		// The punching row is the first one in state 1, so position 2 here even though a missed
		// row comes before it.
		List<WorkBean> list = new ArrayList<WorkBean>(Arrays.asList(bean(2, null, null, null), bean(-1, null, null, null),
				bean(1, null, null, null), bean(1, null, null, null)));
		TraceListAdapter adapter = new TraceListAdapter(RuntimeEnvironment.getApplication(), list);
		assertEquals(2, adapter.getNetPosition());
		// Dropping both state-1 rows leaves no punching row; a null list also gives -1 rather than
		// failing.
		list.subList(2, 4).clear();
		assertEquals(-1, adapter.getNetPosition());
		adapter.setData(null);
		assertEquals(-1, adapter.getNetPosition());
	}

	@Test
	public void datesCountWholeDays() {
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), DateUtil.getCurrentDate());
		// The same day counts 0, and a span across a leap-year month end counts the leap day,
		// giving 2.
		assertEquals(0, DateUtil.daysBetween("2024-03-10", "2024-03-10"));
		assertEquals(2, DateUtil.daysBetween("2024-02-28", "2024-03-01"));
		// An end one day before the start gives -1, and so does a second argument that is not a
		// date.
		assertEquals(-1, DateUtil.daysBetween("2025-01-01", "2024-12-31"));
		assertEquals(-1, DateUtil.daysBetween("2025-01-01", "不是日期"));
	}

	@Test
	public void gcjBecomesWgs84InChinaOnly() {
		// WGS-84 39.908692,116.397477 lies at GCJ-02 39.910092,116.403719
		Gps wgs = PositionUtil.gcj_To_Gps84(39.910092, 116.403719);
		// A tolerance of 0.00003 degrees allows for the approximate inverse transform.
		assertEquals(39.908692, wgs.getWgLat(), 0.00003);
		assertEquals(116.397477, wgs.getWgLon(), 0.00003);
		// Outside China the coordinates come back exactly unchanged, hence the zero tolerance.
		Gps paris = PositionUtil.gcj_To_Gps84(48.8584, 2.2945);
		assertEquals(48.8584, paris.getWgLat(), 0);
		assertEquals(2.2945, paris.getWgLon(), 0);
	}
}
