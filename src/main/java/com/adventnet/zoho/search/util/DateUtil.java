/*
 * Shifts a pair of Calendar objects so that cal marks the start and endCal the end of a relative
 * date range, chosen by a time unit (DAY, WEEK, MONTH, YEAR), a range type (THIS, PREV, LAST,
 * NEXT, ENTIRE) and a count. Each calendar moves from its own current value, and offsets read from
 * cal, such as its day of week, are applied to endCal too, so both should hold the same reference
 * date on entry. Starts are set to 00:00:00.000 and ends to 23:59:59.999 through the private
 * helper.
 */
package com.adventnet.zoho.search.util;

import java.util.Calendar;

public class DateUtil {

	public static final int DAY = 0;
	public static final int WEEK = 1;
	public static final int MONTH = 2;
	public static final int YEAR = 3;

	public static final int THIS = 0;
	public static final int PREV = 1;
	public static final int LAST = 2;
	public static final int NEXT = 3;
	public static final int ENTIRE = 4;

	/**
	 * Combinations without a branch, such as DAY with ENTIRE or YEAR with PREV, leave both
	 * calendars untouched; DAY LAST and YEAR THIS move only cal and leave endCal at its current
	 * time.
	 */
	public static void setCalendar( Calendar cal, Calendar endCal, int value,
			int timeUnit, int dateType ) throws Exception {

		if( timeUnit == DAY && dateType == THIS ) {
			setCalendar( cal, 0, 0, 0, 0 );
			setCalendar( endCal, 23, 59, 59, 999 );
		}

		else if( timeUnit == DAY && dateType == PREV ) {
			cal.add( Calendar.DATE, -1 * value );
			endCal.add( Calendar.DATE, -1 );
			setCalendar( cal, 0, 0, 0, 0 );
			setCalendar( endCal, 23, 59, 59, 999 );
		}

		else if( timeUnit == DAY && dateType == LAST ) {
			cal.add( Calendar.DATE, -1 * value );
		}

		else if( timeUnit == DAY && dateType == NEXT ) {
			cal.add( Calendar.DATE, 1 );
			endCal.add( Calendar.DATE, value );
			setCalendar( cal, 0, 0, 0, 0 );
			setCalendar( endCal, 23, 59, 59, 999 );
		}

		else if( timeUnit == WEEK && ( dateType == THIS || dateType == ENTIRE ) ) {
			// DAY_OF_WEEK counts from Sunday = 1, so on a Wednesday (4) cal moves back 3 days to
			// Sunday and endCal forward 3 days to Saturday.
			int dayOfWeek = cal.get( Calendar.DAY_OF_WEEK );
			cal.add( Calendar.DATE, -dayOfWeek + 1 );
			endCal.add( Calendar.DATE, -dayOfWeek + 7 );
			setCalendar( cal, 0, 0, 0, 0 );
			setCalendar( endCal, 23, 59, 59, 999 );
		}

		else if( timeUnit == WEEK && dateType == LAST ) {
			int dayOfWeek = cal.get( Calendar.DAY_OF_WEEK );
			// On a Wednesday with value 1, cal moves back 4 - 1 + 7 = 10 days to the previous
			// week's Sunday, and endCal moves back 4 days to the Saturday just past.
			cal.add( Calendar.DATE, -dayOfWeek + 1 - value * 7 );
			endCal.add( Calendar.DATE, -dayOfWeek );
			setCalendar( cal, 0, 0, 0, 0 );
			setCalendar( endCal, 23, 59, 59, 999 );
		}

		else if( timeUnit == WEEK && dateType == NEXT ) {
			int dayOfWeek = cal.get( Calendar.DAY_OF_WEEK );
			// On a Wednesday with value 1 this is +4, the next Sunday, and endCal gets +10, the
			// Saturday after it.
			int startOfWeek = -dayOfWeek + 1
					+ value * 7;
			cal.add( Calendar.DATE, startOfWeek );
			endCal.add( Calendar.DATE, startOfWeek + 6 );

			setCalendar( cal, 0, 0, 0, 0 );
			setCalendar( endCal, 23, 59, 59, 999 );
		}

		else if( timeUnit == MONTH && ( dateType == THIS || dateType == ENTIRE ) ) {
			cal.set( Calendar.DATE, 1 );
			// Stepping to the next month, back to its 1st, then one day back lands on this month's
			// last day, e.g. March 15 gives April 15, April 1, March 31.
			endCal.add( Calendar.MONTH, 1 );
			endCal.set( Calendar.DATE, 1 );
			endCal.add( Calendar.DATE, -1 );
			setCalendar( cal, 0, 0, 0, 0 );
			setCalendar( endCal, 23, 59, 59, 999 );
		}

		else if( timeUnit == MONTH && dateType == LAST ) {
			cal.add( Calendar.MONTH, -1 * value );
			cal.set( Calendar.DATE, 1 );
			endCal.set( Calendar.DATE, 1 );
			endCal.add( Calendar.DATE, -1 );
			setCalendar( cal, 0, 0, 0, 0 );
			setCalendar( endCal, 23, 59, 59, 999 );
		}

		else if( timeUnit == MONTH && dateType == NEXT ) {
			cal.add( Calendar.MONTH, 1 );
			cal.set( Calendar.DATE, 1 );
			// From March 15 with value 2, cal becomes April 1 and endCal goes to June 15, June 1,
			// then May 31.
			endCal.add( Calendar.MONTH, 1 * ( value + 1 ) );
			endCal.set( Calendar.DATE, 1 );
			endCal.add( Calendar.DATE, -1 );
			setCalendar( cal, 0, 0, 0, 0 );
			setCalendar( endCal, 23, 59, 59, 999 );
		}

		else if( timeUnit == YEAR && dateType == THIS ) {
			cal.set( Calendar.DAY_OF_YEAR, 1 );
			setCalendar( cal, 0, 0, 0, 0 );
		}

		else if( timeUnit == YEAR && dateType == LAST ) {
			cal.add( Calendar.YEAR, -1 * value );
			cal.set( Calendar.DAY_OF_YEAR, 1 );
			endCal.set( Calendar.MONTH, Calendar.JANUARY );
			endCal.set( Calendar.DATE, 1 );
			endCal.add( Calendar.DATE, -1 );

			setCalendar( cal, 0, 0, 0, 0 );
			setCalendar( endCal, 23, 59, 59, 999 );
		}

		else if( timeUnit == YEAR && dateType == NEXT ) {
			cal.add( Calendar.YEAR, 1 );
			cal.set( Calendar.DAY_OF_YEAR, 1 );
			endCal.add( Calendar.YEAR, value + 1 );
			endCal.set( Calendar.DAY_OF_YEAR, 1 );
			endCal.add( Calendar.DATE, -1 );

			setCalendar( cal, 0, 0, 0, 0 );
			setCalendar( endCal, 23, 59, 59, 999 );
		}

	}

	private static void setCalendar( Calendar cal, int hour, int min, int sec,
			int milli ) {

		cal.set( Calendar.HOUR_OF_DAY, hour );
		cal.set( Calendar.MINUTE, min );
		cal.set( Calendar.SECOND, sec );
		cal.set( Calendar.MILLISECOND, milli );
	}

}
