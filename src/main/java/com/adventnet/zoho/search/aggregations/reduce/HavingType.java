/*
 * Parses a having operator from its sign or its constant name, then tests one bucket's measure
 * value against the condition value. Both values go through BigDecimal built from their string
 * forms, so integers, longs and doubles compare by numeric value.
 */
package com.adventnet.zoho.search.aggregations.reduce;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Operators of a group-by having condition, such as {"field_name_measure_type" : "price::AVG",
 * "operator" : "<=", "value" : 50}.
 */
public enum HavingType
{
	EQUAL("="), NOT_EQUAL("!="), GREATER_THAN(">"), GREATER_THAN_OR_EQUAL(">="), LESS_THAN("<"), LESS_THAN_OR_EQUAL("<=");

	private final String operator;

	HavingType(String operator)
	{
		this.operator = operator;
	}

	/**
	 * Takes the operator sign or the constant's name; null for anything else.
	 */
	public static HavingType getHavingConditionEnumfromString(String operator)
	{
		// trim fails on null, so callers must pass a string.
		String op = operator.trim();
		for(HavingType havingType : values())
		{
			// Example: ">=" and "greater_than_or_equal" both return GREATER_THAN_OR_EQUAL, while
			// "=>" returns null.
			if(havingType.operator.equals(op) || havingType.name().equalsIgnoreCase(op))
			{
				return havingType;
			}
		}
		return null;
	}

	/**
	 * True when the measure value compares to the condition value as the operator says. Both are
	 * compared as decimal numbers; a missing measure value never satisfies the condition.
	 */
	public boolean evaluateHaving(Object havingConditionValue, Object measureValue)
	{
		if(havingConditionValue == null || measureValue == null || havingConditionValue == JSONObject.NULL || measureValue == JSONObject.NULL)
		{
			return false;
		}
		// compareTo ignores scale, so 50 and 50.0 are EQUAL; a value whose string is not a number,
		// such as a double's NaN, throws NumberFormatException.
		int cmp = new BigDecimal(measureValue.toString()).compareTo(new BigDecimal(havingConditionValue.toString()));
		switch(this)
		{
		case EQUAL:
			return cmp == 0;
		case NOT_EQUAL:
			return cmp != 0;
		case GREATER_THAN:
			return cmp > 0;
		case GREATER_THAN_OR_EQUAL:
			return cmp >= 0;
		case LESS_THAN:
			return cmp < 0;
		// Only LESS_THAN_OR_EQUAL reaches the default, because every other constant has its own
		// case.
		default:
			return cmp <= 0;
		}
	}
}
