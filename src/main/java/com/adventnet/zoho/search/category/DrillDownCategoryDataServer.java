/*
 * Builds the category data for one drill-down step from the selected category and the
 * comma-separated path of earlier selections. getCategoryObject walks the service's definition
 * tree through recursive populateSubCategoryDetails, which calls addCategoryObject for each
 * definition to show. It then records each path token through populatePathTraversed and
 * addPathTraversed, and finally runs setNumericFieldsObject. Time facets become numeric ranges
 * through getTimeRange in the instance's time zone. Both result objects are created once per
 * instance, so repeated calls on one instance add to the same results.
 */
package com.adventnet.zoho.search.category;

import com.adventnet.zoho.search.category.resultobjects.CategoryPath;
import com.adventnet.zoho.search.util.FieldUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Generates the drill down category values.
 */
public class DrillDownCategoryDataServer {

    private static final Logger LOGGER = Logger.getLogger(DrillDownCategoryDataServer.class.getName());
    
    /**
     * User time zone handed to TimeCategoryUtil whenever a time facet is turned into a numeric
     * range.
     */
    private String timeZone;

    protected String serviceName;
    protected String storeName;
    protected DFSCategoryObject dfsCategoryObject = new DFSCategoryObject();
    protected CategoryProcessorObject categoryProcessorObject = new CategoryProcessorObject();

    /**
     * Copied into every CategoryInfo as the number of values to fetch.
     */
    protected int categoryCountToFetch;
    /**
     * Left null by the four-argument constructor. When null or empty, range categories are never
     * added. When non-empty, non-range categories are always added, and a range category is added
     * only if its criteria field is listed.
     */
    private ArrayList<String> categoriesToFetch;

    public DrillDownCategoryDataServer(String serviceName, String storeName, String timeZone, int categoryCount) {
        this.serviceName = serviceName;
        this.storeName = storeName;
        this.timeZone = timeZone;
        this.categoryCountToFetch = categoryCount;
    }

    public DrillDownCategoryDataServer(String serviceName, String storeName, String timeZone, int fetchCategCount, ArrayList<String> categoriesToFetch) {
        this.serviceName = serviceName;
        this.storeName = storeName;
        this.timeZone = timeZone;
        this.categoryCountToFetch = fetchCategCount;
        this.categoriesToFetch = categoriesToFetch;
    }

    /**
     * A dynamic id has the form DYNAMIC_<id>$$<value>, so "DYNAMIC_loc$$Paris" is looked up as
     * "loc". The tree walk receives the path without the current selection. The full id, value
     * included, is appended afterwards, so path "a" with id "b" becomes "a,b". A null, empty or
     * literal "null" path is replaced by the id alone.
     */
    public CategoryProcessorObject getCategoryObject(String categoryId, String pathTraversed) throws Exception {
        String currentCategId = categoryId;
        if (categoryId != null && categoryId.startsWith("DYNAMIC_")) {

            // A dynamic id without the "$$" marker makes substring throw
            // StringIndexOutOfBoundsException.
            currentCategId = categoryId.substring(categoryId.indexOf('_') + 1, categoryId.indexOf("$$"));
        }

        ArrayList categDefnList = CategoryDataServer.getCategDefn(serviceName);

        populateSubCategoryDetails(currentCategId, categDefnList, pathTraversed);
        categoryProcessorObject.setDfsCategoryObject(dfsCategoryObject);

        if (pathTraversed != null && !pathTraversed.equals("null") && !pathTraversed.trim().equals("")) {
            pathTraversed = pathTraversed + "," + categoryId;
        } else {
            pathTraversed = categoryId;

        }

        // The path is null only when both the incoming path and the id were null, in which case no
        // path is recorded.
        if (pathTraversed != null) {
            populatePathTraversed(pathTraversed);
        }
        
        setNumericFieldsObject();
        
        return categoryProcessorObject;
    }

