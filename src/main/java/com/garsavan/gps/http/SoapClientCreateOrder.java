/*
 * Creates an order on the server through the SOAP method FunCreateOrder. doInBackground needs four
 * strings in order: unique number, p_SbStr, timer and type. The last two must parse as integers.
 * GetUrl builds a .NET-style SOAP 1.1 request from them, sends it with a null SOAP action, and
 * returns the first property of the response body or its whole text. I/O and XML parse errors
 * during the call are printed and skipped, so the body is still read afterwards. Other exceptions
 * become a null result.
 */
package com.garsavan.gps.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapClientCreateOrder extends AsyncTask<String, Void, String> {

	private final String NAMESPACE = "http://tempuri.org/";
	private  final String EndPoint_URL = "http://gps.service.example:8887/ServiceApi.asmx";
	private final String SOAP_ACTION = "http://tempuri.org/FunCreateOrder";
	private final String METHOD_NAME ="FunCreateOrder";
	private static String isOnline;

	@Override
	protected String doInBackground(String... param) {
		System.out.println("SoapClientCreateOrder start");
		// param: p_Wy, p_SbStr, p_Timer, p_Type
		String res = null;
		// Checks run in order and stop at the first missing value; only p_Wy is also rejected when
		// empty, the other three only when null.
		if (param == null || param[0] == null || param[0].equals("")) {
			System.out.println("没有传入参数p_Wy ");
		} else if (param == null || param[1] == null){
			System.out.println("没有传入参数p_SbStr ");
		}else if (param == null || param[2] == null){
			System.out.println("没有传入参数p_Timer ");
		}else if (param == null || param[3] == null){
			System.out.println("没有传入参数p_Type ");
		}else {
			try {
				res = GetUrl(param);
			} catch (Exception e) {
				Log.e("SoapClientCreateOrder Exception ", "" + e.getMessage());
			}
		}
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		System.out.println("onPostExecute start");
		if (result != null) {
			System.out.println("成功");
		} else {
			System.out.println("失败");
		}
	}

	
	 public String GetUrl(String ...p) throws Exception { 
	        System.out.println("GetUrl start "+p[0]+"  "+p[1]+" "+p[2]+" "+p[3]);
	        // Create request 
	        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME); 

	        // Property which holds input parameters

	        PropertyInfo wyPI = new PropertyInfo(); 
	        wyPI.setName("p_Wy");
	        wyPI.setValue(p[0]); 
	        // Set dataType 
	        wyPI.setType(String.class); 
	        
	        PropertyInfo sbStrPI = new PropertyInfo(); 
	        sbStrPI.setName("p_SbStr");
	        sbStrPI.setValue(p[1]); 
	        // Set dataType 
	        sbStrPI.setType(String.class); 

	        PropertyInfo timerPI = new PropertyInfo(); 
	        timerPI.setName("p_Timer");
	        // Integer.valueOf throws NumberFormatException on text such as "" or "5s", which
	        // doInBackground catches, so the task returns null; "30" becomes the integer 30.
	        timerPI.setValue(Integer.valueOf(p[2])); 
	        System.out.println("IInteger.valueOf(p[2]) "+Integer.valueOf(p[2]));
	        // Set dataType 
	        timerPI.setType(Integer.class); 

	        PropertyInfo typePI = new PropertyInfo(); 
	        typePI.setName("p_Type");
	        typePI.setValue(Integer.valueOf(p[3])); 
	        System.out.println("IInteger.valueOf(p[3]) "+Integer.valueOf(p[3]));
	        // Set dataType 
	        typePI.setType(Integer.class); 
	        // Add the property to request object 
	        request.addProperty(wyPI); 
	        // Properties go into the request in the order they are added: p_Wy first, then
	        // p_SbStr, p_Timer and p_Type.
	        request.addProperty(sbStrPI); 
	        request.addProperty(timerPI); 
	        request.addProperty(typePI); 
	        // Create envelop 
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( 
	            SoapEnvelope.VER11); 
	        envelope.dotNet = true; 
	        // Set output SOAP object 
	        envelope.setOutputSoapObject(request); 
	        // Create HTTP call object 

	        HttpTransportSE androidHttpTransport = new HttpTransportSE(EndPoint_URL); 
	        // With debug off, ksoap2 does not keep requestDump and responseDump, so the dumps
	        // logged below are null.
	        androidHttpTransport.debug = false;
	        System.out.println("androidHttpTransport.call  start");
	        // Invoke web service
	        try {
				androidHttpTransport.call(null, envelope);
				// getResult is read only for printing; the value GetUrl returns comes from bodyIn
				// below.
				if(envelope.getResult()!=null){
					Object ret = envelope.getResult(); 
					String retString = String.valueOf(ret);
					  System.out.println("isOnline "+retString);
				}
			} catch (IOException e) {
				// Swallowing these lets the code below still run; if no body was parsed, bodyIn
				// stays null and GetUrl returns null.
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
	        System.out.println("androidHttpTransport.call  end");


	        String requestDump = androidHttpTransport.requestDump;
	        String responseDump = androidHttpTransport.responseDump;

	        Log.i("requestDump", "Request: " + requestDump);
	        Log.i("responseDump", "Response: " + responseDump);

	        // Get the response 
	        final SoapObject res = (SoapObject) envelope.bodyIn;
	        String result=null;
			if (res != null) {
				System.out.println("res object "+res.toString());
				result=res.toString();
				// The result is the first property's text when the body has any, otherwise the
				// whole body's toString. Example: a body with one property "1" yields "1".
				if (res.getPropertyCount() > 0) {
					result = res.getProperty(0).toString();
				} 
				System.out.println(result);
			} else {
		          System.out.println("访问失败");
		        }
			return result;
			
	    }
	/**
	 * Non-static inner class, so each instance needs an enclosing task; every constructor just
	 * forwards to Exception.
	 */
	class HttpEception extends Exception {
		private static final long serialVersionUID = 6976423418078540201L;

		public HttpEception() {
			super();
		}

		public HttpEception(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public HttpEception(String detailMessage) {
			super(detailMessage);
		}

		public HttpEception(Throwable throwable) {
			super(throwable);
		}

	}

}
