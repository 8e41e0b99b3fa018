/*
 * Formats timestamps and durations as strings and splits second counts into hours, minutes and
 * seconds; one static timestamp is kept to drop clicks that follow too closely.
 */
package com.dralatro.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
	private static long lastClickTime = 0; 

	public static String formatTime(long ms) {
		SimpleDateFormat formatter_mmss;
		formatter_mmss = new SimpleDateFormat("mm:ss", Locale.getDefault());
		// UTC keeps the local offset out of the duration; durations of an hour or more wrap, for
		// example 3,725,000 ms shows as 02:05.
		formatter_mmss.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter_mmss.format(Long.valueOf(ms));
	}

	/**
	 * Returns true within 500 ms of the last accepted click, and only accepted clicks update
	 * lastClickTime: after an accepted click, one 300 ms later is dropped and one 600 ms later is
	 * accepted. A negative gap from a clock change is accepted.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if ( 0 <= timeD && timeD <= 500) {
			return true;
		}
		else {
			lastClickTime = time;
			return false;
		}
	}
	
	public static String getDateTime(long time) {
		// 1000 converts seconds to milliseconds
		SimpleDateFormat formatter_yyyymmdd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return formatter_yyyymmdd.format(new Date(1000 * time));
	}


	public static String getDateTimeByMs(long ms) {
		SimpleDateFormat formatter_yyyymmdd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return formatter_yyyymmdd.format(new Date(ms));
	}
	
	public static long getTimeHourWithMillSeconds(long time){
		return getTimeHourWithSeconds(time / 1000);
	}
	
	public static long getTimeHourWithSeconds(long time){
		// Hour within the day: 90,061 s gives 90,061 / 3600 = 25, then 25 % 24 = 1; the total
		// variant returns 25.
		return time / 60/ 60 % 24;
	}

	public static long getTimeHourTotalWithSeconds(long time){
		return time / 60/ 60;
	}
	
	public static long getTimeMinuteWithMillSeconds(long time){
		return getTimeMinuteWithSeconds(time / 1000);
	}
	
	public static long getTimeMinuteWithSeconds(long time){
		return time / 60 % 60;
	}
	
	public static long getTimeSecondWithSeconds(long time){
		return time % 60;
	}

	public static String getLiveDate(long startLiveTime, long endLiveTime) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日  E ", Locale.getDefault());
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

		String startLiveDate = dateFormat.format(startLiveTime);
		String endLiveDate = dateFormat.format(endLiveTime);

		String startLiveTimeStr = timeFormat.format(startLiveTime);
		String endLiveTimeStr = timeFormat.format(endLiveTime);

		// The two dates are compared as formatted strings; when they differ, the end date goes on
		// a second line.
		if (startLiveDate.equals(endLiveDate)) {
			return startLiveDate + " " + startLiveTimeStr + " - " + endLiveTimeStr;
		} else {
			return startLiveDate + " " + startLiveTimeStr + " - \n" + endLiveDate + " " + endLiveTimeStr;
		}
	}

	public static boolean isInCurrentMonth(long timeStamp){
		SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yy-MM", Locale.getDefault());
		String now = yearMonthFormat.format(System.currentTimeMillis());
		String target = yearMonthFormat.format(timeStamp);
		return now.equals(target);
	}
}