    /**
     * Field metadata is fetched only if some numeric range, split or traversed numeric range was
     * recorded, so string-only drill-downs skip the FieldUtil lookup. A null or empty result
     * leaves the section unset.
     */
    protected void setNumericFieldsObject() throws Exception {
        if ((dfsCategoryObject.getNumericRangesObj() != null && dfsCategoryObject.getNumericRangesObj().length() > 0)
                || (dfsCategoryObject.getNumericSplitObj() != null && dfsCategoryObject.getNumericSplitObj().length() > 0)
                || (dfsCategoryObject.getNumericPathTraversedRanges() != null && dfsCategoryObject.getNumericPathTraversedRanges().length() > 0)) {
            JSONObject numericFieldsObj = FieldUtil.getNumericFacetFieldsObj(serviceName, storeName);

            if (numericFieldsObj != null && numericFieldsObj.length() > 0) {
                dfsCategoryObject.setNumericFieldsObj(numericFieldsObj);
            }
        }
    }

      /**
       * Walks one level of definitions recursively and passes the same target and path down
       * unchanged. With a target id, the matching definition's subcategories are walked again, and
       * definitions containing the target are descended into. Definitions on the traversed path
       * are also descended into but never shown. Every other definition is a sibling to show. With
       * a null or "null" target, each definition in the list is shown.
       */
      private void populateSubCategoryDetails(String categoryId, ArrayList categDefnList, String pathTraversed) throws Exception {
        ArrayList pathTraversedList = new ArrayList();
        // Path tokens are compared against each definition below. With no path, every definition
        // that is not an ancestor of the target counts as untraversed.
        if(pathTraversed != null && !pathTraversed.trim().equals("")){  
        pathTraversedList = CategoryDataServer.getPathTraversedList(pathTraversed);
        
        }

        for (int i = 0; i < categDefnList.size(); i++) {
            CategoryDefn categDefn = (CategoryDefn) categDefnList.get(i);
            String categId = categDefn.getCategoryId();

            if (categoryId != null && !categoryId.trim().equals("null")) {
                LOGGER.log(Level.FINEST, " categid is {0} category coming in is {1}", new Object[]{categId, categoryId});
                // The selected definition itself is not shown. Its children are walked with the
                // same target and land in the non-matching branch below.
                if (categId.equals(categoryId)) {
                    ArrayList categoryList = categDefn.getSubCategories();
                    LOGGER.log(Level.FINEST, " level reached drilling down {0}", categId);
                    populateSubCategoryDetails(categoryId, categoryList, pathTraversed);

                } else {
                    LOGGER.log(Level.FINEST, " finding isChild categdefn is {0}   child  category id is {1}", new Object[]{categDefn.getCategoryId(), categoryId});
                    // True when this definition has the target somewhere beneath it.
                    boolean child = CategoryDataServer.isChild(categDefn, categoryId);
                    if(!child){
                        boolean traversedChild= false;
                         for(int x=0; x<pathTraversedList.size(); x++){
                        String pathTraversedCategId = (String)pathTraversedList.get(x);
                         // A definition counts as traversed if it is a path entry or an ancestor
                         // of one. Because of the break, only the first matching path entry is
                         // handled.
                         if(CategoryDataServer.isChild(categDefn, pathTraversedCategId)|| categDefn.getCategoryId().equals(pathTraversedCategId)){
                            // Categories on the traversed path are not fetched; they are only used for traversal.
                            traversedChild= true;
                        // The path entry can resolve to a CategoryDefn or a FacetFieldDefn. For a
                        // facet, the facet's own subcategories are walked as well as this
                        // definition's.
                        Object obj = CategoryDataServer.getCategDefn(serviceName, pathTraversedCategId);
                        if (obj instanceof CategoryDefn) {
                            LOGGER.log(Level.FINEST, "-- inside categoryDefn  {0}", pathTraversedCategId);
                            ArrayList categArrayList = categDefn.getSubCategories();
                            
                            populateSubCategoryDetails(categoryId, categArrayList, pathTraversed);
                        } else { 
                            LOGGER.log(Level.FINEST, " obj is instanceof {0}  {1}", new Object[]{pathTraversedCategId, obj.getClass().getName()});
                            FacetFieldDefn facetFieldDefn = (FacetFieldDefn) obj;
                            ArrayList facetSubCategDefnList = facetFieldDefn.getSubCategories();
                            populateSubCategoryDetails(categoryId, facetSubCategDefnList, pathTraversed);
                            ArrayList subCategDefnList = categDefn.getSubCategories();
                            
                            populateSubCategoryDetails(categoryId, subCategDefnList, pathTraversed);
                        }
                         break;
                         }
                     }
                       // Without a fetch list, only non-range definitions are shown. With a list
                       // such as ["price"], a range category on price is kept, while one on size
                       // hits continue, which moves on to the next definition.
                       if(!traversedChild && ((categoriesToFetch != null && !categoriesToFetch.isEmpty()) || !categDefn.isRangeCategory())) {
                        if(categoriesToFetch != null && !categoriesToFetch.isEmpty()) {
                            boolean isRangeCategory = categDefn.isRangeCategory();
                            if(isRangeCategory) {
                                String field = categDefn.getCriteriaField();
                                if(!categoriesToFetch.contains(field)) {
                                    continue;
                                }
                            }
                        }
                        addCategoryObject(categDefn);
                    }
                    } else {
                            // This definition is an ancestor of the target. If the target is a
                            // facet value, the subcategories under that facet are walked first.
                            Object obj = CategoryDataServer.getCategDefn(serviceName, categoryId);
                            if(obj instanceof  FacetFieldDefn){
                                FacetFieldDefn facetFieldDefn = (FacetFieldDefn) obj;
                                ArrayList categoryDefnList = facetFieldDefn.getSubCategories();
                                populateSubCategoryDetails(categoryId, categoryDefnList, pathTraversed);
                            }
                        ArrayList categoryList= categDefn.getSubCategories();
                        ArrayList facetFieldsList =categDefn.getFacetFields();
                        populateSubCategoryDetails(categoryId,categoryList, pathTraversed);
                        // Facet values of this ancestor that were chosen earlier on the path also
                        // have their subcategories walked.
                        for(int k=0; k<facetFieldsList.size(); k++){
                            FacetFieldDefn facetDefn  = (FacetFieldDefn)facetFieldsList.get(k);
                            for(int p=0; p<pathTraversedList.size(); p++){
                                String pathTraversed1= (String)pathTraversedList.get(p);
                                if(facetDefn.getCategoryId().equals(pathTraversed1)){
                                      ArrayList facetSubcategList = facetDefn.getSubCategories();
                                       populateSubCategoryDetails(categoryId,facetSubcategList, pathTraversed);
                                }
                            }
                            
                        }
                    }
                }

            } else {
                LOGGER.log(Level.FINEST, "Final category id is reached");
                // Same filter as for siblings above: without a fetch list, range definitions are
                // skipped.
                if((categoriesToFetch != null && !categoriesToFetch.isEmpty()) || !categDefn.isRangeCategory()) {
                    if(categoriesToFetch != null && !categoriesToFetch.isEmpty()) {
                        boolean isRangeCategory = categDefn.isRangeCategory();
                        if(isRangeCategory) {
                            String field = categDefn.getCriteriaField();
                            if(!categoriesToFetch.contains(field)) {
                                continue;
                            }
                        }
                    }
                    addCategoryObject(categDefn);
                }
            }

        }
    }

