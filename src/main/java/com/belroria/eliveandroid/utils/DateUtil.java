/*
 * Formats and parses dates for the app and does calendar arithmetic on them. Fixed
 * SimpleDateFormat patterns are held in shared static fields, and each public method wraps a Date,
 * a millisecond value or a string around one or two of them. Parse failures are logged and turned
 * into null, 0, -1 or "unknown" instead of being thrown. calInterval swaps its dates into order
 * with compareDate and counts leap years with isLeapYear, and daysBetween builds on it. Duration
 * formatting, age and constellation lookups are worked out from raw millisecond values.
 */
package com.belroria.eliveandroid.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * 时间处理工具类
 */
public class DateUtil {
	/**
	 * One formatter exists per pattern and is reused on every call. Most methods lock the
	 * formatter itself before using it, because a SimpleDateFormat keeps mutable state while it
	 * formats or parses. Only FORMATOR_E_CN is pinned to the Chinese locale; the rest use the
	 * default locale.
	 */
	private static final DateFormat FORMATOR, FORMATOR_CN_YMD,
			FORMAT_YMD_SIMPLE, FORMAT_LOG_MDHMSS, FORMATOR_E_CN, FORMATOR_YMD,
			FORMAT_YMD_SPLIT_POINT, FORDATE_HOUR, FORMATOR_SIMPLE,
			FORMATOR_month_hour_DATE, FORMATOR_VIDEO_NEW,FORMATOR_hour_DATE,FORMATOR_MONTH_SINGLEDATE,FORMATOR_MD;
	static {
		FORMATOR = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		FORMATOR_CN_YMD = new SimpleDateFormat("yyyy年MM月dd日");
		FORMAT_YMD_SIMPLE = new SimpleDateFormat("yyyyMMdd");
		FORMAT_LOG_MDHMSS = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
		FORMATOR_E_CN = new SimpleDateFormat("EEEE", Locale.CHINA);
		FORMATOR_YMD = new SimpleDateFormat("yyyy-MM-dd");
		FORMAT_YMD_SPLIT_POINT = new SimpleDateFormat("yyyy.MM.dd");
		FORDATE_HOUR = new SimpleDateFormat("MM-dd HH:mm");
		FORMATOR_hour_DATE = new SimpleDateFormat("HH-mm");
		FORMATOR_SIMPLE = new SimpleDateFormat("yyyyMMddHHmmss");
		FORMATOR_month_hour_DATE = new SimpleDateFormat("MM月dd日HH:mm:ss");
		FORMATOR_VIDEO_NEW = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
		FORMATOR_MONTH_SINGLEDATE = new SimpleDateFormat("MM月d日");
		FORMATOR_MD = new SimpleDateFormat("MM/dd");
	}

	public static Calendar getInstance() {
		return Calendar.getInstance();
	}

	/**
	 * 返回 MM-dd HH:mm 格式的时间
	 * 
	 * @param time
	 * @return
	 */
	public static String getDateHourMinute(long time) {
		// The lock is the formatter itself, so calls from any thread that use this pattern run one
		// at a time.
		synchronized (FORDATE_HOUR) {
			return FORDATE_HOUR.format(new Date(time));
		}
	}

	/**
	 * 获取时间戳（毫秒）
	 * 
	 * @return
	 */
	public static long getTimeMillis() {
		Calendar c = getInstance();
		return c.getTimeInMillis();
	}

