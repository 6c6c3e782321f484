/*
 * Holds the settings for one category field: how many facets to return, the sort order, a display
 * name, and an optional ordered list of criteria values naming the facets expected for the field.
 * Setters fill it in and CategorySortProcessor reads it back through the getters. The stored count
 * is kept exactly as set, and only getCountToFetch applies bounds to it.
 */
package com.adventnet.zoho.search.category;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryInfo
{
	/**
	 * -1 means no count was set; getCountToFetch turns it into the default.
	 */
	private int countToFetch = -1;
	private String categoryField;
	/**
	 * Zero is the order number of CategorySortOrderEnum.COUNT_DESC.
	 */
	private int sortOrder = 0;
	private String displayName;
	/**
	 * Stays null until the first addCriteriaValue, so getCriteriaValueList can return null.
	 */
	private List<CriteriaValue> criteriaValueList;
	
	public CategoryInfo (String catField)
	{
		categoryField = catField;
	}
	
	public void setCount (int count)
	{
		countToFetch = count;
	}
	
	public void setDisplayName (String display)
	{
		displayName = display;
	}
	
	public void addCriteriaValue (CriteriaValue criteria)
	{
		if (criteriaValueList == null)
		{
			criteriaValueList = new ArrayList<CriteriaValue>();
		}
		criteriaValueList.add(criteria);
	}
	
	public void setSortOrder (int order)
	{
		sortOrder = order;
	}
	
	public List<CriteriaValue> getCriteriaValueList ()
	{
		return criteriaValueList;
	}
	
	/**
	 * Zero or negative gives the default 40, and values above 200 are capped: -1 gives 40, 500
	 * gives 200, 75 gives 75.
	 */
	public int getCountToFetch ()
	{
		if (countToFetch <= 0)
		{
			return 40;
		}

		if(countToFetch > 200)
		{
			return 200;
		}

		return countToFetch;
	}
	
	public String getDisplayName ()
	{
		return displayName;
	}
	
	public String getCategoryField ()
	{
		return categoryField;
	}
	
	public int getSortOrder ()
	{
		return sortOrder;
	}
	
	@Override
	public String toString ()
	{
		String msg = " CategoryField = " + categoryField + " , DisplayName = " + displayName + " , Sort = " + sortOrder + " , CountToFetch = " + countToFetch + " , CriteriaList = [";
		
		if (criteriaValueList != null && criteriaValueList.size() > 0)
		{
			Iterator<CriteriaValue> iterator = criteriaValueList.iterator();
			
			while (iterator.hasNext())
			{
				msg += iterator.next().toString() + " , ";
			}
		}
		
		msg += "]";
		
		return msg;
	}
	
	/**
	 * Inner (non-static) class, so each instance needs an enclosing CategoryInfo, created as
	 * info.new CriteriaValue(id, value).
	 */
	public class CriteriaValue
	{
		private String criteriaId;
		private String criteriaValue;
		private String displayName;
		
		public CriteriaValue (String criteriaId, String criteriaValue)
		{
			this.criteriaId = criteriaId;
			this.criteriaValue = criteriaValue;
		}
		
		public void setDisplayName (String displayName)
		{
			this.displayName = displayName;
		}
		
		public String getCriteriaId ()
		{
			return criteriaId;
		}
		
		public String getCriteriaValue ()
		{
			return criteriaValue;
		}
		
		public String getDisplayName ()
		{
			return displayName;
		}
		
		@Override
		public String toString ()
		{
			return " CriteriaId = " + criteriaId + " , CriteriaValue = " + criteriaValue + " , DisplayName = " + displayName;
		}
	}
}
