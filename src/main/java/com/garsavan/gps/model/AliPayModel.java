/*
 * Runs an Alipay payment in two blocking steps on a new thread. A SOAP call sends the login number
 * and the attach value and gets back an order string, which PayTask then pays. The caller's
 * Handler receives one message per call: what -1 when no order string came back, otherwise what 1
 * with the SDK's result string in obj.
 */
package com.garsavan.gps.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.garsavan.gps.MyApplication;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/** 支付宝支付: 向服务器取签名后的订单串, 交给支付宝 SDK 支付 */
public class AliPayModel {
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_PAY_FAIL = -1;
	private final String NAMESPACE = "http://tempuri.org/";
	private final String EndPoint_URL = "http://gps.service.example:8887/ServiceApi.asmx";
	private final String SOAP_ACTION = "http://tempuri.org/FunGetAliRequest";
	private final String METHOD_NAME = "FunGetAliRequest";
	private Context mContext;

	public AliPayModel(Context context) {
		mContext = context;
	}

	public void aliGetAliRequest(final String attach, final Handler handler) {
		new Thread() {
			public void run() {
				String orderInfo = null;
				try {
					orderInfo = GetUrl(MyApplication.wyh, attach);
				} catch (Exception e) {
					System.out.println("aliGetAliRequest Exception " + e);
				}
				System.out.println("aliGetAliRequest orderInfo " + orderInfo);
				Message msg = new Message();
				// A failed or empty SOAP answer is reported without calling the SDK.
				if (orderInfo == null || orderInfo.equals("")) {
					msg.what = SDK_PAY_FAIL;
				} else {
					// The context must be an Activity for PayTask; the cast happens only once an
					// order string has arrived.
					PayTask alipay = new PayTask((Activity) mContext);
					msg.what = SDK_PAY_FLAG;
					msg.obj = alipay.pay(orderInfo, true);
					System.out.println("aliGetAliRequest pay " + msg.obj);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Same request and reporting as aliGetAliRequest.
	 */
	public void aliGetAliRequestBalance(String attach, Handler handler) {
		aliGetAliRequest(attach, handler);
	}

	/**
	 * Returns the first property of the response body as a string, or null when the body has no
	 * properties. Network and SOAP errors propagate to the caller, which treats them as no order.
	 */
	private String GetUrl(String p_Wy, String p_Attach) throws Exception {
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		PropertyInfo wyPI = new PropertyInfo();
		wyPI.setName("p_Wy");
		wyPI.setValue(p_Wy);
		wyPI.setType(String.class);
		request.addProperty(wyPI);
		PropertyInfo attachPI = new PropertyInfo();
		attachPI.setName("p_Attach");
		attachPI.setValue(p_Attach);
		attachPI.setType(String.class);
		request.addProperty(attachPI);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Encodes the envelope the way .NET asmx services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		new HttpTransportSE(EndPoint_URL).call(SOAP_ACTION, envelope);
		SoapObject res = (SoapObject) envelope.bodyIn;
		if (res == null || res.getPropertyCount() == 0) {
			return null;
		}
		return res.getProperty(0).toString();
	}
}
