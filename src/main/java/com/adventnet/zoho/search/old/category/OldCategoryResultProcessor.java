/*
 * Builds the category (facet) counts for one index type's search results and renders them as JSON
 * or as a DOM element. getCategoryResult starts from the category object already attached to the
 * search results, or an empty one, and records the index type and result count on it. For each
 * service or doc-owner facet that the query requested but did not already list among its facet
 * fields, it adds one count, equal to the whole result count, to a fresh OldCategory, then merges
 * in the counts the search results already held. getJSON and getDocument read the same layout: a
 * traversed path of "id$$display" strings, and a map keyed by {category_id, display_name} maps
 * whose values map each subcategory id to a map holding "count" and "display_name".
 */
package com.adventnet.zoho.search.old.category;

import com.adventnet.zoho.search.SearchQueryObject;
import com.adventnet.zoho.search.category.CategoryDataServer;
import com.adventnet.zoho.search.category.CategoryDefn;
import com.adventnet.zoho.search.category.CategoryResultProcessor;
import com.adventnet.zoho.search.category.FacetFieldDefn;
import com.adventnet.zoho.search.category.resultobjects.CategoryResultObject;
import com.adventnet.zoho.search.results.SearchResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Category definitions for parent facets are looked up under the inherited serviceName field given
 * to the constructor.
 */
public class OldCategoryResultProcessor extends CategoryResultProcessor {

    private static final Logger LOGGER = Logger.getLogger(OldCategoryResultProcessor.class.getName());

    public OldCategoryResultProcessor(String serviceName){
        super(serviceName);
    }

