/*
 * Builds Category results from JSON and merges the facet counts of one Category into another.
 * getCategoryInfo reads a JSON object whose keys are parent category ids and whose values are
 * arrays of facet objects, and turns each key into one CategoryResult. mergeCategoryObjects walks
 * every CategoryResult of the source Category and folds it into the target. It matches categories
 * and then facets by id with linear searches, so counts for the same facet in the same category
 * add up. The target is changed in place.
 */
package com.adventnet.zoho.search.category;

import com.adventnet.zoho.search.category.resultobjects.Category;
import com.adventnet.zoho.search.category.resultobjects.CategoryResult;
import com.adventnet.zoho.search.category.resultobjects.CategoryResultObject;
import com.adventnet.zoho.search.category.resultobjects.FacetResult;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryResObjMarshaller 
{
	protected String serviceName;
	
	private static final Logger LOGGER = Logger.getLogger(CategoryResObjMarshaller.class.getName());
	
	public CategoryResObjMarshaller(String serviceName)
	{
		this.serviceName = serviceName;
	}
	
	/**
	 * Key order follows the JSON object's iteration order. Array entries without "category_id" are
	 * skipped. getJSONArray and getInt throw JSONException when a value is not an array or "count"
	 * is missing or not a number.
	 */
	public CategoryResultObject getCategoryInfo(boolean decodedAlready, JSONObject allCategoryObj)
	{
		Category finalCategory = new Category();
		
		Iterator keyIterator = allCategoryObj.keys();
		
		while(keyIterator.hasNext())
		{
			String parentCategoryId = keyIterator.next().toString();
			JSONArray facetFieldsArray = allCategoryObj.getJSONArray(parentCategoryId);
			LOGGER.log(Level.FINER, "ParentCategoryId: {0}, FacetFields: {1}", new Object[]{parentCategoryId, facetFieldsArray});
			
			CategoryResult categoryResult = new CategoryResult(parentCategoryId);
			
			for (int i = 0 ; i < facetFieldsArray.length() ; i++)
			{
				// The cast throws ClassCastException if an array element is not a JSON object.
				JSONObject facetObj = (JSONObject) facetFieldsArray.get(i);
				
				if (facetObj.has("category_id"))
				{
					String facetId = facetObj.getString("category_id");
					
					FacetResult facetResult = new FacetResult(facetId, facetObj.getInt("count"));
					
					if (facetObj.has("display_name"))
					{
						String displayName = facetObj.getString("display_name");
						facetResult.setDisplayName(displayName);
						// The display name is stored as both the display name and the criteria
						// value of the facet.
						facetResult.setCriteriaValue(displayName);
					}
					
					categoryResult.addFacetResult(facetResult);
				}
			}
			
			finalCategory.addCategory(categoryResult);
		}
		
		return finalCategory;
	}
	
	public CategoryResultObject getCategoryObject()
	{
		return new Category();
	}
	
	/**
	 * Merges one category into the target. If the target has no category with the same id, the new
	 * CategoryResult is added as is. Otherwise each new facet is either appended to the old
	 * category or has its count added to the old facet with the same id. For example, an old "pdf"
	 * facet with count 3 and a new "pdf" facet with count 5 leave the old facet at 8.
	 */
	private void addCategoryCount(CategoryResult newCategory, Category allCategoryResult)
	{
		LOGGER.log(Level.FINER, "CategoryId: {0}, Field: {1}", new Object[]{newCategory.getCategoryId(), newCategory.getCategoryField()});

		CategoryResult oldCategory = getCategoryResult(newCategory.getCategoryId(), allCategoryResult.getCategoryList());
		
		if (oldCategory == null)
		{
			allCategoryResult.addCategory(newCategory);
			return;
		}
		
		List<FacetResult> oldCategoryFacetList = oldCategory.getFacetList();
		
		Iterator<FacetResult> facetResultIterator = newCategory.getFacetList().iterator();
		
		while (facetResultIterator.hasNext())
		{
			FacetResult newFacetRes = facetResultIterator.next();
			FacetResult oldFacetRes = getFacetResult(newFacetRes.getFacetId(), oldCategoryFacetList);
			
			if (oldFacetRes == null)
			{
				oldCategory.addFacetResult(newFacetRes);
			}
			
			else
			{
				LOGGER.log(Level.FINER, "FacetId: {0}, OldCount: {1}, NewCount: {2} ", new Object[]{newFacetRes.getFacetId(), oldFacetRes.getCount(), newFacetRes.getCount()});
				int newCount = newFacetRes.getCount() + oldFacetRes.getCount();
				oldFacetRes.setCount(newCount);
			}
		}
	}
	
	/**
	 * Returns the first category with an equal id, or null if none matches.
	 */
	private CategoryResult getCategoryResult (String categoryId, List<CategoryResult> allCategoryList)
	{
		Iterator<CategoryResult> iterator = allCategoryList.iterator();
		
		while (iterator.hasNext())
		{
			CategoryResult category = iterator.next();
			if (category.getCategoryId().equals(categoryId))
			{
				return category;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first facet with an equal id, or null, which tells the caller to append the
	 * facet.
	 */
	private FacetResult getFacetResult (String facetId, List<FacetResult> oldFacetList)
	{
		Iterator<FacetResult> facetResultIterator = oldFacetList.iterator();
		
		while (facetResultIterator.hasNext())
		{
			FacetResult facetResult = facetResultIterator.next();
			if (facetResult.getFacetId().equals(facetId))
			{
				return facetResult;
			}
		}
		
		return null;
	}
	
	/**
	 * Folds categoryObj into categoryObjToAdd. If either argument is null, nothing happens. Both
	 * must be Category instances, or the casts throw ClassCastException.
	 */
	public void mergeCategoryObjects(CategoryResultObject categoryObjToAdd, CategoryResultObject categoryObj)
	{
		LOGGER.log(Level.FINER, "== Inside ConnectorSearchResultProcessor.mergeCategoryObjects() ==");
		
		if (categoryObj == null || categoryObjToAdd == null)
		{
			return;
		}
		
		Category allCategoryResult = (Category) categoryObjToAdd;
		
		Category category = (Category) categoryObj;
		
		List<CategoryResult> categoryResultList = category.getCategoryList();
		
		Iterator<CategoryResult> categoryResultIterator = categoryResultList.iterator();
		
		while (categoryResultIterator.hasNext())
		{
			CategoryResult categoryResult = categoryResultIterator.next();
			
			addCategoryCount(categoryResult, allCategoryResult);
		}
	}
}
