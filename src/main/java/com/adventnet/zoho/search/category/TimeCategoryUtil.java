/*
 * Turns relative offsets into a NumericRange of epoch milliseconds in the user's time zone, at
 * hour, day, week, month or year granularity. Each method builds its two bounds separately from a
 * fresh Calendar holding the current instant. "min" for from or "max" for to, in any case, leaves
 * Long.MIN_VALUE or Long.MAX_VALUE, and "now" keeps the current instant. Any other text is parsed
 * as a signed count of units from now. Except for hours, the start is then widened to the first
 * millisecond of its unit and the end to the last.
 */
package com.adventnet.zoho.search.category;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeCategoryUtil {
    private static final String CURRENTTIME  = "now";
    private static final String MINVALUE     = "min";
    private static final String MAXVALUE     = "max";
    private static final int NUMBEROFDAYSINWEEK = 7;
    
    /**
     * Moves the calendar to 00:00:00.000 of the day it already holds; date fields are untouched,
     * so callers set the date first.
     */
    private static void setMinTimeUnits(Calendar startCalendar){
		startCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.getMinimum(Calendar.HOUR_OF_DAY));
		startCalendar.set(Calendar.MINUTE, startCalendar.getMinimum(Calendar.MINUTE));
		startCalendar.set(Calendar.SECOND, startCalendar.getMinimum(Calendar.SECOND));
		startCalendar.set(Calendar.MILLISECOND, startCalendar.getMinimum(Calendar.MILLISECOND));        
    }
    
    /**
     * Counterpart for end bounds: 23:59:59.999 of the current day, so a range ending on a day
     * includes all of it.
     */
    private static void setMaxTimeUnits(Calendar endCalendar) {
		endCalendar.set(Calendar.HOUR_OF_DAY, endCalendar.getMaximum(Calendar.HOUR_OF_DAY));
		endCalendar.set(Calendar.MINUTE, endCalendar.getMaximum(Calendar.MINUTE));
		endCalendar.set(Calendar.SECOND, endCalendar.getMaximum(Calendar.SECOND));
		endCalendar.set(Calendar.MILLISECOND, endCalendar.getMaximum(Calendar.MILLISECOND));
    }

    /**
     * Example: from "-1" and to "0" give yesterday 00:00:00.000 through today 23:59:59.999,
     * whereas to "now" stops at the current instant. A from of "max", a to of "min" or any
     * non-integer text throws NumberFormatException, and null throws NullPointerException. An
     * unknown zone id makes TimeZone.getTimeZone fall back to GMT.
     */
    public static NumericRange getDayRange(String from, String to,
					   String userTimeZoneInStr) {
		long startRange = Long.MIN_VALUE;
		if(!from.equalsIgnoreCase(MINVALUE)){
		    Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone(userTimeZoneInStr));
		    if(!from.equalsIgnoreCase(CURRENTTIME)) {
		    	startCalendar.add(Calendar.DATE, Integer.parseInt(from));//No I18N
		    	setMinTimeUnits(startCalendar);
		    }
		    startRange               = startCalendar.getTimeInMillis();		
		}
		long endRange = Long.MAX_VALUE;
		if(!to.equalsIgnoreCase(MAXVALUE)){
		    Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone(userTimeZoneInStr));
		    if(!to.equalsIgnoreCase(CURRENTTIME)) {
		    	//days
		    	endCalendar.add(Calendar.DATE, Integer.parseInt(to));//No I18N
		    	setMaxTimeUnits(endCalendar);
		    }
		    endRange                 = endCalendar.getTimeInMillis();		
		}
		return new NumericRange(startRange, endRange);
    }
    
    /**
     * Example: from "-1" and to "-1" cover the whole previous month, from day 1 at midnight to its
     * last day at 23:59:59.999.
     */
    public static NumericRange getMonthRange(String from, String to,
					     String userTimeZoneInStr) {
		long startRange = Long.MIN_VALUE;
		if(!from.equalsIgnoreCase(MINVALUE)){
		    Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone(userTimeZoneInStr));
		    if(!from.equalsIgnoreCase(CURRENTTIME)) {
		    	//months
		    	startCalendar.add(Calendar.MONTH, Integer.parseInt(from));//No I18N
		    	startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		    	setMinTimeUnits(startCalendar);
		    }
		    startRange               = startCalendar.getTimeInMillis();		
		}
		long endRange = Long.MAX_VALUE;
		if(!to.equalsIgnoreCase(MAXVALUE)){
		    Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone(userTimeZoneInStr));
		    if(!to.equalsIgnoreCase(CURRENTTIME)) {
		    	//months
		    	endCalendar.add(Calendar.MONTH, Integer.parseInt(to));//No I18N
		    	// The day cap is read after the month shift, so it follows that month's length of
		    	// 28 to 31 days.
		    	endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		    	setMaxTimeUnits(endCalendar);
		    }
		    endRange                 = endCalendar.getTimeInMillis();		
		}
		return new NumericRange(startRange, endRange);
    }

    /**
     * Example: from "0" and to "0" give January 1 00:00:00.000 to December 31 23:59:59.999 of the
     * current year.
     */
    public static NumericRange getYearRange(String from, String to,
					    String userTimeZoneInStr) {
		long startRange = Long.MIN_VALUE;
		if(!from.equalsIgnoreCase(MINVALUE)){
		    Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone(userTimeZoneInStr));
		    if(!from.equalsIgnoreCase(CURRENTTIME)) {
		    	//year
		    	startCalendar.add(Calendar.YEAR, Integer.parseInt(from));//No I18N
		    	startCalendar.set(Calendar.MONTH, startCalendar.getActualMinimum(Calendar.MONTH));
		    	startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		    	setMinTimeUnits(startCalendar);
		    }
		    startRange               = startCalendar.getTimeInMillis();		
		}
		long endRange = Long.MAX_VALUE;
		if(!to.equalsIgnoreCase(MAXVALUE)){
		    Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone(userTimeZoneInStr));
		    if(!to.equalsIgnoreCase(CURRENTTIME)) {
		    	//year
		    	endCalendar.add(Calendar.YEAR, Integer.parseInt(to));//No I18N
		    	// Month is set to December before the day, so getActualMaximum of DAY_OF_MONTH
		    	// returns December's 31 rather than the current month's length.
		    	endCalendar.set(Calendar.MONTH, endCalendar.getActualMaximum(Calendar.MONTH));
		    	endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		    	setMaxTimeUnits(endCalendar);
		    }
		    endRange                 = endCalendar.getTimeInMillis();		
		}
		return new NumericRange(startRange, endRange);
    }
    
    public static NumericRange getHourRange(String from, String to,
					    String userTimeZoneInStr) {
		long startRange = Long.MIN_VALUE;
		if(!from.equalsIgnoreCase(MINVALUE)){
		    Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone(userTimeZoneInStr));
		    if(!from.equalsIgnoreCase(CURRENTTIME)) {
		    	// The hour field is shifted in place, keeping minutes and seconds. A lenient
		    	// Calendar carries overflow into other days, so at 22:15 an offset of "3" gives
		    	// 01:15 the next day.
		    	startCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY) + Integer.parseInt(from));//No I18N
		    }
		    startRange               = startCalendar.getTimeInMillis();		
		}
		long endRange = Long.MAX_VALUE;
		if(!to.equalsIgnoreCase(MAXVALUE)){
		    Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone(userTimeZoneInStr));
		    if(!to.equalsIgnoreCase(CURRENTTIME)) {
		    	endCalendar.set(Calendar.HOUR_OF_DAY, endCalendar.get(Calendar.HOUR_OF_DAY) + Integer.parseInt(to));//No I18N
		    }
		    endRange                 = endCalendar.getTimeInMillis();		
		}
		return new NumericRange(startRange, endRange);
    }

    public static NumericRange getWeekRange(String from, String to,
					    String userTimeZoneInStr) {
		long startRange = Long.MIN_VALUE;
		if(!from.equalsIgnoreCase(MINVALUE)){
		    Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone(userTimeZoneInStr));
		    if(!from.equalsIgnoreCase(CURRENTTIME)){
		    int startDayOfCurrentWeek=startCalendar.get(Calendar.DAY_OF_WEEK)-1;//getting value using calendar.DAY_OF_WEEK gives Sunday as 1 , hence reduced it to 0.
		    // Weeks run Sunday to Saturday. This steps back to this week's Sunday, then by whole
		    // weeks: on a Wednesday (DAY_OF_WEEK 4) with from "-1", -7 - 3 = -10 days lands on the
		    // previous week's Sunday.
		    int startDayOfWeek= (Integer.parseInt(from)*NUMBEROFDAYSINWEEK)-startDayOfCurrentWeek;
		    startCalendar.add(Calendar.DATE, startDayOfWeek);
		    setMinTimeUnits(startCalendar);
		    }
		    startRange               = startCalendar.getTimeInMillis();		
		}
		long endRange = Long.MAX_VALUE;
		if(!to.equalsIgnoreCase(MAXVALUE)){
		    Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone(userTimeZoneInStr));
		    if(!to.equalsIgnoreCase(CURRENTTIME)) {
		    	// Days left until Saturday (DAY_OF_WEEK 7) plus whole weeks: on a Wednesday with
		    	// to "0", 7 - 4 + 0 = 3 days gives this Saturday at 23:59:59.999.
		    	int endDayOfCurrentWeek=NUMBEROFDAYSINWEEK-endCalendar.get(Calendar.DAY_OF_WEEK);
		    	int endDayOfWeek= (Integer.parseInt(to)*NUMBEROFDAYSINWEEK)+endDayOfCurrentWeek;
		    	endCalendar.add(Calendar.DATE, endDayOfWeek);
		    	setMaxTimeUnits(endCalendar);
		    }
		    endRange                 = endCalendar.getTimeInMillis();		
		}
		return new NumericRange(startRange, endRange);
    }

}
