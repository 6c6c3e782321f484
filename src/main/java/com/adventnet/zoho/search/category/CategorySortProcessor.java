/*
 * Reorders and trims each category's facets using the CategoryInfo held in a shared
 * CategoryProcessorObject. getFinalCategory keeps only categories that have info. When the sort
 * order is DEFINED_FACET_ORDER and criteria exist, it calls sortByDefinedFacetOrder; otherwise it
 * calls sortByCountDesc. sortByCountDesc first reuses sortByDefinedFacetOrder in non-defined mode,
 * which limits the facets to the criteria list. It then sorts by count, descending, and cuts the
 * list to getCountToFetch. Each CategoryResult is changed in place and then added to a new
 * Category.
 */
package com.adventnet.zoho.search.category;

import com.adventnet.zoho.search.category.resultobjects.Category;
import com.adventnet.zoho.search.category.resultobjects.CategoryResult;
import com.adventnet.zoho.search.category.resultobjects.FacetResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CategorySortProcessor
{
	private CategoryProcessorObject categoryProcessorObject;
	
	private static final Logger LOGGER = Logger.getLogger(CategorySortProcessor.class.getName());
	
	public CategorySortProcessor (CategoryProcessorObject categoryProcessorObject)
	{
		this.categoryProcessorObject = categoryProcessorObject;
	}

	/**
	 * Categories without CategoryInfo are left out of the result. Every sort order other than
	 * DEFINED_FACET_ORDER, including the ascending ones, is handled as count descending.
	 */
	public Category getFinalCategory (Category category)
	{
		Category finalCategory = new Category();
		
		Iterator<CategoryResult> iterator = category.getCategoryList().iterator();
		
		while (iterator.hasNext())
		{
			CategoryResult categoryResult = iterator.next();
			
			String categoryId = categoryResult.getCategoryId();
			
			CategoryInfo categoryInfo = categoryProcessorObject.getCategoryInfo(categoryId);
			
			LOGGER.log(Level.FINER, "CategoryId: {0}, CategoryInfo: {1}", new Object[]{categoryId, categoryInfo});
			
			if(categoryInfo!=null)
			{
				int sortOrder = categoryInfo.getSortOrder();
				
				List<CategoryInfo.CriteriaValue> criteriaValueList = categoryInfo.getCriteriaValueList();
				
				if (criteriaValueList != null && criteriaValueList.size() > 0)
				{
					if (sortOrder == CategorySortOrderEnum.DEFINED_FACET_ORDER.getOrder())
					{
						sortByDefinedFacetOrder(categoryInfo, categoryResult, true);
					}

					else
					{
						sortByCountDesc(categoryInfo, categoryResult);
					}
				}

				else
				{
					sortByCountDesc(categoryInfo, categoryResult);
				}

				finalCategory.addCategory(categoryResult);
			}
		}
		
		return finalCategory;
	}
	
	/**
	 * Rebuilds the facet list in criteria order. For each criteria value it takes the facet with
	 * the matching id, or a zero-count placeholder, and copies the criteria's display name and
	 * value onto it. Facets not named by any criteria are dropped. In defined mode, when there are
	 * more criteria than count, facets with hits are taken first up to count, and then zero-count
	 * ones fill the slots left. Example: with count 2 and criteria A, B, C holding counts 0, 4, 0,
	 * the result is B, A.
	 */
	private void sortByDefinedFacetOrder (CategoryInfo categoryInfo, CategoryResult categoryResult, boolean isDefinedSort)
	{
		List<CategoryInfo.CriteriaValue> criteriaValueList = categoryInfo.getCriteriaValueList();
		
		int count = categoryInfo.getCountToFetch();
		
		List<FacetResult> tempFacetList = new ArrayList<FacetResult>();
		// The copy keeps the original facets available for matching after the category's list is
		// cleared.
		tempFacetList.addAll(categoryResult.getFacetList());

		categoryResult.clearFacetList();

		// Facets with zero count, used to fill up the result when too few facets have hits
		List<FacetResult> emptyFacetList = null;

		Iterator<CategoryInfo.CriteriaValue> iterator = criteriaValueList.iterator();
		
		while (iterator.hasNext())
		{
			CategoryInfo.CriteriaValue criteriaValue = iterator.next();

			String criteriaId = criteriaValue.getCriteriaId();
			
			FacetResult newFacetResult = null;
			
			Iterator<FacetResult> facetResultIterator = tempFacetList.iterator();
			
			while (facetResultIterator.hasNext())
			{
				FacetResult facetResult = facetResultIterator.next();
				
				if (facetResult.getFacetId().equals(criteriaId))
				{
					newFacetResult = facetResult;
					break;
				}
			}
			
			if (newFacetResult == null)
			{
				// The placeholder ensures each criteria value still appears when the field has no
				// hits for it.
				newFacetResult = new FacetResult(criteriaId, 0);
			}

			newFacetResult.setDisplayName(criteriaValue.getDisplayName());
			newFacetResult.setCriteriaValue(criteriaValue.getCriteriaValue());
			
			if (isDefinedSort)
			{
				if (criteriaValueList.size() > count)
				{
					int size = categoryResult.getFacetList().size();
					
					// Once count facets with hits are collected, the loop stops and the remaining
					// criteria are not examined.
					if (size >= count)
					{
						break;
					}
					
					int value = newFacetResult.getCount();
					
					if (value > 0)
					{
						categoryResult.addFacetResult(newFacetResult);
					}
					
					else
					{
						if (emptyFacetList == null)
						{
							emptyFacetList = new ArrayList<FacetResult>();
						}
						
						emptyFacetList.add(newFacetResult);
					}
				}
				
				else
				{
					categoryResult.addFacetResult(newFacetResult);
				}
			}
			
			else
			{
				categoryResult.addFacetResult(newFacetResult);
			}
		}
		
		if (isDefinedSort)
		{
			List<FacetResult> facetResultAfterSort = categoryResult.getFacetList();
		
			// Filling happens only when there are more criteria than count and fewer than count
			// facets with hits. Zero-count facets are added in criteria order until count is
			// reached or they run out.
			if (criteriaValueList.size() > count && facetResultAfterSort.size() < count && emptyFacetList != null && emptyFacetList.size() > 0)
			{
				for (int i = 0, remaining = count - facetResultAfterSort.size() ; i < remaining && i < emptyFacetList.size() ; i++)
				{
					FacetResult facetResult = emptyFacetList.get(i);
					
					categoryResult.addFacetResult(facetResult);
				}
			}

			// Only defined mode sets these here, because sortByCountDesc sets them itself after
			// this call.
			categoryResult.setCategoryField(categoryInfo.getCategoryField());
			categoryResult.setDisplayName(categoryInfo.getDisplayName());
		}
		
		LOGGER.log(Level.FINER, "== Sort by defined order == Result: {0}", new Object[]{categoryResult.toString()});
	}
	
	private void sortByCountDesc (CategoryInfo categoryInfo, CategoryResult categoryResult)
	{
		List<CategoryInfo.CriteriaValue> criteriaValueList = categoryInfo.getCriteriaValueList();
		
		int count = categoryInfo.getCountToFetch();
		
		if (criteriaValueList != null && criteriaValueList.size() > 0)
		{
			sortByDefinedFacetOrder(categoryInfo, categoryResult, false);
		}
		
		categoryResult.setDisplayName(categoryInfo.getDisplayName());
		
		categoryResult.setCategoryField(categoryInfo.getCategoryField());
		
		// Reverses the natural Integer order. Collections.sort is stable, so equal counts keep
		// their previous order, which is criteria order when criteria exist.
		Comparator<FacetResult> countComparator = Comparator.comparing(FacetResult::getCount).reversed();
		
		List<FacetResult> facetResultList = categoryResult.getFacetList();
		
		Collections.sort(facetResultList, countComparator);
		
		if (facetResultList.size() > count)
		{
			// Removes entries from the end until count remain. With 45 facets and count 40,
			// indices 44 down to 40 are removed.
			for (int i = facetResultList.size() ; i > count ; i--)
			{
				facetResultList.remove(i-1);
			}

		}
		
		LOGGER.log(Level.FINER, "== Sort by count desc == Result: {0}", new Object[]{categoryResult.toString()});
	}
}