	/**
	 * 根据Date获取对应的星期"周X"
	 * 
	 * @param date
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getWeekCn(Date date) {
		if (date == null) {
			return "unknown";
		} else {
			// In the Chinese locale the full weekday name comes out as 星期X, and this turns it into
			// the short form 周X.
			return FORMATOR_E_CN.format(date).replace("星期", "周");
		}
	}

	/**
	 * 根据日期获取星期"周X"
	 * 
	 * @param time
	 *            String
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getWeekCn(String time) {
		// The input must match yyyy年MM月dd日. If parsing fails, date stays null and the method
		// returns "unknown".
		Date date = null;
		try {
			synchronized (FORMATOR_CN_YMD) {
				date = FORMATOR_CN_YMD.parse(time);
			}
		} catch (ParseException e) {
			MyLog.printStackTrace(e);
		}
		synchronized (FORMATOR_E_CN) {
			return date == null ? "unknown" : FORMATOR_E_CN.format(date).replace("星期", "周");
		}
	}

	/**
	 * 转化成年月日的时间
	 * 
	 * @param dateStr
	 * @return
	 */
	public static Date getYMD(String dateStr) {
		Date date = null;
		try {
			// Expects yyyy-MM-dd and returns null if the string cannot be parsed.
			date = FORMATOR_YMD.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 将时间转为yyyy-MM-dd HH:mm:ss表示的long值
	 * 
	 * @param time
	 * @return
	 */
	public static long getLong(String time) {
		// Stays 0 if parsing throws, including on null or text that does not match yyyy-MM-dd
		// HH:mm:ss.
		long millionSeconds = 0;
		try {
			synchronized (FORMATOR) {
				millionSeconds = FORMATOR.parse(time).getTime();
			}
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return millionSeconds;
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static long getNowTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 获取date加/减乘offset时间量
	 * 
	 * @param date
	 * @param key
	 * @param offset
	 * @return 如果date为null，返回null。
	 */
	public static Date getDate(Date date, int key, int offset) {
		// key is a Calendar field constant. For example, Calendar.DAY_OF_MONTH with an offset of
		// -1 gives the same time one day earlier.
		Date result = null;
		if (date != null) {
			Calendar calendar = getInstance();
			calendar.setTime(date);
			calendar.add(key, offset);
			result = calendar.getTime();
		}
		return result;
	}

	/**
	 * 格式为yyyy-MM-dd HH:mm:ss的日期字符串转Date对象
	 * 
	 * @param dateStr
	 * @return
	 */
	public static Date getDate(final String dateStr) {
		// Returns null when the text does not match yyyy-MM-dd HH:mm:ss.
		Date d = null;
		try {
			synchronized (FORMATOR) {
				d = FORMATOR.parse(dateStr);
			}
		} catch (ParseException e) {
			MyLog.printStackTrace(e);
		}
		return d;
	}

	/**
	 * 计算两个日期相差的年数，月数，天数
	 * 
	 * @param sDate
	 *            java.util.Date 开始日期
	 * @param eDate
	 *            java.util.Date 结束日期
	 * @param dateType
	 *            String 计算类型 "Y"--年;"M"--月;"D"--日
	 * @return 两个日期相差的年数，月数，天数 int 类型
	 */
	public static int calInterval(Date sDate, Date eDate, String dateType) {
		int interval = 0;
		boolean reversed = false;
		// The dates are put in order so that every branch below counts forward from the earlier
		// one. The reversed flag restores the sign at the end.
		if (compareDate(sDate, eDate) > 0) {
			Date dTest = sDate;
			sDate = eDate;
			eDate = dTest;
			reversed = true;
		}
		Calendar sCalendar = Calendar.getInstance();
		sCalendar.setTime(sDate);
		int sYears = sCalendar.get(Calendar.YEAR);
		int sMonths = sCalendar.get(Calendar.MONTH);
		int sDays = sCalendar.get(Calendar.DAY_OF_YEAR);
		Calendar eCalendar = Calendar.getInstance();
		eCalendar.setTime(eDate);
		int eYears = eCalendar.get(Calendar.YEAR);
		int eMonths = eCalendar.get(Calendar.MONTH);
		int eDays = eCalendar.get(Calendar.DAY_OF_YEAR);
		// Whole years counts only the year and month fields. For example, month 4 of one year to
		// month 2 three years later gives 3, then 2 because the end month is earlier.
		if (cTrim(dateType).equals("Y") || cTrim(dateType).equals("y")) { // 计算年数
			interval = eYears - sYears;
			if (eMonths < sMonths) {
				interval--;
			}
		} else if (cTrim(dateType).equals("M") || cTrim(dateType).equals("m")) { // 计算月数
			// Month 10 of one year to month 1 of the next gives 12 + (1 - 10) = 3.
			interval = (eYears - sYears) * 12; // 得到隔的整年的月数
			interval += eMonths - sMonths; // 得到隔的月数
		} else if (cTrim(dateType).equals("D") || cTrim(dateType).equals("d")) { // 计算天数
			// Each year is counted as 365 days, and a day is added for every leap year the span
			// starts in. From day 365 of a non-leap year to day 1 of the next: 365 + (1 - 365) =
			// 1. From day 366 of a leap year to day 1 of the next: 365 + (1 - 366) + 1 = 1.
			interval = (eYears - sYears) * 365; // 得到隔的整年的天数
			interval += eDays - sDays; // 得到隔的天数
			while (sYears < eYears) { // 得到隔的闰年数
				if (isLeapYear(sYears)) {
					interval++;
				}
				sYears++;
			}
		}
		// When the arguments were swapped, the result becomes negative, so a later start date
		// gives a negative count.
		if (reversed) {
			interval = -interval;
		}
		return interval;
	}

	private static boolean isLeapYear(int year) {
		// Gregorian rule: 2000 is a leap year, 1900 is not, 2024 is.
		return year % 400 == 0 || (year % 4 == 0 && year % 100 != 0);
	}

	/**
	 * Null becomes the empty string, so the dateType checks above never throw. An unknown type
	 * leaves interval at 0.
	 */
	public static String cTrim(String tStr) { // 除去字符串两端空格
		String ttStr = "";
		if (tStr != null) {
			ttStr = tStr.trim();
		}
		return ttStr;
	}

	// 比较两个日期的大小，前者大，返回正数；后者大，返回负数；相等，返回0
	private static int compareDate(Date bTemp, Date oTemp) {
		Calendar b = Calendar.getInstance();
		b.setTime(bTemp);
		Calendar o = Calendar.getInstance();
		o.setTime(oTemp);
		// Calendar.compareTo compares the millisecond instants, so the sign follows which date is
		// later.
		return b.compareTo(o);
	}

	public static int daysBetween(long milliSeconds1, long milliSeconds2) {
		Date earlydate = new Date(milliSeconds1);
		Date latedate = new Date(milliSeconds2);
		// Returns a signed day count: negative when the second instant is earlier than the first.
		return calInterval(earlydate, latedate, "d");
	}

	public static String getYmDSplitByPoint(long milliSeconds) {
		synchronized (FORMAT_YMD_SPLIT_POINT) {
			return FORMAT_YMD_SPLIT_POINT.format(new Date(milliSeconds));
		}
	}

	public static long getLongFromYMD(String yearMonthDay) {
		long millionSeconds = 0;
		try {
			synchronized (FORMATOR_YMD) {
				millionSeconds = FORMATOR_YMD.parse(yearMonthDay).getTime();
			}
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}
		return millionSeconds;
	}

	/**
	 * 格式化停车时间
	 * 
	 * @param totalTime
	 * @return
	 */
	public static String formatCarLocuStopTime(long totalTime) {
		// A day is 86,400,000 ms, which still fits in an int. The products below are long because
		// days, hours and minutes are long.
		int ss_unit = 1000;
		int mi_unit = 60 * ss_unit;
		int hh_unit = 60 * mi_unit;
		int dd_unit = 24 * hh_unit;
		long days = totalTime / (dd_unit); // 求出天数
		long hours = (totalTime - days * dd_unit) / (hh_unit); // 求出小时
		long minutes = (totalTime - days * dd_unit - hours * hh_unit)
				/ (mi_unit); // 求分
		long seconds = (totalTime - days * dd_unit - hours * hh_unit - minutes
				* mi_unit)
				/ (ss_unit); // 求秒
		long milliseconds = (totalTime - days * dd_unit - hours * hh_unit
				- minutes * mi_unit - seconds * ss_unit);
		String strDays = "";

		String strHours = "";
		if (days > 0) // 判断天数是否存在
		{
			strDays = strDays + days + "天";
		}
		if (hours > 0) // 判断小时是否存在
		{
			strHours = strHours + hours + "小时";
		}

		String strMinutes = "";
		if (minutes > 0) // 判断分是否存在
		{
			strMinutes = strMinutes + minutes + "分钟";
		}

		// Zero parts are left out. 90,061,000 ms gives 1天1小时1分钟. Anything under one minute,
		// including 0 or a negative value, becomes "1分钟".
		String totleTime = strDays + strHours + strMinutes;
		if (totleTime.equals("")) {
			totleTime = "1分钟";
		} else {
			totleTime = strDays + strHours + strMinutes;
		}
		return totleTime;
	}

	/**
	 * 格式化聊天时间，只返回最大的时间单位
	 * 
	 * @param totalTime
	 * @return
	 */
	public static String formatChatTime(long totalTime) {
		int ss_unit = 1000;
		int mi_unit = 60 * ss_unit;
		int hh_unit = 60 * mi_unit;
		int dd_unit = 24 * hh_unit;
		long days = totalTime / (dd_unit); // 求出天数
		long hours = (totalTime - days * dd_unit) / (hh_unit); // 求出小时
		long minutes = (totalTime - days * dd_unit - hours * hh_unit)
				/ (mi_unit); // 求分
		long seconds = (totalTime - days * dd_unit - hours * hh_unit - minutes
				* mi_unit)
				/ (ss_unit); // 求秒
		long milliseconds = (totalTime - days * dd_unit - hours * hh_unit
				- minutes * mi_unit - seconds * ss_unit);
		String strDays = "";

		String strHours = "";
		if (days > 0) // 判断天数是否存在
		{
			strDays = strDays + days + "天";
		}
		if (hours > 0) // 判断小时是否存在
		{
			strHours = strHours + hours + "小时";
		}

		String strMinutes = "";
		if (minutes > 0) // 判断分是否存在
		{
			strMinutes = strMinutes + minutes + "分钟";
		}

		// Under one minute also falls back to "1分钟" here.
		String totleTime = strDays + strHours + strMinutes;
		if (totleTime.equals("")) {
			totleTime = "1分钟";
		} else {
			// Only the largest non-zero unit is kept. With days it returns just the days.
			// Otherwise it returns hours if there are any, and minutes if not. So 3,720,000 ms (1
			// hour 2 minutes) gives "1小时".
			if (strDays.equals("")) {
				if (strDays.equals("") && !strHours.equals("")) {
					totleTime = strHours;
				} else if (strHours.equals("") && !strMinutes.equals("")) {
					totleTime = strMinutes;
				} else {
					totleTime = strDays + strHours + strMinutes;
				}
			} else {
				totleTime = strDays;
			}
		}

		return totleTime;
	}

	public static String getRefreshTime(long time) {
		synchronized (FORMATOR) {
			return FORMATOR.format(new Date(time));
		}
	}

	/**
	 * 根据传进的时间的String获取对应的值，单位秒
	 * 
	 * @param hms
	 *            示例 01:30:45
	 * @return 获取不成返回-1，反之返回对应时分秒所换算成的秒数：如上为 1*3600 +
	 *         30*60 + 45 秒，最大为86400秒
	 */
	public static int getSecondFromStr(String hms) {
		// -1 marks empty input or input that does not have exactly three colon-separated parts,
		// such as "1:30".
		int result = -1;
		if (!StringUtils.isEmpty(hms)) {
			String[] timeSplit = hms.split(":");

			if (timeSplit.length == 3) {
				int hour = NumberUtil.parseInt(timeSplit[0], 0);
				int minute = NumberUtil.parseInt(timeSplit[1], 0);
				int second = NumberUtil.parseInt(timeSplit[2], 0);
				// "01:30:45" gives 3600 + 1800 + 45 = 5445.
				result = hour * 3600 + minute * 60 + second;
				// Values above one day are clamped to 86400 (60 × 1440).
				if (result > 86400) {
					result = 60 * 1440;
				}

			}
		}

		return result;
	}
	
	public static String getHourAndMinute(String currentStr) {
		// Reads yyyyMMddHHmmss and returns HH-mm, or null when parsing failed.
		Date date = getDateYMDHms(currentStr);
		synchronized (FORMATOR_hour_DATE) {
			return date == null ? null : FORMATOR_hour_DATE.format(date);
		}
	}

	/**
	 * 根据传入的YMDHms返回date
	 * 
	 * @param time
	 * @return
	 */
	public static Date getDateYMDHms(String time) {
		Date date = null;
		try {
			synchronized (FORMATOR_SIMPLE) {
				date = FORMATOR_SIMPLE.parse(time);
			}
		} catch (ParseException e) {
			MyLog.printStackTrace(e);
		}
		return date;
	}

	public static String getDateStrToNeed(String time) {
		// Same input pattern, returned as MM月dd日HH:mm:ss, or null on failure.
		Date date = getDateYMDHms(time);
		synchronized (FORMATOR_month_hour_DATE) {
			return date == null ? null : FORMATOR_month_hour_DATE.format(date);
		}
	}

	/**
	 * @param time
	 * @return
	 */
	public static long getLongFromYMDHMS(String time) {
		Date date = null;
		try {
			synchronized (FORMATOR_SIMPLE) {
				date = FORMATOR_SIMPLE.parse(time);
			}
		} catch (ParseException e) {
			MyLog.printStackTrace(e);
		}
		// Returns 0 instead of null when the text does not parse.
		return date == null ? 0 : date.getTime();
	}

	public static String getSimpleString(Date date) {
		synchronized (FORMATOR_SIMPLE) {
			return FORMATOR_SIMPLE.format(date);
		}
	}

	/**
	 * 根据开始时间，和循环时间返回结束的时间
	 * 
	 * @param time
	 * @param mile
	 * @return
	 */
	public static String getEndYMD_HMS(String time, long mile) {
		long dateFromYMDHMS = 0;
		try {
			synchronized (FORMATOR_VIDEO_NEW) {
				// Both the input and the output use yyyy-MM-dd_HH:mm:ss, and mile is added as
				// milliseconds.
				dateFromYMDHMS = FORMATOR_VIDEO_NEW.parse(time).getTime() + mile;
			}
		} catch (ParseException e) {
			MyLog.printStackTrace(e);
		}
		// If parsing failed, the value is still 0, so the epoch instant is formatted in the
		// default time zone.
		synchronized (FORMATOR_VIDEO_NEW) {
			return FORMATOR_VIDEO_NEW.format(new Date(dateFromYMDHMS));
		}
	}

	/**
	 * 根据传入的时间的ymdhms时间返回 yyyy-MM-dd_HH:mm:ss格式的时间
	 * 
	 * @param time
	 * @return
	 */
	public static String getVideoYMD_HMSTime(String time) {
		// Converts yyyyMMddHHmmss to yyyy-MM-dd_HH:mm:ss, and returns null if parsing fails. Each
		// step locks the formatter it uses.
		Date date = null;
		try {
			synchronized (FORMATOR_SIMPLE) {
				date = FORMATOR_SIMPLE.parse(time);
			}
		} catch (ParseException e) {
			MyLog.printStackTrace(e);
		}
		synchronized (FORMATOR_VIDEO_NEW) {
			return date == null ? null : FORMATOR_VIDEO_NEW.format(date);
		}
	}

	/**
	 * 将时间转换为自定义的时间样式，date是beforeFormat的时间
	 * 
	 * @param afterFormat
	 * @param beforeFormat
	 * @param date
	 * @return
	 */
	public static String formatChange(SimpleDateFormat afterFormat,
			SimpleDateFormat beforeFormat, String date) {
		String time = null;
		try {
			// The caller's formatters are used directly, without this class's locks. Returns null
			// when date does not match beforeFormat.
			time = afterFormat.format(beforeFormat.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String getString(Date date) {
		synchronized (FORMATOR) {
			return FORMATOR.format(date);
		}
	}

	public static String getString(long date) {
		synchronized (FORMATOR) {
			// The argument is in seconds. It is scaled to milliseconds, so 1 becomes 1000 ms past
			// the epoch.
			return FORMATOR.format(new Date(1000 * date));
		}
	}

	public static String getLogTime() {
		Date date = new Date();
		synchronized (FORMAT_LOG_MDHMSS) {
			return FORMAT_LOG_MDHMSS.format(date);
		}
	}

	public static String getCurrentDate() {
		Date date = new Date();
		synchronized (FORMAT_YMD_SIMPLE) {
			return FORMAT_YMD_SIMPLE.format(date);
		}
	}
	
	/**
	 * 返回单个阳历日期
	 * 返回格式：8月1日
	 * @param date
	 * @return 
	 */
	public static String getMonthSingleDate(long date) {
		synchronized (FORMATOR_MONTH_SINGLEDATE) {
			return FORMATOR_MONTH_SINGLEDATE.format(new Date(date));
		}
	}
	
	////////////////日期转换星座算法///////////////////
	private static final String[] constellationArr = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座","摩羯座" };

	/**
	 * dayArr[m] is the day in month m (0 = January) on which the next constellation starts. The
	 * last entry of constellationArr repeats the first, so that December dates from the 22nd on
	 * map to index 12.
	 */
	private final static int[] dayArr = new int[] { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	
	public static int getAge(long dateOfBirth) {
		Calendar dob = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		if(today.before(dateOfBirth)){
			throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
		}
		int yearNow = today.get(Calendar.YEAR);
		int monthNow = today.get(Calendar.MONTH);
		int dayOfMonthNow = today.get(Calendar.DAY_OF_MONTH);
		dob.setTimeInMillis(dateOfBirth);
		int yearBirth = dob.get(Calendar.YEAR);
		int monthBirth = dob.get(Calendar.MONTH);
		int dayOfMonthBirth = dob.get(Calendar.DAY_OF_MONTH);

		int age = yearNow - yearBirth;
		// One is taken off when this year's birthday is still ahead. For example, birth month 5
		// day 10 against today month 5 day 9 lowers the age by one, and a later birth month does
		// too.
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth)
					age--;
			} else {
				age--;
			}
		}
		return age;
	}
	
	public static String getConstellation(long dateOfBirth) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateOfBirth);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// January 19 (month 0, day 19 < 20) gives index 0. January 20 moves to index 1.
		if (day < dayArr[month]) {
			return constellationArr[month];
		}
		// 到达分界日后属于下一个星座
		return constellationArr[month + 1];
	}
	
	public static String getMDString(long time) {
		// Returns the time as MM/dd.
		return FORMATOR_MD.format(new Date(time));
	}
}
