/*
 * Robolectric checks that the punch screen opens with its title and today's date. It also checks
 * that every layout the code inflates contains each view id the code looks up. The stub service
 * runs once for the whole class, so the screen's startup requests get answers.
 */
package com.garsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsavan.gps.R;
import com.garsavan.work.activity.TimeTraceActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {

	/**
	 * Starts the service before the first test and stops it after the last, so both tests share
	 * one process.
	 */
	@ClassRule
	public static final TestRule service = ServiceStub.running();

	@Test
	public void launcherOpensWithTitleAndToday() {
		// Logs in as the stub's user with the usual permissions and runs the activity through
		// create, start and resume.
		TimeTraceActivity activity = Screens.open(ServiceStub.WYH);
		assertEquals("打卡签到", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		// The expected date uses dots (yyyy.MM.dd) in the JVM's default time zone.
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()),
				((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
	}

	@Test
	public void everyLayoutInflatesWithTheViewsTheCodeLooksUp() {
		Activity activity = Screens.open(ServiceStub.WYH);
		// Each row lists a layout first and then the ids that must be found in it; for example,
		// dialog_edit must hold beizu_edit, beizu_close, beizu_ok and beizu_cancel.
		int[][] layouts = {
				{ R.layout.activity_time_trace, R.id.left_button, R.id.right_button, R.id.title_text, R.id.head_icon,
						R.id.tv_user_name, R.id.tv_user_com, R.id.ll_time, R.id.tv_time, R.id.ll_nopager, R.id.rvTrace },
				{ R.layout.item_punched, R.id.tvAcceptTime, R.id.tvAcceptTime_ordertime, R.id.tvAcceptStation,
						R.id.tvTopLine, R.id.tvBottomLine, R.id.tvDot, R.id.changeStation, R.id.tvworkStation_nor,
						R.id.tvworkStation_before, R.id.tvworkStation_after, R.id.tvworkStation_miss,
						R.id.tvworkStation_ClientType, R.id.tvworkStation_ClientType_mobile, R.id.tvworkStation_ClientType_wifi },
				{ R.layout.item_punching_in, R.id.tvAcceptTime_ordertime, R.id.tvAcceptStation, R.id.tvWifiName,
						R.id.tvTopLine, R.id.tvBottomLine, R.id.tvDot, R.id.tvNowTime, R.id.iv_punch, R.id.ivwork },
				{ R.layout.item_punchno, R.id.tvAcceptTime_ordertime, R.id.tvAcceptStation, R.id.tvTopLine,
						R.id.tvBottomLine, R.id.tvDot },
				{ R.layout.item_punchmiss, R.id.tvAcceptTime_ordertime, R.id.tvTopLine, R.id.tvBottomLine, R.id.tvDot,
						R.id.changeStation_patch, R.id.tvworkStation_miss },
				{ R.layout.dialog_edit, R.id.beizu_edit, R.id.beizu_close, R.id.beizu_ok, R.id.beizu_cancel },
				{ R.layout.dialog_pay_pop, R.id.pop_layout, R.id.rg_pay, R.id.rb_alipay, R.id.rb_wxpay, R.id.pay_ok },
				{ R.layout.activity_look, R.id.user_phone_imei, R.id.user_phone_mac, R.id.user_phone_macadd, R.id.left_button } };
		for (int[] layout : layouts) {
			// Inflated without a parent, because only the view tree matters here, not layout
			// parameters.
			View root = LayoutInflater.from(activity).inflate(layout[0], null);
			for (int i = 1; i < layout.length; i++) {
				// The failure message is the id's entry name, so a missing view is reported as,
				// for example, tvDot.
				assertNotNull(activity.getResources().getResourceEntryName(layout[i]), root.findViewById(layout[i]));
			}
		}
		// R.java's fixed ids name the app's own resources
		assertEquals("com.garsavan.gps:layout/item_punched", activity.getResources().getResourceName(R.layout.item_punched));
		// Together with the line above, this makes one check per resource type (layout, id,
		// drawable, color, style) that the package prefix is com.garsavan.gps.
		assertEquals("com.garsavan.gps:id/tvworkStation_miss", activity.getResources().getResourceName(R.id.tvworkStation_miss));
		assertEquals("com.garsavan.gps:drawable/work_wifi", activity.getResources().getResourceName(R.drawable.work_wifi));
		assertEquals("com.garsavan.gps:color/work_text_qing", activity.getResources().getResourceName(R.color.work_text_qing));
		assertEquals("com.garsavan.gps:style/take_photo_anim", activity.getResources().getResourceName(R.style.take_photo_anim));
	}
}
