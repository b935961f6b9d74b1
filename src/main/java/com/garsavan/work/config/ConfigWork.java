package com.garsavan.work.config;

public class ConfigWork {
	/** 考勤服务地址 */
	public static final String SERVER = "http://gps.service.example:8887/";
	// 接口 (没有一个是另一个的结尾, 界面按 endsWith 区分)
	public static final String SIGNIN_USER = "GetUser.ashx";// 个人信息
	public static final String SIGNIN_GET = "GetSignInByDay.ashx";// 查询某天的打卡记录
	public static final String SIGNIN_PUNCH = "PunchSignIn.ashx";// 打卡
	public static final String SIGNIN_UP = "UpdateSignIn.ashx";// 早退更新备注
	// 终端类别:1(PC) 2(IOS) 3(Android) 4 (WIFI-Android) 5 (WIFI-IOS)
	public static final String ANDROID_ClentType_IMEI = "3";
	public static final String ANDROID_ClentType_WIFI = "4";
}