    /**
     * Extract the category information from the search results. The result-set is processed depending on the index type.
     */
    public CategoryResultObject getCategoryResult(int indexType, int noOfResults, HashMap oldCategoryFacetMap, SearchQueryObject sqo, SearchResults searchResults) throws Exception {

        OldCategory finalCategoryResultObj = new OldCategory();

        LOGGER.log(Level.FINER, "inside fetch category");

        CategoryResultObject categoryObjFromSearchResults = searchResults.getCategory();
        // The category object on the search results must be an OldCategory, or this cast throws
        // ClassCastException; a null one is replaced by an empty OldCategory.
        OldCategory categoryObj = (categoryObjFromSearchResults == null ? new OldCategory() : (OldCategory) categoryObjFromSearchResults);
        ArrayList oldCategoryFacetNames = (ArrayList) sqo.getFacetNames();

        // These setters change the object that came from the search results, not the returned one;
        // the count set here is read back as the value added for every matched facet entry below.
        categoryObj.setIndexType(indexType);
        categoryObj.setResultCount(noOfResults);

        LOGGER.log(Level.FINER, "number of results for index type {0} is  : {1}", new Object[]{indexType, noOfResults});

        HashMap facetMap = sqo.getFacetFields();

        String docOwnerFacetName = null;
        boolean docOwnerFacetAvailable = false;
        boolean serviceFacetAvaliable = false;
        String serviceFacetName = null;

        // The last matching facet name wins; a facet already present in the facet fields disables it
        for (int k = 0; k < oldCategoryFacetNames.size(); k++) {
            String facetName = (String) oldCategoryFacetNames.get(k);
            // Facet names must hold at least two "$$" separators: the parent category id is taken
            // between the first and the last one, so "doc_owner$$7$$x" gives "7". A name with a
            // single "$$" makes that substring throw StringIndexOutOfBoundsException.
            if (facetName.startsWith("doc_owner$$")) {
                docOwnerFacetName = facetName;
                docOwnerFacetAvailable = true;
                for (Iterator iter = facetMap.keySet().iterator(); iter.hasNext();) {
                    String key = (String) iter.next();
                    if (key.startsWith("doc_owner$$")) {
                        docOwnerFacetAvailable = false;
                        break;
                    }
                }
            }
            if (facetName.startsWith("service$$")) {
                serviceFacetName = facetName;
                serviceFacetAvaliable = true;
                for (Iterator iter = facetMap.keySet().iterator(); iter.hasNext();) {
                    String key = (String) iter.next();
                    if (key.startsWith("service$$")) {
                        serviceFacetAvaliable = false;
                        break;
                    }
                }
            }
        }

        // Runs only when a service facet was requested and no key in the query's facet fields
        // starts with "service$$".
        if (serviceFacetAvaliable) {

            // The map passed in must hold a list for this facet name, or the loop below fails on
            // null. Each entry is read as "field$$categId$$...", with the field before the first
            // "$$".
            ArrayList serviceList = (ArrayList) oldCategoryFacetMap.get(serviceFacetName);
            String parentCategId = serviceFacetName.substring(serviceFacetName.indexOf("$$") + 2, serviceFacetName.lastIndexOf("$$"));

            CategoryDefn parentCategDefn = (CategoryDefn) CategoryDataServer.getCategDefn(this.serviceName, parentCategId);
            String parentDisplayName = parentCategDefn.getDisplayName();

            for (int z = 0; z < serviceList.size(); z++) {
                String serviceStr = (String) serviceList.get(z);
                String categField = serviceStr.substring(0, serviceStr.indexOf("$$"));
                String categId = serviceStr.substring(serviceStr.indexOf("$$") + 2, serviceStr.lastIndexOf("$$"));

                String indexNameStr = sqo.getStoreName();
                String serviceName = indexNameStr.substring(0, indexNameStr.indexOf('_'));

                // Only the first entry whose field equals that prefix is counted; the break stops
                // the loop, so at most one service subcategory is added per call.
                if (serviceName.equals(categField)) {
                    FacetFieldDefn facetFieldDefn = (FacetFieldDefn) CategoryDataServer.getCategDefn(serviceName, categId);
                    String displayName = facetFieldDefn.getDisplayName();

                    int totalResCount = categoryObj.getResultCount();
                    // The value added is the whole result count for this index type, not a
                    // per-subcategory count.
                    finalCategoryResultObj.addCategCount(parentCategId, parentDisplayName, categId, displayName, totalResCount);

                    LOGGER.log(Level.FINEST, "adding to categ map {0} no of results {1}", new Object[]{serviceName, totalResCount});
                    break;
                }
            }

        }


        // Runs only when a doc-owner facet was requested and no key in the query's facet fields
        // starts with "doc_owner$$".
        if (docOwnerFacetAvailable) {

            ArrayList docOwnerList = (ArrayList) oldCategoryFacetMap.get(docOwnerFacetName);
            String parentCategId = docOwnerFacetName.substring(docOwnerFacetName.indexOf("$$") + 2, docOwnerFacetName.lastIndexOf("$$"));

            CategoryDefn parentCategDefn = (CategoryDefn) CategoryDataServer.getCategDefn(this.serviceName, parentCategId);
            String parentDisplayName = parentCategDefn.getDisplayName();

            for (int z = 0; z < docOwnerList.size(); z++) {

                String docOwnerStr = (String) docOwnerList.get(z);
                String categField = docOwnerStr.substring(0, docOwnerStr.indexOf("$$"));
                String categId = docOwnerStr.substring(docOwnerStr.indexOf("$$") + 2, docOwnerStr.lastIndexOf("$$"));
                // The definition is looked up for every entry visited, before its field is
                // checked, so each entry up to the matching one needs a definition that casts to
                // FacetFieldDefn.
                FacetFieldDefn facetFieldDefn = (FacetFieldDefn) CategoryDataServer.getCategDefn(this.serviceName, categId);
                String displayName = facetFieldDefn.getDisplayName();

                int totalResCount = categoryObj.getResultCount();
                // Index types map to fields as 1 USER_DOCS, 2 SHARED_DOCS, 3 GROUP_DOCS, 5
                // ORG_PUBLIC_DOCS, 6 WORKSPACE_DOCS and 7 SHARED_FOLDER_DOCS. Any other type, such
                // as 4, adds nothing, and the first matching entry ends the loop.
                if (indexType == 1 && categField.equals("USER_DOCS")) {
                    finalCategoryResultObj.addCategCount(parentCategId, parentDisplayName, categId, displayName, totalResCount);
                    break;
                } else if (indexType == 2 && categField.equals("SHARED_DOCS")) {
                    finalCategoryResultObj.addCategCount(parentCategId, parentDisplayName, categId, displayName, totalResCount);
                    break;
                } else if (indexType == 3 && categField.equals("GROUP_DOCS")) {
                    finalCategoryResultObj.addCategCount(parentCategId, parentDisplayName, categId, displayName, totalResCount);
                    break;
                } else if (indexType == 5 && categField.equals("ORG_PUBLIC_DOCS")) {
                    finalCategoryResultObj.addCategCount(parentCategId, parentDisplayName, categId, displayName, totalResCount);
                    break;
                } else if (indexType == 6 && categField.equals("WORKSPACE_DOCS")) {
                    finalCategoryResultObj.addCategCount(parentCategId, parentDisplayName, categId, displayName, totalResCount);
                    break;
                } else if (indexType == 7 && categField.equals("SHARED_FOLDER_DOCS")) {
                    finalCategoryResultObj.addCategCount(parentCategId, parentDisplayName, categId, displayName, totalResCount);
                    break;
                }

            }

        }

        // The counts gathered here go in first, and the ones the search results already held are
        // added afterwards through the same addCategCount calls.
        mergeCategoryObjects(finalCategoryResultObj, categoryObj);

        return finalCategoryResultObj;
    }