    /**
     * Records one definition to show, checking string, then time, then numeric. String categories
     * map facet ids to criteria values with no count. Time categories become ranges computed at
     * call time. Numeric categories use a split count only when it is not -1 and no facets exist;
     * otherwise they use ranges built from the facets. A numeric category with neither, or an
     * unrecognised type, is only logged and gets no CategoryInfo.
     */
    protected void addCategoryObject(CategoryDefn categDefn) {
        boolean isValid = true;

        String categoryId = categDefn.getCategoryId();
        String categoryField = categDefn.getCriteriaField();
        ArrayList<FacetFieldDefn> facetFieldDefnList = categDefn.getFacetFields();

        if (categDefn.isStringCategory()) {
            JSONObject facetValuesObj = new JSONObject();
            if (facetFieldDefnList.size() > 0) {
                for (int j = 0; j < facetFieldDefnList.size(); j++) {
                    FacetFieldDefn facetDefn = facetFieldDefnList.get(j);
                    facetValuesObj.put(facetDefn.getCategoryId(), facetDefn.getCriteriaValue());
                }
            }
            dfsCategoryObject.addStringCategoryObj(categoryId, categoryField, -1, facetValuesObj);
        } 
        
        else if (categDefn.isTimeCategory()) {
            JSONArray timeRanges = getTimeRanges(categDefn);
            dfsCategoryObject.addNumericRangeObj(categoryId, categoryField, timeRanges);
        } 
        
        else if (categDefn.isNumericCategory()) {
            if(categDefn.getNumericSplitCount() != -1 && facetFieldDefnList.size() == 0) {
                dfsCategoryObject.addNumericSplit(categoryId, categoryField, categDefn.getNumericSplitCount());
            } 
            
            else {
                JSONArray ranges = new JSONArray();
                for (int j = 0; j < facetFieldDefnList.size(); j++) {
                    FacetFieldDefn facetDefn = facetFieldDefnList.get(j);
                    JSONObject rangesObj = getNumericRangeObj(facetDefn.getCategoryId(), facetDefn.getNumericStartRange(), facetDefn.getNumericEndRange());
                    ranges.put(rangesObj);
                }

                if(ranges.length() > 0) {
                    dfsCategoryObject.addNumericRangeObj(categoryId, categoryField, ranges);
                }
                
                else { // No ranges means, not required to display the category. Just ignore
                    isValid = false;
                    LOGGER.log(Level.SEVERE, "Empty ranges. Field: {0}, CategoryId: {1}", new Object[]{categoryField, categoryId});
                }
            }
        }
        
        else {
            LOGGER.log(Level.SEVERE, "Unknown OldCategory Definition: categoryDefn :: {0}", categDefn);
            isValid = false;
        }

        if(isValid) {
            // The CategoryInfo is keyed by category id. It lists every facet as a criteria value
            // with its display name, even for time and numeric categories.
            CategoryInfo categoryInfo = new CategoryInfo(categoryField);
            categoryInfo.setDisplayName(categDefn.getDisplayName());
            categoryInfo.setSortOrder(categDefn.getSortOrder());
            categoryInfo.setCount(categoryCountToFetch);

            if(facetFieldDefnList.size() > 0) {
                for(int j = 0; j<facetFieldDefnList.size(); j++) {
                    FacetFieldDefn facetDefn = facetFieldDefnList.get(j);
                    CategoryInfo.CriteriaValue criteriaValue = categoryInfo.new CriteriaValue(facetDefn.getCategoryId(), facetDefn.getCriteriaValue());
                    criteriaValue.setDisplayName(facetDefn.getDisplayName());
                    categoryInfo.addCriteriaValue(criteriaValue);
                }
            }

            categoryProcessorObject.addCategoryInfo(categoryId, categoryInfo);
        }
    }

