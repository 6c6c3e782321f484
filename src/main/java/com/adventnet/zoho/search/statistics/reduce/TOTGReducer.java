package com.adventnet.zoho.search.statistics.reduce;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResult;
import com.adventnet.zoho.search.statistics.StatisticsInput;

import java.time.LocalDate;
import java.time.Month;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *         TOTGReducer is responsible for computing the growth percentage of
 *         various time periods such as year, month, quarter, week, or day. It
 *         uses JSON data to parse and compute the growth and returns an
 *         AnalyticsResult containing the processed data.
 * 
 */
public class TOTGReducer extends Evaluator {

	/**
	 * For each period, in time order, emits period, previousPeriod and growthPercent. Growth is
	 * only computed against the immediately preceding period.
	 */
	@Override
	public AnalyticsResult compute(JSONArray reducedGrpByAggValue, StatisticsInput statisticsInput,
			GroupByAggregator groupByAggregator, Type analyticsType) throws Exception {

		JSONObject dateParams = groupByAggregator.getDateParms();
		String dateType = dateParams.getString("dateaggregation_type");
		com.adventnet.zoho.search.statistics.Type.TimeGranularity type = com.adventnet.zoho.search.statistics.Type.TimeGranularity.getIntervalType(dateType);

		// A TreeMap to manage period-based data, ensuring ordered processing by time.
		TreeMap<PeriodKey, Double> periodMap = new TreeMap<>();

		for (int i = 0; i < reducedGrpByAggValue.length(); i++) {
			JSONObject groupObj = reducedGrpByAggValue.getJSONObject(i);
			JSONObject dateBucketValue = groupObj.getJSONObject("bucket_value");
			JSONArray measureBucket = groupObj.getJSONArray("child").getJSONObject(0).getJSONArray("measure_info");
			JSONObject measureObj = measureBucket.getJSONObject(0);
			Object measureValue = measureObj.get("value");
			Double value = ((Number) measureValue).doubleValue();

			// Convert the dateBucketValue into a PeriodKey based on the type (day, month,
			// etc.)
			PeriodKey key = parsePeriod(type, dateBucketValue);
			// Buckets that resolve to the same period overwrite each other, so the last one wins.
			// Order comes from compareTo, not from insertion order.
			periodMap.put(key, value);
		}

		JSONArray result = new JSONArray();
		PeriodKey prevKey = null;

		for (PeriodKey current : periodMap.keySet()) {
			JSONObject obj = new JSONObject();
			obj.put("period", current.toString());

			// The first period, and any period that follows a gap, get null previousPeriod and
			// growthPercent, because the map only holds periods that had buckets.
			if (prevKey != null && prevKey.isDirectPrevious(current)) {
				double currentValue = periodMap.get(current);
				double previousValue = periodMap.get(prevKey);
				Double growth = null;

				// A zero previous value leaves growth null instead of dividing by zero. Example:
				// 200 followed by 250 gives ((250 - 200) / 200) * 100 = 25.0.
				if (previousValue != 0) {
					growth = ((currentValue - previousValue) / previousValue) * 100;
					// Round the growth to two decimal places
					growth = round(growth, 2);
				}

				obj.put("previousPeriod", prevKey.toString());
				obj.put("growthPercent", growth != null ? growth : JSONObject.NULL);
			} else {
				obj.put("previousPeriod", JSONObject.NULL);
				obj.put("growthPercent", JSONObject.NULL);
			}

			result.put(obj);
			prevKey = current;
		}

		// Get the measure type from the GroupByAggregator
		String measureType = groupByAggregator.getMeasureJSON().getJSONObject(0).getString("measure_type");

		// Create and return an AnalyticsResult object containing the computed results
		return new AnalyticsResult(analyticsType, statisticsInput.getDimensionField(),
				statisticsInput.getMeasureFields(), result, measureType, false);
	}

	/**
	 * A PeriodKey represents a unique period in time, such as a year, month,
	 * quarter, week, or specific date, allowing the reducer to compare and
	 * sequence periods.
	 */
	public static class PeriodKey implements Comparable<PeriodKey> {
		/**
		 * Year is always set. At most one of week, month, quarter or date is added to it, and a
		 * key with none of them stands for a whole year.
		 */
		Integer year, month, quarter, week;
		LocalDate date;

		public PeriodKey(int y) {
			this.year = y;
		}

		public PeriodKey(int y, int m) {
			this.year = y;
			this.month = m;
		}

		public PeriodKey(int y, int q, boolean isQuarter) {
			this.year = y;
			this.quarter = q;
		}

		/**
		 * Creates a PeriodKey from a date string in the format "yyyy/M/d".
		 * 
		 * @param dateStr The date string to be parsed.
		 * @return A new PeriodKey object representing the parsed date.
		 */
		public static PeriodKey fromDate(String dateStr) {
			// M and d accept one or two digits, so unpadded month and day values parse. Any other
			// layout throws DateTimeParseException.
			DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy/M/d");
			LocalDate d = LocalDate.parse(dateStr, fmt);
			PeriodKey pk = new PeriodKey(d.getYear());
			pk.date = d;
			return pk;
		}

		/**
		 * Gets the number of ISO weeks in a given year. Some years have 52 weeks, while
		 * others have 53.
		 * 
		 * @param y The year to check.
		 * @return The number of ISO weeks in the year.
		 */
		private int getIsoWeeksInYear(int y) {
			// December 28 always falls in the last ISO week of its year, so this returns 52 or 53.
			LocalDate dt = LocalDate.of(y, 12, 28);
			return dt.get(WeekFields.ISO.weekOfWeekBasedYear());
		}

