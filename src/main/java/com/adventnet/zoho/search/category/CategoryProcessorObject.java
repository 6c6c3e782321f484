/*
 * Carries the state for one category processing pass: a DFSCategoryObject, the category path
 * traversed so far, and a map from category id to CategoryInfo. CategorySortProcessor reads that
 * map to decide how each category's facets are sorted and trimmed. The path list and the map are
 * created lazily on the first add.
 */
package com.adventnet.zoho.search.category;

import com.adventnet.zoho.search.category.resultobjects.CategoryPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryProcessorObject
{
	private DFSCategoryObject dfsCategoryObject;
	/**
	 * Null until addCategoryPath is first called, so getCategoryPath can return null.
	 */
	private List<CategoryPath> traversedCategoryPathList = null;
	private Map<String, CategoryInfo> categoryIdVsInfoMap = null;
	
	public void setDfsCategoryObject (DFSCategoryObject object)
	{
		dfsCategoryObject = object;
	}
	
	public void addCategoryPath (CategoryPath path)
	{
		if (traversedCategoryPathList == null)
		{
			traversedCategoryPathList = new ArrayList<CategoryPath>();
		}
		
		traversedCategoryPathList.add(path);
	}
	
	public void addCategoryInfo (String id, CategoryInfo categoryInfo)
	{
		if (categoryIdVsInfoMap == null)
		{
			categoryIdVsInfoMap = new HashMap<String, CategoryInfo>();
		}
		
		// Adding info under an existing id replaces the earlier info.
		categoryIdVsInfoMap.put(id, categoryInfo);
	}
	
	public DFSCategoryObject getDfsCategoryObject ()
	{
		return dfsCategoryObject;
	}
	
	public List<CategoryPath> getCategoryPath ()
	{
		return traversedCategoryPathList;
	}
	
	/**
	 * Returns null both when no info was ever added and when the id is unknown.
	 */
	public CategoryInfo getCategoryInfo (String categoryId)
	{
		if (categoryIdVsInfoMap != null && categoryIdVsInfoMap.containsKey(categoryId))
		{
			return categoryIdVsInfoMap.get(categoryId);
		}
		
		return null;
	}
}
