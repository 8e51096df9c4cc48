/*
 * Builds calendar-style day lists and day counts for month-based record screens. getDaysInMonth is
 * the base that getDaysOfMonth, getUnrecordedDayCount and getMonthDayCount build on.
 * getDaysBetween walks month by month between two parsed dates and joins the getDaysOfMonth lists,
 * tagging each day with a status measured against a start date. Date strings are parsed with a
 * SimpleDateFormat pattern from the caller, and a parse failure is printed and turned into 0, an
 * empty string or zero range bounds.
 */
package com.valderel.asthma.util;

import android.content.Context;

import com.valderel.asthma.params.RecordDays;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil2 {

	private Context context;

	/**
	 * Status given in getDaysOfMonth to days on or before the start date.
	 */
	private int defaultStatus = 2;

	/**
	 * Lazily created shared instance; the first caller's Context is kept, and later calls with
	 * another context still get that instance.
	 */
	public static DateUtil2 instance;

	/**
	 * 构造方法
	 *
	 * @param context
	 */
	public DateUtil2(Context context) {
		this.context = context;
	}

	public static DateUtil2 getInstance(Context context) {
		if (instance == null) {
			instance = new DateUtil2(context);
		}
		return instance;
	}

	/**
	 * 根据给点的年份和月份获取该月总天数
	 *
	 * @param year  年
	 * @param month 月
	 * @return 总天数
	 */
	public int getDaysInMonth(int year, int month) {
		// Months are matched by their string value, so any month outside the two lists, including
		// values outside 1..12, falls into the February branch.
		String[] monthOf31 = {"1", "3", "5", "7", "8", "10", "12"};
		String[] monthOf30 = {"4", "6", "9", "11"};
		List<String> lt1 = Arrays.asList(monthOf31);
		List<String> lt2 = Arrays.asList(monthOf30);
		if (lt1.contains(String.valueOf(month))) {
			return 31;
		} else if (lt2.contains(String.valueOf(month))) {
			return 30;
		} else {
			// Gregorian leap rule: 2024 gives 29, 1900 gives 28 and 2000 gives 29.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				return 29;
			} else {
				return 28;
			}
		}
	}

	/**
	 * @param pattern     字符串日期的格式
	 * @param yearmonth   日期
	 * @param allDataList 所有记录天数的列表
	 * @return 没记录的天数
	 */
	public int getUnrecordedDayCount(String pattern, String yearmonth, List<RecordDays> allDataList) {
		if (allDataList == null) return 0;
		int allDays = allDataList.size();
		DateFormat df = new SimpleDateFormat(pattern);
		try {
			Date date = df.parse(yearmonth);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			//Calendar.MONTH从0开始所以要+1
			int month = calendar.get(Calendar.MONTH) + 1;
			Calendar calendar_now = Calendar.getInstance();
			int year_now = calendar_now.get(Calendar.YEAR);
			int month_now = calendar_now.get(Calendar.MONTH) + 1;
			int day_now = calendar_now.get(Calendar.DATE);
			// Takes the list size, then subtracts the days of the parsed month and the days left
			// in the current month counting today. Example: 92 listed days, a 31-day parsed month
			// and today the 10th of a 30-day month give 92 - 31 - 21 = 40.
			int count = allDays - getDaysInMonth(year, month) - (getDaysInMonth(year_now, month_now) - day_now + 1);
			// A negative result is clamped to 0.
			return count > 0 ? count : 0;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Calendar.add moves by count months, with negative counts going back and the year rolling
	 * over, and it clamps the day to the target month's length. Returns an empty string if parsing
	 * fails.
	 */
	public String addMonths(String pattern, String yearmonth, int count) {
		String addMonthDate = "";
		DateFormat df = new SimpleDateFormat(pattern);
		try {
			Date date = df.parse(yearmonth);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.MONTH, count);
			Date afterCountDate = calendar.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			addMonthDate = sdf.format(afterCountDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return addMonthDate;
	}

	/**
	 * 获取该月的每天日期列表
	 *
	 * @param year  年份
	 * @param month 月份
	 * @return 每天日期列表
	 */
	public List<RecordDays> getDaysOfMonth(int year, int month, String startDate) {
		List<RecordDays> ltRecordDays = new ArrayList<>();
		int days = getDaysInMonth(year, month);
		for (int i = 1; i <= days; i++) {
			RecordDays recordDays = new RecordDays();
			StringBuffer sb = new StringBuffer();
			// Builds yyyy-MM-dd text with zero padding, so comparing it as a string to a startDate
			// in the same format follows date order.
			sb.append(year)
				.append("-")
				.append(month < 10  ? "0" + month : month) //按日期样式01-09显示月份01
				.append("-")
				.append(i < 10 ? "0" + i : String.valueOf(i)); //按日期样式01-09显示日期01
			recordDays.setYear(String.valueOf(year));
			recordDays.setMonth(String.valueOf(month));
			recordDays.setDate(sb.toString());
			recordDays.setDay(String.valueOf(i));
			// Years before 2015 always get 0. Otherwise, with startDate "2016-03-10", the days
			// "2016-03-09" and "2016-03-10" get defaultStatus 2 and "2016-03-11" gets 0.
			int status = year < 2015 ? 0 : (sb.toString().compareTo(startDate) <= 0 ? defaultStatus : 0);
			recordDays.setStatus(status);
			ltRecordDays.add(recordDays);
		}
		return ltRecordDays;
	}

	/**
	 * 根据给点的起始始末时间获取包含时间区间内的年份和月份列表中的天数
	 *
	 * @param pattern   字符串日期的格式
	 * @param startTime 起始时间
	 * @param endTime   结束时间
	 * @param startDate      开始记录日期
	 * @return 时间区间内的年份和月份列表中的天数列表
	 */
	public List<RecordDays> getDaysBetween(String pattern, String startTime, String endTime, String startDate) {
		DateFormat df = new SimpleDateFormat(pattern);
		// Whatever was not parsed before a ParseException keeps the value 0.
		int smonth = 0, emonth = 0, sYear = 0, eYear = 0;
		try {
			Date sDate = df.parse(startTime);
			Calendar sCalendar = Calendar.getInstance();
			sCalendar.setTime(sDate);
			sYear = sCalendar.get(Calendar.YEAR);
			//需要+1，不然取出来的月份总是计算机识别的月份，而不是我们平时使用的月份。比如现在是九月，结果跟我们平时所说的就会差一个月。
			smonth = sCalendar.get(Calendar.MONTH) + 1;
			Date eDate = df.parse(endTime);
			Calendar eCalendar = Calendar.getInstance();
			eCalendar.setTime(eDate);
			eYear = eCalendar.get(Calendar.YEAR);
			emonth = eCalendar.get(Calendar.MONTH)+ 1;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		List<RecordDays> ltAllRecordDays = new ArrayList<>();
		// Across years: the first year runs from smonth to 12, middle years are taken whole, and
		// the last year runs from 1 to emonth. Example: 2016-11 to 2018-02 yields Nov-Dec 2016,
		// all of 2017 and Jan-Feb 2018, which is 16 months.
		if (sYear < eYear) {
			for (int y = sYear; y <= eYear; y ++) {
				if (y == sYear) {
					for (int m = smonth; m <= 12; m++) {
						ltAllRecordDays.addAll(getDaysOfMonth(y, m, startDate));
					}
				} else if (y > sYear && y < eYear) {
					for (int m = 1; m <= 12; m++) {
						ltAllRecordDays.addAll(getDaysOfMonth(y, m, startDate));
					}
				} else if (y == eYear) {
					for (int m = 1; m <= emonth; m++) {
						ltAllRecordDays.addAll(getDaysOfMonth(y, m, startDate));
					}
				}
			}
		} else {
			// Runs whenever the start year is not before the end year and takes months
			// smonth..emonth of eYear; an end month earlier than the start month gives an empty
			// list.
			for (int m = smonth; m <= emonth; m++) {
				ltAllRecordDays.addAll(getDaysOfMonth(eYear, m, startDate));
			}
		}
		return ltAllRecordDays;
	}

	/**
	 * 根据给点的年份和月份获取该月总天数
	 *
	 * @param pattern     字符串日期的格式
	 * @param yearmonth   日期
	 * @param allDataList 所有记录天数的列表
	 * @return 总天数
	 */
	public int getMonthDayCount(String pattern, String yearmonth, List<RecordDays> allDataList) {
		if (allDataList == null) return 0;
		DateFormat df = new SimpleDateFormat(pattern);
		int count = 0;
		try {
			Date date = df.parse(yearmonth);
			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(date);
			int year = calendar1.get(Calendar.YEAR);
			int month = calendar1.get(Calendar.MONTH);
			count = getDaysInMonth(year, month);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		// Returns the getDaysInMonth value plus one; a null list or a parse failure returns 0
		// instead.
		return count + 1;
	}
}
