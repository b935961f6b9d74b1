/*
 * Keeps the login's unique number in a static field that the request builders read, and installs
 * the process-wide uncaught-exception handler when the application starts.
 */
package com.garsavan.gps;

import android.app.Application;

import com.garsavan.gps.exception.DefaultExceptionHandler;

public class MyApplication extends Application {
	/** 唯一号: 登录后得到, 每个请求都带上它 */
	public static String wyh;

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("MyApplication onCreate");
		// 未抓异常交给 DefaultExceptionHandler: 释放唯一号并结束进程
		Thread.setDefaultUncaughtExceptionHandler(DefaultExceptionHandler.getInstance(this));
	}
}
