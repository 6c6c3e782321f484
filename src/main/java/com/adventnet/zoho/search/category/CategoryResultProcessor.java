/*
 * Renders a Category result as a JSON object or as a DOM element, and returns the category held by
 * search results. Both renderers walk the same structure: first the optional list of category
 * paths, then each CategoryResult with its facets. In JSON, each category becomes a property keyed
 * by its category id, beside a "category_path" array. In XML, paths and categories are child
 * elements of "category-root", and facets are "sub-category" children of their category.
 */
package com.adventnet.zoho.search.category;

import com.adventnet.zoho.search.SearchQueryObject;
import com.adventnet.zoho.search.category.resultobjects.Category;
import com.adventnet.zoho.search.category.resultobjects.CategoryPath;
import com.adventnet.zoho.search.category.resultobjects.CategoryResult;
import com.adventnet.zoho.search.category.resultobjects.CategoryResultObject;
import com.adventnet.zoho.search.category.resultobjects.FacetResult;
import com.adventnet.zoho.search.results.SearchResults;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CategoryResultProcessor
{
	protected String serviceName;

	public CategoryResultProcessor(String serviceName)
	{
		this.serviceName = serviceName;
	}

	/**
	 * Returns whatever category object the given search results carry.
	 */
	public CategoryResultObject getCategoryResult(int indexType, int noOfResults, HashMap oldCategoryFacetMap, SearchQueryObject sqo, SearchResults searchResults) throws Exception
	{
		return searchResults.getCategory();
	}

	public JSONObject getJSON(CategoryResultObject categoryResultObject)
	{
		// Throws ClassCastException if the object is not a Category.
		Category categoryObj = (Category) categoryResultObject;

		JSONObject categoryRoot = new JSONObject();

		List<CategoryPath> categoryPathList = categoryObj.getCategoryPathList();

		// A null or empty path list leaves out "category_path" entirely.
		if(categoryPathList != null && categoryPathList.size() > 0)
		{
			JSONArray categoryPathArr = new JSONArray();
			Iterator<CategoryPath> iterator = categoryPathList.iterator();

			while (iterator.hasNext())
			{
				CategoryPath categoryPath = iterator.next();

				JSONObject pathTraversedObj = new JSONObject();
				// With org.json, putting a null value removes the key, so a path without a display
				// name has only "category_id".
				pathTraversedObj.put("category_id", categoryPath.getCategoryId());
				pathTraversedObj.put("display_name", categoryPath.getDisplayName());

				categoryPathArr.put(pathTraversedObj);
			}

			categoryRoot.put("category_path", categoryPathArr);
		}

		List<CategoryResult> categoryResultList = categoryObj.getCategoryList();

		// With no categories, the result holds at most "category_path", or is an empty object.
		if (categoryResultList != null && categoryResultList.size() > 0)
		{
			Iterator <CategoryResult> iterator = categoryResultList.iterator();

			while (iterator.hasNext())
			{
				CategoryResult categoryResult = iterator.next();

				JSONArray facetFieldArr = new JSONArray();
				List<FacetResult> facetResultList = categoryResult.getFacetList();

				Iterator <FacetResult> facetResultIterator = facetResultList.iterator();

				while (facetResultIterator.hasNext())
				{
					FacetResult facetResult = facetResultIterator.next();

					JSONObject facetValueObj = new JSONObject();
					facetValueObj.put("display_name", facetResult.getDisplayName());
					facetValueObj.put("count", facetResult.getCount());
					// Facets are written in list order, so the order set by CategorySortProcessor
					// is kept in the JSON array.
					facetValueObj.put("category_id", facetResult.getFacetId());

					facetFieldArr.put(facetValueObj);
				}

				JSONObject categJSONObj = new JSONObject();
				categJSONObj.put("facet_fields", facetFieldArr);
				categJSONObj.put("display_name", categoryResult.getDisplayName());

				// Categories with the same id overwrite each other, so only the last one is kept.
				categoryRoot.put(categoryResult.getCategoryId(), categJSONObj);
			}
		}

		return categoryRoot;
	}

	/**
	 * Unlike getJSON, this does not check the category list for null, so the Category must hold a
	 * non-null list.
	 */
	public Element getDocument(Document document, CategoryResultObject categoryResultObject)
	{
		Element categoryRootElement = document.createElement("category-root");
		Category categoryObj = (Category) categoryResultObject;

		List<CategoryPath> categoryPathList = categoryObj.getCategoryPathList();

		if (categoryPathList != null && categoryPathList.size() > 0)
		{
			Iterator<CategoryPath> iterator = categoryPathList.iterator();

			while(iterator.hasNext())
			{
				CategoryPath categoryPath = iterator.next();

				Element categoryPathElement = document.createElement("category-path");
				categoryPathElement.setAttribute("category_id", categoryPath.getCategoryId());
				categoryPathElement.setAttribute("display_name", categoryPath.getDisplayName());

				categoryRootElement.appendChild(categoryPathElement);
			}
		}

		List<CategoryResult> categoryResultList = categoryObj.getCategoryList();

		Iterator <CategoryResult> iterator = categoryResultList.iterator();

		while (iterator.hasNext())
		{
			CategoryResult categoryResult = iterator.next();

			Element categoryElement = document.createElement("category");
			categoryElement.setAttribute("category_id", categoryResult.getCategoryId());
			categoryElement.setAttribute("display_name", categoryResult.getDisplayName());

			// The category element is attached first, and its sub-category children are appended
			// to it afterwards.
			categoryRootElement.appendChild(categoryElement);

			List<FacetResult> facetResultList = categoryResult.getFacetList();

			Iterator <FacetResult> facetResultIterator = facetResultList.iterator();

			while (facetResultIterator.hasNext())
			{
				FacetResult facetResult = facetResultIterator.next();

				Element facetElement = document.createElement("sub-category");
				// DOM attributes are strings, so the int count is concatenated with an empty
				// string.
				facetElement.setAttribute("count", facetResult.getCount() + "");
				facetElement.setAttribute("category_id", facetResult.getFacetId());
				facetElement.setAttribute("display_name", facetResult.getDisplayName());

				categoryElement.appendChild(facetElement);
			}

		}

		return categoryRootElement;
	}
}
