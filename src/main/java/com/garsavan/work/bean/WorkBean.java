package com.garsavan.work.bean;

/** 一条打卡记录 (时间轴的一行) */
public class WorkBean {
	/** -1 漏打卡 0 未到 1 可打卡 2 已打卡 */
	public int state;
	public String OrderTime;// 排序时间 (班次时间)
	public String SignInStatus;// 正常 迟到 早退 未打卡
	public String ShiJian;// 日期
	public String SignInTime;// 打卡时间
	public String Address;// 地址
	public String ClientType;// 终端类别
}