    /**
     * Each comma-separated token is resolved to its definition, and unknown ids are skipped;
     * StringTokenizer drops empty tokens. A dynamic token such as "DYNAMIC_loc$$Paris" supplies
     * the value "Paris". A plain CategoryDefn token passes a null value, while a facet token uses
     * the facet's criteria value.
     */
    protected void populatePathTraversed(String pathTraversed) throws Exception {
        StringTokenizer strTok = new StringTokenizer(pathTraversed, ",");
        while (strTok.hasMoreTokens()) {
            String tok = strTok.nextToken();
            String traversedCategoryId;
            String traversedCategoryValue = null;

            if (tok.startsWith("DYNAMIC_")) {
                // The value is everything after the first "$$", so it can itself contain "$$".
                traversedCategoryId = tok.substring(tok.indexOf('_') + 1, tok.indexOf("$$"));
                traversedCategoryValue = tok.substring(tok.indexOf("$$") + 2, tok.length());
            } else {
                traversedCategoryId = tok;
            }
            Object obj=  CategoryDataServer.getCategDefn(serviceName, traversedCategoryId);
            if(obj != null){
            LOGGER.log(Level.FINEST, " path traversed obj {0}", obj);
            if (obj instanceof CategoryDefn) {

                addPathTraversed(tok, ((CategoryDefn) obj).getCriteriaField(), traversedCategoryValue, ((CategoryDefn) obj).getDisplayName(), ((CategoryDefn) obj).isStringCategory(), ((CategoryDefn) obj).isNumericCategory(), ((CategoryDefn) obj).isTimeCategory());
            } else if (obj instanceof FacetFieldDefn){
               FacetFieldDefn facetFieldDefn = (FacetFieldDefn) obj;
                String criteriaValue = facetFieldDefn.getCriteriaValue();
                // Time facets are recomputed against the current time in this time zone. They are
                // stored as "start_end" so that addNumericPathTraversedRanges can split them.
                if(facetFieldDefn.isTime()) {
                    NumericRange numericTimeRange = getTimeRange(facetFieldDefn.getTimeUnit(), facetFieldDefn.getFromTimeUnit(), facetFieldDefn.getToTimeUnit(), timeZone);
                    criteriaValue = numericTimeRange.getStartRange() + "_" + numericTimeRange.getEndRange();
                }
                addPathTraversed(tok, ((FacetFieldDefn) obj).getCriteriaField(), criteriaValue, ((FacetFieldDefn) obj).getDisplayName(), ((FacetFieldDefn) obj).isString(), ((FacetFieldDefn) obj).isNumeric(), ((FacetFieldDefn) obj).isTime());
            }

        }
        }

    }

