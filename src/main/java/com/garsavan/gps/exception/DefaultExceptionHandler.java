/*
 * Handles any uncaught exception. It prints the exception's message and stack, pauses briefly,
 * then asks the server to release the unique number held in MyApplication.wyh before killing the
 * process. The release waits for the SOAP task to finish, so the request is not cut off. One
 * shared instance keeps the first context it is given.
 */
package com.garsavan.gps.exception;

import android.content.Context;
import android.os.Looper;

import com.garsavan.gps.MyApplication;
import com.garsavan.gps.http.KSoapClientAsyncTask;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static DefaultExceptionHandler instance;
	// 应用上下文
	private Context mContext = null;

	private DefaultExceptionHandler(Context act) {
		mContext = act;
	}

	/**
	 * Only the first call's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public synchronized static DefaultExceptionHandler getInstance(Context act) {
		if (instance == null)
			instance = new DefaultExceptionHandler(act);
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// 自己处理异常
		sendCrashReport(ex);
		try {
			// Half-second pause between printing and release; an interrupt just ends the pause
			// early.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			// ignore
		}
		
		handleException(thread, ex);
	}

	// 输出异常信息
	private void sendCrashReport(Throwable ex) {
		StringBuffer exceptionStr = new StringBuffer();
		exceptionStr.append(ex.getMessage());
		StackTraceElement[] elements = ex.getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			exceptionStr.append(elements[i].toString());
		}
		System.out.println("未抓异常 "+exceptionStr.toString());
	}

	/**
	 * 自定义错误处理:释放唯一号并结束进程.
	 * 
	 * @param ex
	 */
	private void handleException(Thread thread, Throwable ex) {
		System.out.println(thread.getName()+" 未抓异常 handleException 退出 "+MyApplication.wyh);
		System.out.println(" 异常 "+ex.getMessage());
		if (MyApplication.wyh != null) {
			String p_Wy = MyApplication.wyh;
			System.out.println("handleException释放唯一号 " + p_Wy);
			// 执行服务器注销, 等注销结束再结束进程
			try {
				// get() blocks this crashing thread until the background request returns; any
				// failure, including interruption, is only printed.
				new KSoapClientAsyncTask().execute(p_Wy).get();
			} catch (Exception e) {
				System.out.println("handleException释放唯一号失败 " + e);
			}
			
		} else {
			System.out.println("handleException无法读取唯一号");
		}
		// Id 1 is taken as the main thread; any other id first starts a thread that prepares a
		// looper and loops.
		if (thread.getId() != 1) {
			System.out.println("Thread ID--->" + Thread.currentThread().getId());
			new Thread() {
				public void run() {
			        Looper.prepare();
		
			        System.out.println("子线程意外退出");
			        Looper.loop();
				}
			}.start();
		} else {
			System.out.println("主 线程意外退出");
		}
	
		// Ends the whole process; nothing after this line runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
