/*
 * Lists the facet sort orders, each with an order number and a short name, and maps either form
 * back to a constant. Unknown input falls back to COUNT_DESC. Two static lookup maps are filled
 * once from values() in the static initializer.
 */
package com.adventnet.zoho.search.category;

import java.util.HashMap;
import java.util.Map;

public enum CategorySortOrderEnum
{
	COUNT_DESC (0, "count"), COUNT_ASC (1, "count_asc"), DEFINED_FACET_ORDER (2, "defined"), VALUE_DESC (3, "values"), VALUE_ASC (4, "values_asc");
	
	private int type;
	private String name;
	
	/**
	 * These maps must be declared above the static block. Static initializers run in text order
	 * after the enum constants, so the maps exist when the block fills them.
	 */
	private static Map<Integer, CategorySortOrderEnum> typeVsSortEnumMap = new HashMap<Integer, CategorySortOrderEnum>();
	
	private static Map<String, CategorySortOrderEnum> nameVsSortEnumMap = new HashMap<String, CategorySortOrderEnum>();
	
	static
	{
		for (CategorySortOrderEnum sortEnum: values())
		{
			typeVsSortEnumMap.put(sortEnum.type, sortEnum);
			nameVsSortEnumMap.put(sortEnum.name, sortEnum);
		}
	}
	
	public static final CategorySortOrderEnum DEFAULT = COUNT_DESC;
	
	private CategorySortOrderEnum (int type, String string)
	{
		this.type = type;
		this.name = string;
	}
	
	public int getOrder()
	{
		return type;
	}
	
	public String getName ()
	{
		return name;
	}
	
	/**
	 * For example, 2 gives DEFINED_FACET_ORDER and 7 gives COUNT_DESC. Use contains to tell an
	 * unknown number apart from an explicit 0.
	 */
	public static CategorySortOrderEnum getSortEnum (int order)
	{
		if (typeVsSortEnumMap.containsKey(order))
		{
			return typeVsSortEnumMap.get(order);
		}
		
		return DEFAULT;
	}
	
	public static boolean contains (int order)
	{
		if (typeVsSortEnumMap.containsKey(order))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Matching is exact and case-sensitive. Unknown names and null both return DEFAULT.
	 */
	public static CategorySortOrderEnum getSortEnum (String name)
	{
		if (nameVsSortEnumMap.containsKey(name))
		{
			return nameVsSortEnumMap.get(name);
		}
		
		return DEFAULT;
	}
}