    /**
     * String types append the raw value, while numeric and time types expect "start_end". The
     * CategoryPath keeps the whole token, dynamic value included, as its id. An unknown type
     * records nothing.
     */
    private void addPathTraversed(String categoryId,  String criteriaField, String criteriaValue, String displayName, boolean isString, boolean isNumeric, boolean isTime) {
        boolean isValid = true;
        
        if(isString) {
            dfsCategoryObject.addStringPathTraversed(criteriaField, criteriaValue);
        }
        
        else if(isNumeric || isTime) {          
            dfsCategoryObject.addNumericPathTraversedRanges(criteriaField, criteriaValue);
        }
        
        else {
            LOGGER.log(Level.SEVERE, "Unknown OldCategory Definition: criteriaField:: {0} criteriaValue:: {1}", new Object[]{criteriaField, criteriaValue});
            isValid = false;
        }
        
        if(isValid) {
            CategoryPath categoryPath = new CategoryPath(categoryId);
            categoryPath.setCategoryField(criteriaField);
            categoryPath.setDisplayName(displayName);
            
            categoryProcessorObject.addCategoryPath(categoryPath);
        }
    }

    /**
     * Produces one {id, s, e} object per facet, with the bounds from getTimeRange turned into
     * strings.
     */
    private JSONArray getTimeRanges(CategoryDefn categDefn) {

        JSONArray timeRanges = new JSONArray();
        ArrayList facetFieldsList = categDefn.getFacetFields();

        for (int k = 0; k < facetFieldsList.size(); k++) {
            FacetFieldDefn facetDefn = (FacetFieldDefn) facetFieldsList.get(k);
            NumericRange timeRange = getTimeRange(facetDefn.getTimeUnit(), facetDefn.getFromTimeUnit(), facetDefn.getToTimeUnit(), timeZone);

            JSONObject rangesObj = getNumericRangeObj(facetDefn.getCategoryId(), timeRange.getStartRange() + "", timeRange.getEndRange() + "");

            timeRanges.put(rangesObj);
        }
        return timeRanges;
    }

    /**
     * Bounds are stored as strings under the short keys s and e, the same keys DFSCategoryObject
     * uses for traversed ranges.
     */
    public static JSONObject getNumericRangeObj(String facetId, String start, String end) {
        JSONObject rangeObj = new JSONObject();
        rangeObj.put("id", facetId);
        rangeObj.put("s", start);
        rangeObj.put("e", end);
        return rangeObj;
    }

    /**
     * Matching is case-sensitive, so only the five lowercase unit names produce a range and any
     * other unit yields null. A null unit makes the switch throw NullPointerException.
     */
    public static NumericRange getTimeRange(String timeUnit, String from, String to, String userTimeZone) {
        NumericRange timeRange = null;

        switch (timeUnit) {
            case "day":
                timeRange = TimeCategoryUtil.getDayRange(from, to, userTimeZone);
                break;

            case "week":
                timeRange = TimeCategoryUtil.getWeekRange(from, to, userTimeZone);
                break;

            case "month":
                timeRange = TimeCategoryUtil.getMonthRange(from, to, userTimeZone);
                break;

            case "year":
                timeRange = TimeCategoryUtil.getYearRange(from, to, userTimeZone);
                break;

            case "hour":
                timeRange = TimeCategoryUtil.getHourRange(from, to, userTimeZone);
                break;
        }

        return timeRange;
    }
}
