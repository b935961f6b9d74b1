/*
 * Date helpers on the yyyy-MM-dd form; today's date uses the device's default time zone.
 */
package com.garsavan.work.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

	/** 今天, yyyy-MM-dd */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 从 a 到 b 相差的整天数 (yyyy-MM-dd), b 在 a 之前为负; 无法解析时 -1, 不算今天 */
	public static int daysBetween(String a, String b) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Parsing both dates in UTC makes each day exactly 86,400,000 ms, so a daylight-saving
		// change cannot truncate a day away.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			long diff = format.parse(b).getTime() - format.parse(a).getTime();
			return (int) (diff / (24 * 60 * 60 * 1000L));
		} catch (ParseException e) {
			System.out.println("daysBetween ParseException " + a + " " + b);
			return -1;
		}
	}
}
