/*
 * Asks the server for a unified order through the SOAP method FunWXUnifiedOrder, off the UI
 * thread. doInBackground needs three non-empty strings in order: unique number, attach and total.
 * It passes them to GetUrl as the text properties p_Wy, p_Attach and p_total. GetUrl sends a
 * .NET-style SOAP 1.1 request, logs the dumps, and returns the first property of the response body
 * or the body's whole text. Any exception, including a non-primitive response, is logged and
 * becomes a null result.
 */
package com.garsavan.gps.http;

import android.os.AsyncTask;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapClientWXUnifiedOrder extends AsyncTask<String, Void, String> {

	private final String NAMESPACE = "http://tempuri.org/";
	private  final String EndPoint_URL = "http://gps.service.example:8887/ServiceApi.asmx";
	private final String SOAP_ACTION = "http://tempuri.org/FunWXUnifiedOrder";
	private final String METHOD_NAME ="FunWXUnifiedOrder";
	/**
	 * Static, so it is shared by every task of this class and holds the last primitive response
	 * seen.
	 */
	private static String isOnline;

	@Override
	protected String doInBackground(String... p) {
		System.out.println("SoapClientWXUnifiedOrder start");
		// p: p_Wy, attach, total
		String res = null;
		// Checks stop at the first value that is null or empty; for example ("w1", "", "100")
		// stops at attach and the task returns null.
		if (p == null || p[0] == null || p[0].equals("")) {
			System.out.println("没有传入p_Wy");
		}else if (p == null || p[1] == null || p[1].equals("")) {
			System.out.println("没有传入attach");
		}else if (p == null || p[2] == null || p[2].equals("")) {
			System.out.println("没有传入total");
		} else {
			try {
				res = GetUrl(p);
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

	 public String GetUrl(String []p) throws Exception { 
	        System.out.println("GetUrl start");
	        // Create request 
	        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME); 

	        // Property which holds input parameters

	        PropertyInfo wyPI = new PropertyInfo(); 
	        // Set Name 
	        wyPI.setName("p_Wy");
	        // Set Value
	        wyPI.setValue(p[0]); 

	        // Set dataType 
	        wyPI.setType(String.class); 

	        PropertyInfo attachPI = new PropertyInfo(); 
	        // Set Name 
	        attachPI.setName("p_Attach");
	        // Set Value
	        attachPI.setValue(p[1]); 

	        // Set dataType 
	        attachPI.setType(String.class); 
	        
	        
	        // Total is sent as the given text; nothing here checks that it is numeric.
	        PropertyInfo totalPI = new PropertyInfo(); 
	        // Set Name 
	        totalPI.setName("p_total");
	        // Set Value
	        totalPI.setValue(p[2]); 

	        // Set dataType 
	        totalPI.setType(String.class); 
	        
	        
	        
	        // Add the property to request object 
	        request.addProperty(wyPI); 
	        request.addProperty(attachPI); 
	        request.addProperty(totalPI); 
	        // Create envelop 
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( 
	            SoapEnvelope.VER11); 
	        // Makes ksoap2 encode the request the way ASP.NET web services expect.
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
	        androidHttpTransport.call(SOAP_ACTION, envelope);
	        // The response read next must be a SoapPrimitive; any other type throws
	        // ClassCastException, which doInBackground catches, so the task returns null.
	        System.out.println("androidHttpTransport.call  end");
	        // Get the response 
	        final SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
	        // Assign it to isOnline static variable 
	        if (response != null) 
	        {
	          isOnline = response.toString();
	          System.out.println("isOnline "+isOnline);
	        }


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
