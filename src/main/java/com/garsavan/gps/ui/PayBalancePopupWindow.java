/*
 * Shows a full-screen payment sheet where the user picks Alipay or WeChat Pay and confirms. The
 * constructor inflates dialog_pay_pop, wires the confirm button and a touch-to-dismiss listener,
 * then calls initData to create the WeChat API object that pay needs later. On confirm the popup
 * closes, and pay checks that the chosen app can be reached before passing the attach string to
 * AliPayModel.aliGetAliRequestBalance or WxPayModel.UnifiedOrderBalance. Alipay outcomes come back
 * as messages to the static PayHandler, which turns result codes into toasts.
 */
package com.garsavan.gps.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavan.gps.MyApplication;
import com.garsavan.gps.R;
import com.garsavan.gps.alipay.PayResult;
import com.garsavan.gps.model.AliPayModel;
import com.garsavan.gps.model.WxPayModel;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.List;

public class PayBalancePopupWindow extends PopupWindow {

	/**
	 * Message codes that PayHandler understands: SDK_PAY_FLAG carries a result string in obj, and
	 * SDK_PAY_FAIL has no payload and shows a server-error toast.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_PAY_FAIL = -1;
	private Activity mContext;
	private View view;
	RadioGroup rg_pay;
	RadioButton rb_alipay;
	RadioButton rb_wxpay;
	private IWXAPI api;
	/**
	 * Handed to AliPayModel; it refers to the context only weakly, so a pending result cannot keep
	 * the Activity alive.
	 */
	PayHandler staticHandler;
	/**
	 * Payload passed unchanged to both payment models; this class never reads or checks it.
	 */
	String attach;
	public PayBalancePopupWindow(Context context,String attach) {
		super();
		staticHandler = new PayHandler(context);
		this.attach=attach;

		// The context must be an Activity, or this cast throws ClassCastException; pay relies on
		// it for runOnUiThread.
		mContext=(Activity) context;
		view = LayoutInflater.from(mContext).inflate(R.layout.dialog_pay_pop, null);
		
		rg_pay = (RadioGroup) view.findViewById(R.id.rg_pay);		
		rb_alipay =(RadioButton) view.findViewById(R.id.rb_alipay);
		rb_wxpay = (RadioButton) view.findViewById(R.id.rb_wxpay);
		pay_ok = (TextView) view.findViewById(R.id.pay_ok);
		pay_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before pay runs, so any toast from pay appears over the
				// underlying Activity.
				dismiss();
				pay(v);
			}
		});
		
		setOutsideTouchable(true);  
		view.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {  
			
		// Tapping the dimmed area closes the popup: on ACTION_UP, a touch y smaller than the top
		// of pop_layout counts as outside the panel. Returning true consumes every touch that
		// reaches the root view, whether or not it dismisses.
		int height = view.findViewById(R.id.pop_layout).getTop();
		int y=(int) event.getY();
		if(event.getAction()==MotionEvent.ACTION_UP)
			{  
			if(y<height)
				dismiss();}  
			return true;  
			}  
		});
		this.setContentView(view);
		// Full-screen size plus focusability lets the root view, and so the listener above,
		// receive taps outside the panel, and lets the window take key events.
		this.setHeight(RelativeLayout.LayoutParams.FILL_PARENT);
		this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.take_photo_anim);
		
		 // Must finish before any pay call, because isWXAppInstalledAndSupported and WxPayModel
		 // both use api.
		 initData();
	}
	private TextView pay_ok;
	
	/**
	 * Any checked id other than rb_alipay takes the WeChat branch, including -1 when no radio
	 * button is checked.
	 */
	protected void pay(View v) {
		// The button stays disabled only while this method runs. onClick runs on the UI thread, so
		// runOnUiThread executes each runnable at once, and the re-enable comes after the model
		// call returns.
		v.setEnabled(false);
		System.out.println("topay "+rg_pay.getCheckedRadioButtonId()+" "+R.id.rb_alipay);
		if(rg_pay.getCheckedRadioButtonId()==R.id.rb_alipay){
			// If no activity handles the Alipay URL scheme, only a "not installed" toast is shown
			// and no order is started.
			if(PayBalancePopupWindow.checkAliPayInstalled(mContext)){
				mContext.runOnUiThread(new Runnable() {public void run() {
					new AliPayModel(mContext).aliGetAliRequestBalance(attach,staticHandler);
				}});
			}else{
				Toast.makeText(mContext, "支付宝没有安装", Toast.LENGTH_SHORT).show();
			}
		}else{
			if(isWXAppInstalledAndSupported()){
				mContext.runOnUiThread(new Runnable() {public void run() {
						new WxPayModel(mContext,api).UnifiedOrderBalance(MyApplication.wyh,attach,"");
					}});
			}else{
				Toast.makeText(mContext, "微信没有安装", Toast.LENGTH_SHORT).show();
			}
		}
		
		v.setEnabled(true);
	}

	private Handler mHandler=new Handler(){public void handleMessage(android.os.Message msg) {
	    switch (msg.what) {
	    case SDK_PAY_FLAG: {
	        PayResult payResult = new PayResult((String) msg.obj);
	        payResult.getResult();
	        String resultStatus=payResult.getResultStatus();
	        if (TextUtils.equals(resultStatus, "9000")) {
	        	Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
	        } else if (TextUtils.equals(resultStatus, "8000")) {
	        	Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
	        } else {
	        	Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
	        }
	        break;
	    }
	    default:
	        break;
    }
	};};

	/**
	 * Creates the WeChat API object and registers the app id with it. The printed install and
	 * support values are diagnostics and do not change the flow.
	 */
	private void initData() {
		System.out.println("---------------将该app注册到微信--------------");
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
		System.out.println("0  isWXAppInstalled "+api.isWXAppInstalled());
		System.out.println("0  isWXAppSupportAPI "+api.getWXAppSupportAPI());
		
		boolean re=api.registerApp("YOUR_WECHAT_APP_ID");
		System.out.println(re+" 1  isWXAppInstalled "+api.isWXAppInstalled());
		System.out.println("1  isWXAppSupportAPI "+api.getWXAppSupportAPI());
		System.out.println("2  isWXAppInstalled "+api.isWXAppInstalled());
		System.out.println("2  isWXAppSupportAPI "+api.getWXAppSupportAPI());
	}
	

	/**
	 * Returns a Chinese label meaning installed or not installed. getPackageInfo throws
	 * NameNotFoundException for an unknown package; the catch swallows it, so the initial "not
	 * installed" label is returned.
	 */
	private String CheckInstall(String packageName) {
			String strCheckResult = "未安装";
	    PackageManager manager = null;
		try {
			manager = mContext.getPackageManager();
		     PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
		     if (packageInfo == null) {
		    	 strCheckResult = "未安装";
		     } else {
		    	 strCheckResult = "已经安装";
		     }
		} catch (Exception e) {
		}
		return strCheckResult;
	}
	/**
	 * Launches the first ACTION_MAIN activity the package declares. An unknown package name only
	 * prints a stack trace. The result is false on every path, whether or not an activity was
	 * started.
	 */
	public boolean runPackage(Context context, String pkgName) {
	    PackageInfo pi;
	    
		try {
			pi = mContext.getPackageManager().getPackageInfo(pkgName, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		    resolveIntent.setPackage(pi.packageName);
	        List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(resolveIntent, 0);

		    // Only the first match is launched; if the list is empty, nothing starts.
		    ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		    if (ri != null ) {
		        String packageName = ri.activityInfo.packageName;
		        String className = ri.activityInfo.name;

		        Intent intent = new Intent(Intent.ACTION_MAIN);
		        ComponentName cn = new ComponentName(packageName, className);

		        intent.setComponent(cn);
		        mContext.startActivity(intent);
		    }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    

	    return false;
	}
	/**
	 * Static so it can be called without a popup instance. A non-null ComponentName means some
	 * installed activity handles the alipays scheme, and that is taken as proof that the app is
	 * present.
	 */
	public static boolean checkAliPayInstalled(Context context) {

	    Uri uri = Uri.parse("alipays://platformapi/startApp");
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    ComponentName componentName = intent.resolveActivity(context.getPackageManager());
	    return componentName != null;
	}
	/**
	 * WeChat counts as usable only when its reported support level is at least
	 * PAY_SUPPORTED_SDK_INT. An installed but older WeChat also gets the "not installed" toast.
	 */
	private boolean isWXAppInstalledAndSupported() {
		return api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
	}
	/**
	 * Static so it holds no hidden reference to the popup. Because the context is weak, every
	 * toast first checks that the context has not been collected.
	 */
	private static class PayHandler extends Handler {
		  WeakReference<Context> activityContext;
		  public PayHandler(Context context) {
		   activityContext = new WeakReference<Context>(context);
		  }

		  @Override
		  public void handleMessage(Message msg) {
		   super.handleMessage(msg);
		   Context aContext = activityContext.get();
		   switch (msg.what) {
		    case SDK_PAY_FLAG: {
		       // msg.obj must be a String or this cast throws. Codes are matched exactly: 9000
		       // success, 8000 result pending, 6001 cancelled, 6002 network error, 4000 order
		       // failed. Any other code, including null, gets the generic failure toast.
		       PayResult payResult = new PayResult((String) msg.obj);
		       payResult.getResult();
		      System.out.println("静态handler payResult.getResultStatus() "+payResult.getResultStatus());
		       String resultStatus=payResult.getResultStatus();
		       if (TextUtils.equals(resultStatus, "9000")) {
		    	   if(aContext!=null)
		    		   Toast.makeText(aContext, "支付成功", Toast.LENGTH_SHORT).show();
		        } else if (TextUtils.equals(resultStatus, "8000")) {
		        	 if(aContext!=null)
		        		 Toast.makeText(aContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
		        } else if (TextUtils.equals(resultStatus, "6001")) {
		        	 if(aContext!=null){
		        		 System.out.println("aContext != null");
		        		 Toast.makeText(aContext, "支付取消", Toast.LENGTH_SHORT).show();
		        	 }else{
		        		 System.out.println("aContext = null");
		        	 }
		        } else if (TextUtils.equals(resultStatus, "6002")) {
		        	 if(aContext!=null)
		        		 Toast.makeText(aContext, "网络异常", Toast.LENGTH_SHORT).show();
		        } else if (TextUtils.equals(resultStatus, "4000")) {
		        	if(aContext!=null)
		        		Toast.makeText(aContext, "订单支付失败", Toast.LENGTH_SHORT).show();
		        } else {
		        	if(aContext!=null)
		        		Toast.makeText(aContext, "支付失败", Toast.LENGTH_SHORT).show();
		        }
		        break;
		    }
		    // Carries no result string; shows a server-error toast when the context is still
		    // alive.
		    case SDK_PAY_FAIL:
		    	if(aContext!=null)
		    		Toast.makeText(aContext, "服务器异常", Toast.LENGTH_SHORT).show();
		        break;
		    default:
		        break;
		   }
		  };
		};
	
	

}
