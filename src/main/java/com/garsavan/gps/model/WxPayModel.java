/*
 * Starts a WeChat payment on a new thread. The server's unified-order call returns JSON, seven of
 * its keys are copied into a PayReq, and the request goes to the IWXAPI given at construction. An
 * exception or an empty answer shows a toast on the main thread instead and sends nothing.
 */
package com.garsavan.gps.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garsavan.gps.http.SoapClientWXUnifiedOrder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/** 微信支付: 服务器统一下单得到支付参数, 组成 PayReq 交给微信 */
public class WxPayModel {
	private Context mContext;
	private IWXAPI api;
	/**
	 * Bound to the main looper so the toast can be shown from the worker thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public WxPayModel(Context context, IWXAPI api) {
		mContext = context;
		this.api = api;
	}

	public void UnifiedOrder(final String wyh, final String attach, final String total) {
		new Thread() {
			public void run() {
				String json = null;
				try {
					json = new SoapClientWXUnifiedOrder().GetUrl(new String[] { wyh, attach, total });
				} catch (Exception e) {
					System.out.println("UnifiedOrder Exception " + e);
				}
				System.out.println("UnifiedOrder " + json);
				if (json == null || json.equals("")) {
					mHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(mContext, "服务器异常", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				// A key missing from the JSON leaves the matching PayReq field null, and the
				// request is still sent.
				JSONObject o = JSON.parseObject(json);
				PayReq req = new PayReq();
				req.appId = o.getString("appid");
				req.partnerId = o.getString("partnerid");
				req.prepayId = o.getString("prepayid");
				req.packageValue = o.getString("package");
				req.nonceStr = o.getString("noncestr");
				req.timeStamp = o.getString("timestamp");
				req.sign = o.getString("sign");
				System.out.println("sendReq " + api.sendReq(req));
			}
		}.start();
	}

	/**
	 * Identical to UnifiedOrder.
	 */
	public void UnifiedOrderBalance(String wyh, String attach, String total) {
		UnifiedOrder(wyh, attach, total);
	}
}
