/*
 * Exercises the payment popups, the WeChat order model and the Alipay result parser under
 * Robolectric. One ServiceStub run answers the SOAP calls for the whole class. Each test gets a
 * plain activity and a logged-in user number from login(), shows a popup with show() and taps
 * through it with pay(). Whether Alipay is present depends only on the alipays intent filter that
 * installAlipay() registers with the shadow package manager. Results are read back from the latest
 * toast and from the request lines in ServiceStub.log().
 */
package com.garsavan.gps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.garsavan.Screens;
import com.garsavan.ServiceStub;
import com.garsavan.gps.MyApplication;
import com.garsavan.gps.R;
import com.garsavan.gps.alipay.PayResult;
import com.garsavan.gps.model.WxPayModel;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J14–J16: the payment popups opened as their callers open them, against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayPopupTest {
	/** The toasts the popup's handler shows for a result from the Alipay SDK */
	private static final List<String> SDK_TOASTS = Arrays.asList("支付成功", "支付结果确认中", "支付取消", "网络异常", "订单支付失败", "支付失败");
	/**
	 * Rebuilt by login() before each test, so every popup is anchored to a fresh window.
	 */
	private Activity activity;

	/**
	 * A class rule starts the service once around the whole class, so the same running ServiceStub
	 * answers every test here.
	 */
	@ClassRule
	public static final TestRule service = ServiceStub.running();

	@Before
	public void login() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The user number the service knows; tests that want a refused order overwrite it with an
		// unknown one afterwards.
		MyApplication.wyh = ServiceStub.WYH;
	}

	private <T extends PopupWindow> T show(T popup) {
		// Anchors the popup at the bottom of the decor view, then idles the main looper so queued
		// show and layout work runs before any click; the same popup is returned for chaining.
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return popup;
	}

	/**
	 * Choice 0 skips the radio tap and confirms the popup's default selection, which the first
	 * test shows ends on the WeChat path.
	 */
	private static void pay(PopupWindow popup, int choice) {
		if (choice != 0) {
			popup.getContentView().findViewById(choice).performClick();
		}
		popup.getContentView().findViewById(R.id.pay_ok).performClick();
	}

	/** An app that opens alipays: links, as the Alipay app does */
	private void installAlipay() {
		// A launcher activity with a VIEW/DEFAULT filter for the alipays scheme, so an alipays:
		// intent resolves once this runs.
		ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.Launcher");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("alipays");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(alipay);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(alipay, filter);
	}

	/** With Alipay installed, pays through it: the attach reaches the service and the SDK's result its toast. */
	private void payWithAlipay(PopupWindow popup, String attach) throws Exception {
		installAlipay();
		pay(show(popup), R.id.rb_alipay);
		// The order and the SDK call finish asynchronously, so the checks wait until some toast
		// has appeared.
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The request carries the number set in login() and the attach given to the popup;
		// "order-7" in gives p_Attach=order-7.
		assertTrue(ServiceStub.log().contains("SOAP FunGetAliRequest {p_Wy=" + ServiceStub.WYH + ", p_Attach=" + attach + "}"));
		// Any of the SDK result toasts passes, because the status the SDK returns here is not
		// fixed; the toast text doubles as the failure message.
		assertTrue(ShadowToast.getTextOfLatestToast(), SDK_TOASTS.contains(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutThePaymentAppsPayTellsWhichIsMissing() {
		PayPopupWindow popup = show(new PayPopupWindow(activity, "vip"));
		// No alipays handler exists yet, so Alipay is reported missing and the popup closes.
		pay(popup, R.id.rb_alipay);
		assertEquals("支付宝没有安装", ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isShowing());
		pay(show(new PayPopupWindow(activity, "vip")), R.id.rb_wxpay);
		assertEquals("微信没有安装", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion cannot pass on the WeChat toast still left from the
		// previous step.
		ShadowToast.reset();
		pay(show(new PayPopupWindow(activity, "vip")), 0);
		assertEquals("微信没有安装", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipayTakesTheServicesOrderToTheSdk() throws Exception {
		payWithAlipay(new PayPopupWindow(activity, "order-7"), "order-7");

		// Cleared so the wait below cannot end on the first order's toast.
		ShadowToast.reset();
		MyApplication.wyh = "wy9999";
		// The unknown number makes the service refuse the order, and the server-error toast shows
		// in place of an SDK result.
		pay(show(new PayPopupWindow(activity, "order-8")), R.id.rb_alipay);
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBalancePopupTakesTheBalanceCalls() throws Exception {
		// The balance popup sends the same FunGetAliRequest call, carrying its own attach.
		payWithAlipay(new PayBalancePopupWindow(activity, "balance-3"), "balance-3");
		pay(show(new PayBalancePopupWindow(activity, "balance-3")), R.id.rb_wxpay);
		assertEquals("微信没有安装", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theHandlerToastsEachResultStatus() {
		String[][] statuses = { { "9000", "支付成功" }, { "8000", "支付结果确认中" }, { "6001", "支付取消" }, { "6002", "网络异常" },
				{ "4000", "订单支付失败" }, { "5000", "支付失败" } };
		PayPopupWindow popup = new PayPopupWindow(activity, "vip");
		// The handler is driven directly, without showing the popup or calling the SDK.
		Handler handler = popup.staticHandler;
		for (String[] s : statuses) {
			// what 1 carries an SDK-style result string in the
			// resultStatus={..};memo={..};result={..} form that PayResult parses.
			handler.sendMessage(Message.obtain(handler, 1, "resultStatus={" + s[0] + "};memo={};result={}"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(s[0], s[1], ShadowToast.getTextOfLatestToast());
		}
		// what -1 carries no text and gives the server-error toast.
		handler.sendMessage(Message.obtain(handler, -1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wechatPayBuildsThePayReqFromTheUnifiedOrder() throws Exception {
		final List<Object> sent = new ArrayList<Object>();
		// A dynamic proxy implements IWXAPI: sendReq adds its argument to sent, and every other
		// call returns null.
		IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] { IWXAPI.class },
				(proxy, method, args) -> method.getName().equals("sendReq") ? sent.add(args[0]) : null);
		// An empty total is sent as an empty p_total, as the log line below shows.
		new WxPayModel(activity, api).UnifiedOrder(ServiceStub.WYH, "vip", "");
		Screens.waitFor(() -> !sent.isEmpty());
		PayReq req = (PayReq) sent.get(0);
		assertTrue(ServiceStub.log().contains("SOAP FunWXUnifiedOrder {p_Wy=" + ServiceStub.WYH + ", p_Attach=vip, p_total=}"));
		assertEquals("Sign=WXPay", req.packageValue);
		assertTrue(req.prepayId.startsWith("wx"));
		for (String value : new String[] { req.appId, req.partnerId, req.nonceStr, req.timeStamp, req.sign }) {
			assertFalse(value.isEmpty());
		}

		// The balance order for an unknown user ends in the server-error toast and sends nothing,
		// so sent still holds only the first request.
		new WxPayModel(activity, api).UnifiedOrderBalance("wy9999", "vip", "");
		Screens.waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, sent.size());
	}

	@Test
	public void aTapAboveThePanelClosesThePopupAndOneOnItDoesNot() {
		PayPopupWindow popup = show(new PayPopupWindow(activity, "vip"));
		View content = popup.getContentView();
		// The panel's top inside the content view marks the edge between the area above it and the
		// panel itself.
		int top = content.findViewById(R.id.pop_layout).getTop();
		assertTrue(top > 0);
		long now = SystemClock.uptimeMillis();
		// An up event 5 px below the edge lands on the panel and keeps the popup open; 5 px above
		// the edge dismisses it.
		content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, top + 5, 0));
		assertTrue(popup.isShowing());
		content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, top - 5, 0));
		assertFalse(popup.isShowing());
	}

	@Test
	public void alipayIsFoundByItsSchemeAndAPackageRunsByItsMainActivity() {
		// The check resolves an alipays: intent, so it only turns true after installAlipay()
		// registers the filter.
		assertFalse(PayPopupWindow.checkAliPayInstalled(activity));
		installAlipay();
		assertTrue(PayPopupWindow.checkAliPayInstalled(activity));

		// A package whose activity handles ACTION_MAIN, which runPackage launches.
		ComponentName main = new ComponentName("com.example.tool", "com.example.tool.Main");
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.tool";
		shadowOf(activity.getPackageManager()).installPackage(info);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN));
		PayPopupWindow popup = new PayPopupWindow(activity, "vip");
		// An unknown package returns false and starts no activity.
		assertFalse(popup.runPackage(activity, "com.example.none"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		popup.runPackage(activity, "com.example.tool");
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void aPayResultReadsItsStatusAndResult() {
		PayResult paid = new PayResult("resultStatus={9000};memo={处理成功};result={out_trade_no=7;sign={x}}");
		assertEquals("9000", paid.getResultStatus());
		// The result keeps its inner braces: everything between result={ and the last closing
		// brace.
		assertEquals("out_trade_no=7;sign={x}", paid.getResult());
		// Both an empty string and a string without resultStatus give a null status.
		assertNull(new PayResult("").getResultStatus());
		assertNull(new PayResult("memo={no status}").getResultStatus());
	}
}