    /** Merges the category data of one category object into another
    *
    * @param categoryObjFinal Category object which will be merged
    * @param categoryObj Category object from which the data is used to modify the above object
    */
    private void mergeCategoryObjects(OldCategory categoryObjFinal, OldCategory categoryObj) throws Exception {

        // Each key is a map with "category_id" and "display_name" for the parent; each value maps
        // a subcategory id to a map with "count" (an Integer) and "display_name".
        LinkedHashMap allCategoryMap = categoryObj.getAllCategoryMap();
        HashMap categoryMap;

        for (Iterator iterator = allCategoryMap.keySet().iterator(); iterator.hasNext();) {

            HashMap keyMap = (HashMap) iterator.next();
            String categId = (String) keyMap.get("category_id");
            String parentDisplayName = (String) keyMap.get("display_name");
            categoryMap = (HashMap) allCategoryMap.get(keyMap);

            for (Iterator categIter = categoryMap.keySet().iterator(); categIter.hasNext();) {

                String subCategId = (String) categIter.next();
                LOGGER.log(Level.FINEST, "categ map count value is {0}", categoryMap.get(subCategId));
                HashMap map = (HashMap) categoryMap.get(subCategId);
                // The count must be stored as an Integer, or this cast throws.
                int resCount = ((Integer) map.get("count")).intValue();
                String categDispName = (String) map.get("display_name");
                // The source object's parent id, its display name and each subcategory's count are
                // copied entry by entry into the target.
                categoryObjFinal.addCategCount(categId, parentDisplayName, subCategId, categDispName, resCount);
                LOGGER.log(Level.FINEST, "categ map category added to categ final object is  categ id is  : {0}facet field :  {1} facet value : {2}", new Object[]{categId, subCategId, resCount});
            }

        }

    }

    /* Returns the JSONObject of the extracted category information
    *
    * @return JSONObject representing the category information
    */
    public JSONObject getJSON(CategoryResultObject categoryResultObject) {

        // The argument must be an OldCategory, or this cast throws.
        OldCategory categoryObj = (OldCategory) categoryResultObject;

        JSONObject categoryRoot = new JSONObject();
        ArrayList categoryPath = categoryObj.getPathTraversed();
        if (categoryPath != null && categoryPath.size() > 0) {
            JSONArray categoryPathArr = new JSONArray();
            for (int i = 0; i < categoryPath.size(); i++) {
                String categoryId = (String) categoryPath.get(i);
                JSONObject jsonObj = new JSONObject();
                String displayName = null;
                // Dynamic ids are split at the last "$$", so "DYNAMIC_a$$b$$Label" gives id
                // "DYNAMIC_a$$b" and display "Label". Other ids are split at the first "$$", so
                // "12$$Mail" gives id "12" and display "Mail".
                if (categoryId.startsWith("DYNAMIC_")) {
                    displayName = categoryId.substring(categoryId.lastIndexOf("$$") + 2, categoryId.length());
                    categoryId = categoryId.substring(0, categoryId.lastIndexOf("$$")); // for dynamic categories
                } else {
                    displayName = categoryId.substring(categoryId.indexOf("$$") + 2, categoryId.length());
                    categoryId = categoryId.substring(0, categoryId.indexOf("$$"));
                }

                jsonObj.put("category_id", categoryId);
                jsonObj.put("display_name", displayName);
                categoryPathArr.put(jsonObj);
            }
            categoryRoot.put("category_path", categoryPathArr);
        }
        // Each parent category becomes a key of the root, named by its id, holding "display_name"
        // and a "facet_fields" array of {display_name, count, category_id}. The array follows the
        // subcategory map's iteration order.
        HashMap categoryMap = categoryObj.getAllCategoryMap();

        for (Iterator categIter = categoryMap.keySet().iterator(); categIter.hasNext();) {
            HashMap keyMap = (HashMap) categIter.next();
            String categoryId = (String) keyMap.get("category_id");
            String parentDisplayName = (String) keyMap.get("display_name");
            HashMap subCategMap = (HashMap) categoryMap.get(keyMap);
            Iterator subCategIter = subCategMap.keySet().iterator();
            JSONObject categJSONObj = new JSONObject(); // JSON Object representing the category
            JSONArray facetFieldArr = new JSONArray();
            while (subCategIter.hasNext()) {
                String subCategId = (String) subCategIter.next();
                HashMap map = (HashMap) subCategMap.get(subCategId);
                int subCategValue = ((Integer) map.get("count")).intValue();
                JSONObject subCategObject = new JSONObject();
                String displayName = (String) map.get("display_name");
                subCategObject.put("display_name", displayName);
                subCategObject.put("count", subCategValue);
                subCategObject.put("category_id", subCategId);
                facetFieldArr.put(subCategObject);
            }
            categJSONObj.put("facet_fields", facetFieldArr);
            categJSONObj.put("display_name", parentDisplayName);
            categoryRoot.put(categoryId, categJSONObj);
        }

        return categoryRoot;
    }

