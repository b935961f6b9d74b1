/*
 * Runs the app's three SOAP clients as AsyncTasks against a fresh stub service for each test,
 * waiting up to 20 seconds per call. Each test checks both the answers and what the service
 * logged. The last test crashes a thread to show that the installed default handler releases the
 * login and kills the process.
 */
package com.garsavan.gps.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garsavan.ServiceStub;
import com.garsavan.gps.MyApplication;
import com.garsavan.gps.exception.DefaultExceptionHandler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** J12, J13: the SOAP calls and the crash handler against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SoapTest {
	private static final String WYH = ServiceStub.WYH;

	/**
	 * start stops any running process first. Restarting per test keeps server-side state, such as
	 * a released login, from carrying into the next test.
	 */
	@Before
	public void startService() throws Exception {
		ServiceStub.start();
	}

	@After
	public void stopService() throws Exception {
		ServiceStub.stop();
	}

	@Test
	public void freeMemoryReleasesTheLogin() throws Exception {
		// The release answers "1"; afterwards the service reports Status 0 for the same login.
		assertEquals("1", new KSoapClientAsyncTask().execute(WYH).get(20, TimeUnit.SECONDS));
		assertEquals("callback({\"Status\":0})", ServiceStub.post("GetUser.ashx", "p_Wy=" + WYH));
	}

	@Test
	public void createOrderGivesANewOrderNumberEachTime() throws Exception {
		String first = new SoapClientCreateOrder().execute(WYH, "sb", "30", "1").get(20, TimeUnit.SECONDS);
		String second = new SoapClientCreateOrder().execute(WYH, "sb", "30", "1").get(20, TimeUnit.SECONDS);
		// An order number is 18 digits and differs between two identical requests.
		assertTrue(first, first.matches("\\d{18}"));
		assertNotEquals(first, second);
		// The service log lists the parameters in the order they were sent.
		assertTrue(ServiceStub.log().contains("SOAP FunCreateOrder {p_Wy=" + WYH + ", p_SbStr=sb, p_Timer=30, p_Type=1}"));
		// ShadowLog holds the app's android.util.Log output, and the order must not be written
		// there.
		assertFalse("no order dump in the log", ShadowLog.getLogs().toString().contains("FunCreateOrder"));
	}

	@Test
	public void wxUnifiedOrderGivesSignedPayParameters() throws Exception {
		JSONObject pay = JSON.parseObject(new SoapClientWXUnifiedOrder().execute(WYH, "vip", "100").get(20, TimeUnit.SECONDS));
		// The seven keys that WxPayModel copies into PayReq must all be present and non-empty.
		for (String key : new String[] { "appid", "partnerid", "prepayid", "package", "noncestr", "timestamp", "sign" }) {
			assertFalse(key, pay.getString(key).isEmpty());
		}
		assertTrue(ServiceStub.log().contains("SOAP FunWXUnifiedOrder {p_Wy=" + WYH + ", p_Attach=vip, p_total=100}"));
		assertFalse("no order dump in the log", ShadowLog.getLogs().toString().contains("FunWXUnifiedOrder"));
	}

	@Test
	public void eachRefusesAMissingParameterAndAnUnknownLoginGetsNothing() throws Exception {
		// An empty or null login is refused in the client: the result is null and, as checked at
		// the end, no SOAP call reaches the service.
		assertNull(new KSoapClientAsyncTask().execute("").get(20, TimeUnit.SECONDS));
		assertNull(new KSoapClientAsyncTask().execute((String) null).get(20, TimeUnit.SECONDS));
		// Each order parameter is blanked or nulled in turn.
		String[][] orders = { { "", "sb", "30", "1" }, { WYH, null, "30", "1" }, { WYH, "sb", null, "1" }, { WYH, "sb", "30", null } };
		for (String[] p : orders) {
			assertNull(new SoapClientCreateOrder().execute(p).get(20, TimeUnit.SECONDS));
		}
		String[][] wx = { { null, "vip", "100" }, { WYH, "", "100" }, { WYH, "vip", "" } };
		for (String[] p : wx) {
			assertNull(new SoapClientWXUnifiedOrder().execute(p).get(20, TimeUnit.SECONDS));
		}
		assertFalse(ServiceStub.log().contains("SOAP"));

		// An unknown login does reach the service: the release answers "0" and the order calls
		// answer "", not null.
		assertEquals("0", new KSoapClientAsyncTask().execute("wy9999").get(20, TimeUnit.SECONDS));
		assertEquals("", new SoapClientCreateOrder().execute("wy9999", "sb", "30", "1").get(20, TimeUnit.SECONDS));
		assertEquals("", new SoapClientWXUnifiedOrder().execute("wy9999", "vip", "100").get(20, TimeUnit.SECONDS));
	}

	@Test
	public void anUncaughtExceptionReleasesTheLoginAndEndsTheProcess() throws Exception {
		// Installed by MyApplication.onCreate when Robolectric creates the application.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DefaultExceptionHandler);
		MyApplication.wyh = WYH;
		Thread crashing = new Thread() {
			public void run() {
				throw new IllegalStateException("boom");
			}
		};
		// join returns only after the handler has run on the crashing thread, so the kill and the
		// log can be checked right after.
		crashing.start();
		crashing.join();
		// The release is answered before the process is killed.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(ServiceStub.log().contains("<FunFreeMemoryResult>1</FunFreeMemoryResult>"));
		// The log holds both the request and, as checked on the line above, its answer 1.
		assertTrue(ServiceStub.log().contains("SOAP FunFreeMemory {p_Wy=" + WYH + "}"));
	}
}
