/*
 * Base type of every aggregation request. Subclasses add settings for their own kind, while this
 * class keeps the common name, field, kind and an optional order number.
 */
package com.adventnet.zoho.search.aggregations;

/**
 * One requested aggregation: its name, the field it runs on and that field's type (see
 * Type.FieldDataType).
 */
public abstract class Aggregator
{
	/**
	 * These two are public and mutable, unlike the private members, so any code can read or change
	 * them directly.
	 */
	public String fieldName;
	public int fieldType;
	private String aggregationName;
	private Type aggType;
	/**
	 * Null until setOrderID runs; the getter returns the boxed value, so unboxing it before it is
	 * set throws.
	 */
	private Integer orderID;

	public Aggregator(String aggregationName, String fieldName, Type aggType, int fieldType)
	{
		this.aggregationName = aggregationName;
		this.fieldName = fieldName;
		this.aggType = aggType;
		this.fieldType = fieldType;
	}

	public String getAggregationName()
	{
		return aggregationName;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public Type getAggType()
	{
		return aggType;
	}

	public Integer getOrderID()
	{
		return orderID;
	}

	public void setOrderID(int orderID)
	{
		this.orderID = orderID;
	}
}
