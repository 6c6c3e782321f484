/*
 * Names the aggregation kinds and which of them suit numeric or string fields, and nests the
 * group-by measure kinds and the field type codes. Both name lookups trim their argument and
 * ignore case, so " max " finds MAX.
 */
package com.adventnet.zoho.search.aggregations;

import java.util.EnumSet;
import java.util.Set;

/**
 * Aggregation kinds. COUNT is only a group-by measure, never an aggregation of its own.
 */
public enum Type
{
	MAX, MIN, SUM, AVG, CARDINALITY, PERCENTILE, GROUPBY, COUNT;

	/**
	 * Every kind except COUNT suits numeric fields; string fields allow only cardinality and
	 * group-by.
	 */
	private static final Set<Type> NUMERIC_AGGREGATORS = EnumSet.of(MAX, MIN, SUM, AVG, CARDINALITY, PERCENTILE, GROUPBY);
	private static final Set<Type> STRING_AGGREGATORS = EnumSet.of(CARDINALITY, GROUPBY);

	/**
	 * Case-insensitive; null for an unknown name.
	 */
	public static Type getAggregatorType(String aggregationType)
	{
		for(Type type : values())
		{
			// trim runs on the argument, so it must not be null.
			if(type.name().equalsIgnoreCase(aggregationType.trim()))
			{
				return type;
			}
		}
		return null;
	}

	public static Set<Type> getNumericAggregators()
	{
		return NUMERIC_AGGREGATORS;
	}

	public static Set<Type> getStringAggregators()
	{
		return STRING_AGGREGATORS;
	}

	/**
	 * Measures of a group-by. The statistics measures are reduced by the statistics reducers.
	 */
	public enum MeasureType
	{
		/**
		 * The flag marks the three statistics measures; the five plain measures are false.
		 */
		COUNT(false), MAX(false), MIN(false), SUM(false), AVG(false), CORRELATION(true), COEFFICIENT_OF_VARIATION(true), STD_DEVIATION(true);

		private final boolean statistics;

		MeasureType(boolean statistics)
		{
			this.statistics = statistics;
		}

		public boolean isStatistics()
		{
			return statistics;
		}

		/**
		 * Case-insensitive; null for an unknown name.
		 */
		public static MeasureType getMeasureType(String measureType)
		{
			for(MeasureType type : values())
			{
				if(type.name().equalsIgnoreCase(measureType.trim()))
				{
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Field types as the buckets and reducers read them: 1 numeric, 2 string, 3 decimal.
	 */
	public enum FieldDataType
	{
		/**
		 * These numbers are what Aggregator.fieldType holds and what CardinalityReducer compares
		 * against.
		 */
		NUMERIC(1), STRING(2), DECIMAL(3);

		private final int value;

		FieldDataType(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}
}
