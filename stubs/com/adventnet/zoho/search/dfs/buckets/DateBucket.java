/*
 * Stand-in for the group-by bucket of a date field (see Bucket): a key is the long the shards
 * give for the date unit (the year, year and month packed in a long, a time in milliseconds...);
 * the bucket also carries the calendar, formatter and unit with which the reducer prints keys.
 * The unit "hour" is kept as DAY: both keys are times in milliseconds.
 */
package com.adventnet.zoho.search.dfs.buckets;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import com.adventnet.zoho.search.dfs.model.arrays.BigArrays;
import com.adventnet.zoho.search.dfs.model.datetypes.DateAggregationType;

public class DateBucket extends Bucket {

	public Calendar calendar = Calendar.getInstance();

	public DateFormat formatter;

	public DateAggregationType dateAggregationTypeEnum = DateAggregationType.DAY;

	public DateBucket(String fieldName, int cardinality, BigArrays bigArrays, boolean isMeasure) {
		super(fieldName, cardinality, bigArrays, isMeasure);
	}

	public int addInBucketWithCountAndGetID(long value, int count) {
		return addKeyWithCount(value, count);
	}

	public void setFormatter(String pattern) {
		formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
		formatter.setTimeZone(calendar.getTimeZone());
	}

	public void setTimeZone(String timeZone) {
		TimeZone zone = TimeZone.getTimeZone(timeZone);
		calendar = Calendar.getInstance(zone);
		if (formatter != null) {
			formatter.setTimeZone(zone);
		}
	}

	public void setDateAggregationQuery(String dateAggregationType) {
		dateAggregationTypeEnum = "hour".equalsIgnoreCase(dateAggregationType) ? DateAggregationType.DAY : DateAggregationType.valueOf(dateAggregationType.toUpperCase(Locale.ENGLISH));
	}
}
