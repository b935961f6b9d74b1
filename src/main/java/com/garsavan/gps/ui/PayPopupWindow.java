/*
 * Presents a full-screen sheet to choose Alipay or WeChat Pay and start an order payment. The
 * constructor inflates dialog_pay_pop, hooks the confirm button and a tap-outside-to-close
 * listener, and finally calls initData, which builds the WeChat API object. Confirming closes the
 * sheet; pay then checks that the chosen app is reachable and passes the attach string to
 * AliPayModel.aliGetAliRequest or WxPayModel.UnifiedOrder. Alipay results arrive as messages on
 * the static PayHandler, which shows a toast for each result code.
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

public class PayPopupWindow extends PopupWindow {

	/**
	 * Codes read by PayHandler: SDK_PAY_FLAG brings a result string in obj; SDK_PAY_FAIL has no
	 * payload and means a server error.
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
	 * Given to AliPayModel; its weak reference lets the Activity be collected even while a payment
	 * is pending.
	 */
	PayHandler staticHandler;
	/**
	 * Opaque value forwarded as is to both payment models; nothing here reads it.
	 */
	String attach;
	public PayPopupWindow(Context context,String attach) {
		super();
		staticHandler = new PayHandler(context);
		this.attach=attach;

		// A non-Activity context makes this cast throw ClassCastException; pay needs the Activity
		// for runOnUiThread.
		mContext=(Activity) context;
		view = LayoutInflater.from(mContext).inflate(R.layout.dialog_pay_pop, null);
		
		rg_pay = (RadioGroup) view.findViewById(R.id.rg_pay);		
		rb_alipay =(RadioButton) view.findViewById(R.id.rb_alipay);
		rb_wxpay = (RadioButton) view.findViewById(R.id.rb_wxpay);
		pay_ok = (TextView) view.findViewById(R.id.pay_ok);
		pay_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is dismissed first, so toasts shown by pay land on the Activity
				// underneath.
				dismiss();
				pay(v);
			}
		});
		
		setOutsideTouchable(true);  
		view.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {  
			
		// On ACTION_UP, a y above the top of pop_layout means the finger lifted on the dimmed
		// area, which closes the popup. Returning true swallows every touch the root view
		// receives.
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
		// Matching the parent in both directions and being focusable lets taps outside the panel
		// reach the root view's listener and lets the window get key events.
		this.setHeight(RelativeLayout.LayoutParams.FILL_PARENT);
		this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.take_photo_anim);
		
		 // Has to run before pay can be used, since api is read by isWXAppInstalledAndSupported
		 // and passed to WxPayModel.
		 initData();
	}
	private TextView pay_ok;
	
	/**
	 * Only rb_alipay selects Alipay; every other id, including -1 when nothing is checked, goes to
	 * WeChat.
	 */
	protected void pay(View v) {
		// Disabled just for this synchronous call. Because onClick is on the UI thread,
		// runOnUiThread runs each runnable immediately, so the re-enable follows the model call.
		v.setEnabled(false);
		System.out.println("topay "+rg_pay.getCheckedRadioButtonId()+" "+R.id.rb_alipay);
		if(rg_pay.getCheckedRadioButtonId()==R.id.rb_alipay){
			// When no activity resolves the Alipay scheme, the user only sees a "not installed"
			// toast and no order is made.
			if(PayPopupWindow.checkAliPayInstalled(mContext)){
				mContext.runOnUiThread(new Runnable() {public void run() {
					new AliPayModel(mContext).aliGetAliRequest(attach,staticHandler);
				}});
			}else{
				Toast.makeText(mContext, "支付宝没有安装", Toast.LENGTH_SHORT).show();
			}
		}else{
			if(isWXAppInstalledAndSupported()){
				mContext.runOnUiThread(new Runnable() {public void run() {
						new WxPayModel(mContext,api).UnifiedOrder(MyApplication.wyh,attach,"");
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
	 * Builds the WeChat API object and registers the app id. The printed values only report
	 * install and support state.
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
	 * Yields a Chinese installed or not-installed label. A missing package makes getPackageInfo
	 * throw NameNotFoundException; the empty catch keeps the starting "not installed" value.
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
	 * Starts the first ACTION_MAIN activity found in the package, or prints a stack trace if the
	 * package is unknown. It returns false on every path.
	 */
	public boolean runPackage(Context context, String pkgName) {
	    PackageInfo pi;
	    
		try {
			pi = mContext.getPackageManager().getPackageInfo(pkgName, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		    resolveIntent.setPackage(pi.packageName);
	        List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(resolveIntent, 0);

		    // With several launchable activities, only the first is started; with none, nothing
		    // happens.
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
	 * Static, so callers need no popup. Presence of Alipay is inferred from whether any installed
	 * activity resolves an alipays URL.
	 */
	public static boolean checkAliPayInstalled(Context context) {

	    Uri uri = Uri.parse("alipays://platformapi/startApp");
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    ComponentName componentName = intent.resolveActivity(context.getPackageManager());
	    return componentName != null;
	}
	/**
	 * Usable only when WeChat's support level reaches PAY_SUPPORTED_SDK_INT, so an outdated WeChat
	 * is reported to the user as not installed.
	 */
	private boolean isWXAppInstalledAndSupported() {
		return api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
	}
	/**
	 * Being static, it keeps no implicit link to the popup. Each toast checks the weakly held
	 * context first, because it may already be collected.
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
		       // Throws if msg.obj is not a String. Exact code matches give these toasts: 9000
		       // paid, 8000 confirming, 6001 cancelled, 6002 network error, 4000 order failed. Any
		       // other value, null included, gives the generic failure toast.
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
		    // Has no result payload; shows a server-error toast if the context still exists.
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