		/**
		 * Compares this PeriodKey with another PeriodKey to determine their ordering.
		 * Compares based on date, week, month, quarter, or year as applicable.
		 * 
		 * @param o The PeriodKey to compare with.
		 * @return A negative integer, zero, or positive integer as this PeriodKey is
		 *         less than, equal to, or greater than the specified PeriodKey.
		 */
		@Override
		public int compareTo(PeriodKey o) {
			// Keys are compared on the finest field both sides share. Keys of different kinds fall
			// back to comparing year only, so one map should hold a single granularity.
			if (this.date != null && o.date != null) {
				return this.date.compareTo(o.date);
			}

			if (this.week != null && o.week != null) {
				int cmp = this.year.compareTo(o.year);
				if (cmp != 0) {
					return cmp;
				}

				return this.week.compareTo(o.week);
			}

			if (this.month != null && o.month != null) {
				int cmp = this.year.compareTo(o.year);
				if (cmp != 0) {
					return cmp;
				}
				return this.month.compareTo(o.month);
			}

			if (this.quarter != null && o.quarter != null) {
				int cmp = this.year.compareTo(o.year);
				if (cmp != 0) {
					return cmp;
				}
				return this.quarter.compareTo(o.quarter);
			}

			return this.year.compareTo(o.year);
		}

		/**
		 * Determines if this PeriodKey is the direct previous period of another
		 * PeriodKey.
		 * 
		 * @param next The next PeriodKey to compare with.
		 * @return true if this PeriodKey is the direct previous period of the next
		 *         PeriodKey; otherwise false.
		 */
		public boolean isDirectPrevious(PeriodKey next) {
			if (this.date != null && next.date != null) {
				return this.date.plusDays(1).equals(next.date);
			}

			if (this.week != null && next.week != null) {
				// Weeks wrap using the week count of this key's year. For example, week 52 of a
				// 52-week year is followed by week 1 of the next year.
				int maxWeeks = getIsoWeeksInYear(this.year);
				int expectedWeek = this.week + 1;
				int expectedYear = this.year;

				if (expectedWeek > maxWeeks) {
					expectedWeek = 1;
					expectedYear = this.year + 1;
				}

				return Objects.equals(next.year, expectedYear) && Objects.equals(next.week, expectedWeek);
			}

			if (this.month != null && next.month != null) {
				// YearMonth handles the rollover from December to January of the next year.
				YearMonth ym = YearMonth.of(this.year, this.month);
				YearMonth ymNext = ym.plusMonths(1);

				return ymNext.getYear() == next.year && ymNext.getMonthValue() == next.month;
			}

			if (this.quarter != null && next.quarter != null) {
				int expYear = this.year;
				int expQuarter = this.quarter + 1;

				// Q4 is followed by Q1 of the next year.
				if (expQuarter > 4) {
					expQuarter = 1;
					expYear += 1;
				}

				return next.year == expYear && next.quarter == expQuarter;
			}

			// Year-only keys are adjacent only when the years differ by exactly one.
			return next.year == this.year + 1;
		}

		@Override
		public String toString() {
			if (this.date != null) {
				return this.date.toString();
			}

			if (this.week != null) {
				// Output forms are year-Wweek, year-month with no zero padding, year-Qquarter, or
				// the ISO date.
				return this.year + "-W" + this.week;
			}

			if (this.month != null) {
				return this.year + "-" + this.month;
			}

			if (this.quarter != null) {
				return this.year + "-Q" + this.quarter;
			}

			return this.year.toString();
		}
	}

	/**
	 * Parses the period data from the given JSONObject based on the specified type.
	 * 
	 * @param type        The TimeGranularity type (day, week, month, etc.).
	 * @param bucketValue The JSONObject containing the period data.
	 * @return A PeriodKey object representing the parsed period.
	 */
	private PeriodKey parsePeriod(com.adventnet.zoho.search.statistics.Type.TimeGranularity type,
			JSONObject bucketValue) {
		switch (type) {
		case YEAR:
			return new PeriodKey(bucketValue.getInt("year"));
		case MONTH:
			// Month names are matched case-insensitively. An unknown name throws
			// IllegalArgumentException.
			return new PeriodKey(bucketValue.getInt("year"), monthToNumber(bucketValue.getString("month")));
		case QUARTER:
			return new PeriodKey(bucketValue.getInt("year"), bucketValue.getInt("quarter"), true);
		case DAY:
			return PeriodKey.fromDate(bucketValue.getString("date"));
		case WEEK:
			PeriodKey pk = new PeriodKey(bucketValue.getInt("year"));
			pk.week = bucketValue.getInt("week");
			return pk;
		default:
			throw new IllegalArgumentException("Unsupported period type: " + type);
		}
	}

	/**
	 * Converts a month's name to its corresponding numeric value.
	 * 
	 * @param m The month name (e.g., "JANUARY").
	 * @return The numeric value of the month (1 for January, 2 for February, etc.).
	 */
	private int monthToNumber(String m) {
		return Month.valueOf(m.toUpperCase()).getValue();
	}

	/**
	 * Rounds a double value to the specified number of decimal places.
	 * 
	 * @param v      The value to round.
	 * @param places The number of decimal places to round to.
	 * @return The rounded double value.
	 */
	private double round(double v, int places) {
		// Example: 12.3456 becomes 1234.56, rounds to 1235, and gives 12.35.
		return Math.round(v * Math.pow(10, places)) / Math.pow(10, places);
	}
}