    /** Returns the Document Element of the extracted category information
    *
    * @param document Document object for which the elements are to be created.
    * @return Document element representing the category information
    */
    public Element getDocument(Document document, CategoryResultObject categoryResultObject) {
        // Produces a category-root element with one category-path child per path entry, then one
        // category child per parent, each holding sub-category children; path ids are split the
        // same way as in getJSON.
        Element categParentElem = document.createElement("category-root");
        OldCategory categoryObj = (OldCategory) categoryResultObject;
        ArrayList categoryPath = categoryObj.getPathTraversed();
        if (categoryPath != null && categoryPath.size() > 0) {
            for (int i = 0; i < categoryPath.size(); i++) {
                String categoryId = (String) categoryPath.get(i);
                String displayName = null;
                if (categoryId.startsWith("DYNAMIC_")) {
                    displayName = categoryId.substring(categoryId.lastIndexOf("$$") + 2, categoryId.length());
                    categoryId = categoryId.substring(0, categoryId.lastIndexOf("$$"));// for dynamic categories
                } else {
                    displayName = categoryId.substring(categoryId.indexOf("$$") + 2, categoryId.length());
                    categoryId = categoryId.substring(0, categoryId.indexOf("$$"));
                }
                Element categPathElem = document.createElement("category-path");
                categParentElem.appendChild(categPathElem);
                categPathElem.setAttribute("category_id", categoryId);
                categPathElem.setAttribute("display_name", displayName);
            }
        }
        HashMap categoryMap = categoryObj.getAllCategoryMap();

        Iterator categIter = categoryMap.keySet().iterator();
        while (categIter.hasNext()) {
            HashMap keyMap = (HashMap) categIter.next();
            String categoryId = (String) keyMap.get("category_id");
            String parentDisplayName = (String) keyMap.get("display_name");
            HashMap subCategMap = (HashMap) categoryMap.get(keyMap);
            Element categElem = document.createElement("category");
            categElem.setAttribute("category_id", categoryId);
            categElem.setAttribute("display_name", parentDisplayName);
            categParentElem.appendChild(categElem);
            Iterator subCategIter = subCategMap.keySet().iterator();
            while (subCategIter.hasNext()) {
                String subCategId = (String) subCategIter.next();
                HashMap map = (HashMap) subCategMap.get(subCategId);
                String displayName = (String) map.get("display_name");
                int count = ((Integer) map.get("count")).intValue();
                Element subCategElem = document.createElement("sub-category");
                // The count attribute is the decimal text of the Integer count, since DOM
                // attributes are strings.
                subCategElem.setAttribute("count", "" + count);
                subCategElem.setAttribute("category_id", subCategId);
                // When a subcategory has no display name, the display_name attribute is left off.
                if (displayName != null) {
                    subCategElem.setAttribute("display_name", displayName);
                } else {
                    displayName = subCategId;
                }               
                categElem.appendChild(subCategElem);
            }
        }
        return categParentElem;
    }

 
}
