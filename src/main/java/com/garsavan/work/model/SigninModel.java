/*
 * Each request builds an insertion-ordered form that starts with p_Wy from MyApplication.wyh, then
 * passes it with an endpoint name to post, which prefixes ConfigWork.SERVER. Listeners receive the
 * full URL along with the raw body, so they tell replies apart by which endpoint the URL ends
 * with. A network failure shows a toast instead and reaches no listener.
 */
package com.garsavan.work.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxStatus;
import com.garsavan.gps.Gps;
import com.garsavan.gps.MyApplication;
import com.garsavan.work.config.ConfigWork;
import com.insthub.BeeFramework.model.BusinessStringResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 考勤接口: 每个请求在子线程 POST 表单 (带唯一号), 回答在主线程交给每个监听者.
 */
public class SigninModel {
	private Context mContext;
	/**
	 * Listeners in order of registration; each reply is delivered to every one of them on the main
	 * thread.
	 */
	private ArrayList<BusinessStringResponse> businessResponseArrayList = new ArrayList<BusinessStringResponse>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public SigninModel(Context context) {
		mContext = context;
	}

	public void addResponseListener(BusinessStringResponse listener) {
		// Duplicates by equals are skipped, so a listener added twice still gets one call per
		// reply.
		if (!businessResponseArrayList.contains(listener)) {
			businessResponseArrayList.add(listener);
		}
	}

	/** 个人信息 */
	public void getUser() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("p_Wy", MyApplication.wyh);
		post(ConfigWork.SIGNIN_USER, params);
	}

	/** 某天的打卡记录, date: yyyy-MM-dd */
	public void getSigninOntherDay(String date) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("p_Wy", MyApplication.wyh);
		params.put("date", date);
		post(ConfigWork.SIGNIN_GET, params);
	}

	/** 打卡 */
	public void signin(String type, Gps gps, String imei, String mac) {
		post(ConfigWork.SIGNIN_PUNCH, punchParams(type, gps, imei, mac));
	}

	/** 早退更新: position 1 上午下班 2 下午下班, message 备注 */
	public void updatesignin(String type, Gps gps, String imei, String mac,
			String position, String message) {
		// Adds position and message after the six punch fields, so the form ends
		// ...&mac=…&position=1&message=….
		Map<String, String> params = punchParams(type, gps, imei, mac);
		params.put("position", position);
		params.put("message", message);
		post(ConfigWork.SIGNIN_UP, params);
	}

	private Map<String, String> punchParams(String type, Gps gps, String imei, String mac) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("p_Wy", MyApplication.wyh);
		params.put("ClientType", type);
		// gps must not be null; a latitude of 30.1 is sent as "30.1".
		params.put("lat", "" + gps.getWgLat());
		params.put("lng", "" + gps.getWgLon());
		params.put("imei", imei);
		params.put("mac", mac);
		return params;
	}

	private void post(String api, final Map<String, String> params) {
		// Kept final so that the same string reaches the listeners and identifies the endpoint.
		final String url = ConfigWork.SERVER + api;
		System.out.println("SigninModel post " + url + " " + params);
		new Thread() {
			public void run() {
				final String body;
				try {
					body = httpPost(url, params);
				} catch (IOException e) {
					System.out.println("SigninModel IOException " + e);
					mHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				mHandler.post(new Runnable() {
					public void run() {
						for (BusinessStringResponse listener : businessResponseArrayList) {
							try {
								// A JSONException from one listener is printed, and the remaining
								// listeners still run.
								listener.OnMessageResponse(url, body, new AjaxStatus());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Joins the entries as key=value with &, encoding only the values in UTF-8 and sending null as
	 * empty. For example, {p_Wy=wy1001, message=a b} becomes p_Wy=wy1001&message=a+b. The whole
	 * reply is read into memory and decoded as UTF-8.
	 */
	private static String httpPost(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Each limit is 10 seconds; exceeding either one throws SocketTimeoutException, which is
		// an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// HttpURLConnection throws here for statuses 400 and above, so error pages never reach the
		// listeners.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
