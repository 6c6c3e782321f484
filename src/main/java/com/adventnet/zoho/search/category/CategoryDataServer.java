package com.adventnet.zoho.search.category;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.old.category.CategoryCallback;
import com.adventnet.zoho.search.old.category.OldCategory;
import com.adventnet.zoho.search.old.category.OldCategoryData;
import com.adventnet.zoho.search.old.category.OldCategorySortProcessor;
import com.adventnet.zoho.search.util.ServerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;

/**
 * Class that has all data related to category. Loads the data from the service's
 * &lt;serviceName&gt;_category_defn.xml file.
 */
public class CategoryDataServer {

    /**
     * Three caches keyed by service name, filled together by getCategDefn: the top-level
     * definition list, a map of category id to definition, and a map of category id to order
     * position.
     */
    private static HashMap categoryDefnMap = new HashMap();

    //categ id vs categ definition
    private static HashMap serviceVsCategInfoMap = new HashMap();

    //categ id vs its order position
    private static HashMap serviceVsCategOrderMap = new HashMap();

    private static final Logger LOGGER = Logger.getLogger(CategoryDataServer.class.getName());

    //when set, the category definitions are re-read on every request
    public static boolean designTime = false;

    /**
     * Returns the CategoryDefn or FacetFieldDefn registered under categoryId, or null if the id is
     * unknown. It loads the service's definitions first if they are not loaded yet.
     */
    public static synchronized Object getCategDefn(String serviceName, String categoryId) throws Exception {
        //loads the category definition map if not loaded.
        getCategDefn(serviceName);
        //reads the map with the category Id vs category definition info.
        HashMap map = (HashMap) CategoryDataServer.serviceVsCategInfoMap.get(serviceName);

        return map.get(categoryId);
    }

    /**
     * Parses the definition file on first use, or on every call while designTime is set. The three
     * caches are written together so they always describe the same parse.
     */
    protected static synchronized ArrayList getCategDefn(String serviceName) throws Exception {

        //The first time we get the category Id , create the hashmap.
        if(designTime || !categoryDefnMap.containsKey(serviceName)) {

            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            String serverHome = ServerUtil.getServerHomeURL();
            // The file is read from <server home>/conf/zohosearch/<serviceName>_category_defn.xml.
            java.io.File file = new File(serverHome, "conf/zohosearch/" + serviceName + "_category_defn.xml");
            Document document = builder.parse(file);

            CategoryDefnScanner scanner = new CategoryDefnScanner(document);
            ArrayList categDefnList = scanner.visitDocument();

            categoryDefnMap.put(serviceName, categDefnList);

            serviceVsCategInfoMap.put(serviceName, scanner.getCategIdVsCategInfo());
            serviceVsCategOrderMap.put(serviceName, scanner.getCategOrderInfo());
            return categDefnList;
        } else {
            return (ArrayList) categoryDefnMap.get(serviceName);
        }
    }

    /**
     * Unlike getCategDefn, this does not load anything, so the service's definitions must already
     * be loaded. Returns -1 when the id is not in the order map.
     */
    public static synchronized int getCategPostition(String serviceName, String categoryId) {
        //get the order of the category in the map.
        HashMap map = (HashMap) CategoryDataServer.serviceVsCategOrderMap.get(serviceName);

        //The required category may not be present in the current level.
        if(map.containsKey(categoryId)) {
            return (Integer) map.get(categoryId);
        } else {
            return -1;
        }
    }

    /**
     * The id is appended to the path only after the lookup, because getSubCategoryDetails works
     * from the path walked so far, not from the current id.
     */
    public static OldCategoryData getCategoryData(String serviceName, String categoryId, String pathTraversed) throws Exception {

        HashMap categMap = new HashMap();
        ArrayList categDefnList = getCategDefn(serviceName);
        categMap = getSubCategoryDetails(serviceName, categoryId, categDefnList, pathTraversed, categMap);
        //we have to do this after making the call to getSubCategoryDetails , since this method
        //doesn't take the current category Id, but only the path traversed the time.
        pathTraversed = pathTraversed + "," + categoryId;
        OldCategoryData categData = new OldCategoryData(categMap, pathTraversed);

        return categData;
    }

    /**
     * Builds the subcategory menu for categoryId. Statically defined facet fields are listed
     * directly; definitions with no facet fields get their entries from the callback.
     */
    public static OldCategory getCategoryObject(String serviceName, String categoryId, String pathTraversed, CategoryCallback callback) throws Exception {
        /**
         * We have defined categories in the xml which are non-dynamic categories i.e the time ranges 1Hr < x < 1day,
         * 1day < x < 1month etc . But what if someone wants to search in the range other than the one which we have
         * defined in the xml? Say a range of 2 days or 10 days which is very common.
         * For this, we provide the user a choice of DYNAMICALLY creating the subcategories according to the search criteria
         * The dynamic categories always have a prefix with "DYNAMIC_" e.g DYNAMIC_within_1hour$$_start_time This
         * indicates that the category id is dynamic and is within 1hour and the field that is used for categorizing is start_time
         * In the below code we use that category Id which has "DYNAMIC_" as part of it and get the actual ID
         * i.e within_1hour. Since the actual category id is same as what is present in the xml , we don't have to
         * change our existing code, we get the actual category id and pass the same.
         * The only difference being we now need to make a callback and get the different subcategories
         */

        String categoryIdIn = null;
        if(categoryId != null && categoryId.startsWith("DYNAMIC_")) {
            // Recovers the definition id from a dynamic id by taking the text between the first
            // '_' and the first "$$". For example "DYNAMIC_within_1hour$$_start_time" gives
            // "within_1hour". A DYNAMIC_ id without "$$" throws here.
            categoryIdIn = categoryId.substring(categoryId.indexOf('_') + 1, categoryId.indexOf("$$"));
            LOGGER.log(Level.FINEST, " category id is dd  {0}", categoryId);
        } else {
            categoryIdIn = categoryId;
        }

        OldCategoryData categData = getCategoryData(serviceName, categoryIdIn, pathTraversed);
        HashMap categMap = categData.getCategMap();
        Iterator iter = categMap.keySet().iterator();

        OldCategory category = new OldCategory();
        String parentCategId;

        while(iter.hasNext()) {

            String key = (String) iter.next();

            int index = key.indexOf("$$");
            int lastIndex = key.lastIndexOf("$$");

            // Keys have the form criteriaField$$categId$$ (see getSubCategoryDetails), so the text
            // between the first and last "$$" is the category id. For example
            // "start_time$$within_1hour$$" gives "within_1hour".
            parentCategId = key.substring(index + 2, lastIndex);
            CategoryDefn categDefn = (CategoryDefn) getCategDefn(serviceName, parentCategId);

            String parentCategDispName = categDefn.getDisplayName();
            ArrayList facetFields = categDefn.getFacetFields();
            if(facetFields.size() > 0) {
                for(int i = 0; i < facetFields.size(); i++) {

                    FacetFieldDefn facetFieldDefn = (FacetFieldDefn) facetFields.get(i);
                    String facetCategId = facetFieldDefn.getCategoryId();
                    //since we are using hashmap to store the subcategories, if there are two subcategories
                    //with the same age , since the subcategory Id is the same , we take the last value

                    category.addSubCategory(parentCategId, parentCategDispName, facetFieldDefn.getDisplayName(), facetFieldDefn.getCategoryId(), null, 0);
                }

            } else {
                HashMap facetFieldsMap = callback.getFacetFields(parentCategId);
                Iterator iterator = facetFieldsMap.keySet().iterator();
                while(iterator.hasNext()) {

                    String subCategoryId = (String) iterator.next();
                    String displayName = (String) facetFieldsMap.get(subCategoryId);
                    // The id is built so that the parse above turns it back into parentCategId
                    // when it is selected later.
                    String dynamicCategId = "DYNAMIC_" + parentCategId + "$$" + subCategoryId;
                    category.addSubCategory(parentCategId, parentCategDispName, displayName, dynamicCategId, null, 0);

                }
            }

        }
        // A null path is treated as empty. The leading comma this produces is harmless, because
        // StringTokenizer skips empty tokens.
        String pathTraversedNew = "";
        if(pathTraversed != null) {
            pathTraversedNew = pathTraversed;
        }
        if(categoryId != null) {
            if(pathTraversedNew == null) {
                pathTraversedNew = categoryId;
            } else {
                pathTraversedNew = pathTraversedNew + "," + categoryId;
            }
        }
        // The path is recorded and the subcategories are sorted only after every one has been
        // added; the sorted map replaces the unsorted one.
        setPathTraversed(pathTraversedNew, serviceName, category);
        OldCategorySortProcessor sortProcessor = new OldCategorySortProcessor(serviceName);
        LinkedHashMap sortedMap = sortProcessor.getSortedMap(category.getAllCategoryMap());
        category.setAllCategoryMap(sortedMap);
        return category;

    }

    /**
     * Splits the comma-separated path into ids. DYNAMIC_ tokens are reduced to their definition
     * id, and other tokens are kept verbatim.
     */
    protected static ArrayList getPathTraversedList(String pathTraversed) {
        ArrayList pathTraversedList = new ArrayList();
        StringTokenizer strTok = new StringTokenizer(pathTraversed, ",");
        LOGGER.log(Level.FINEST, "path traversed string is {0}", pathTraversed);
        while(strTok.hasMoreTokens()) {
            String tok = strTok.nextToken();
            LOGGER.log(Level.FINEST, "token is {0}", tok);
            if(tok.startsWith("DYNAMIC_")) {

                String pathTraversedTemp = tok.substring(tok.indexOf('_') + 1, tok.indexOf("$$"));
                pathTraversedList.add(pathTraversedTemp);
            } else {
                pathTraversedList.add(tok);
            }
        }
        return pathTraversedList;
    }

    /**
     * Recursively fills categMap with criteriaField$$categId$$ mapped to that definition's facet
     * names, working from the selected categoryId and the path walked so far. The same categMap is
     * passed down and returned.
     */
    private static HashMap getSubCategoryDetails(String serviceName, String categoryId, ArrayList categDefnList, String pathTraversed, HashMap categMap) throws Exception {

        /**
         * PathTravered is a String that contains the category path traversed by the user
         * starting from the very base category.
         * e.g : within_an_hour$$within_an_hour,os_type$$window,house_crime
         * PathTraversed is used for making sure we don't remove any subcategories in the path traversed.
         */
        ArrayList pathTraversedList = new ArrayList();
        //we are not getting data the first time
        if(pathTraversed != null && !pathTraversed.trim().equals("")) {
            pathTraversedList = getPathTraversedList(pathTraversed);
        }
        LOGGER.log(Level.FINEST, "path traversed list is {0}", pathTraversedList);

        for(int i = 0; i < categDefnList.size(); i++) {

            CategoryDefn categDefn = (CategoryDefn) categDefnList.get(i);
            LOGGER.log(Level.FINEST, "categ defn is {0}", categDefn);
            String categId = categDefn.getCategoryId();
            String criteriaField = categDefn.getCriteriaField();
            criteriaField = criteriaField + "$$" + categId + "$$";
            LOGGER.log(Level.FINEST, " criteriaField is {0}", criteriaField);
            // No category selected, given as null or the literal text "null": every definition at
            // this level contributes its facet list.
            if(categoryId == null || categoryId.trim().equals("null")) {

                ArrayList facetFieldList = getFacetFieldList(categDefn);
                categMap.put(criteriaField, facetFieldList);

            } else {
                LOGGER.log(Level.FINEST, " categid is {0} category coming in is {1}", new Object[]{categId, categoryId});
                // The selected category itself: recurse into its subcategories with the same id,
                // so they are what gets listed.
                if(categId.equals(categoryId)) {

                    ArrayList categoryList = categDefn.getSubCategories();
                    LOGGER.log(Level.FINEST, " level reached drilling down{0}", categoryId);
                    getSubCategoryDetails(serviceName, categoryId, categoryList, pathTraversed, categMap);
                } else {
                    LOGGER.log(Level.FINEST, " finding isChild categdefn is {0}   child  category id is {1}", new Object[]{categDefn.getCategoryId(), categoryId});
                    // The selected id lies somewhere below this definition, so descend rather than
                    // list this definition's facets.
                    boolean child = isChild(categDefn, categoryId);
                    if(child) {
                        /**
                         * 1. get the categdefn
                         * 2. get the facetfield defn
                         * 3. get the subcategories
                         * 4. check if the subcategories is equal to the trying to be returned category
                         * 5. if not equal drill down further.
                         *
                         * In case the subcategory that is calling returned is a categDefn.
                         */
                        Object obj = getCategDefn(serviceName, categoryId);
                        // The selected id names a facet field, so its subcategories are searched
                        // too.
                        if(obj instanceof FacetFieldDefn) {
                            FacetFieldDefn facetFieldDefn = (FacetFieldDefn) obj;
                            ArrayList categoryDefnList = facetFieldDefn.getSubCategories();
                            getSubCategoryDetails(serviceName, categoryId, categoryDefnList, pathTraversed, categMap);
                        }
                        /**
                         * if the class is called facetfiled defn , then subcategory could be categorydefn
                         */
                        ArrayList categoryList = categDefn.getSubCategories();
                        ArrayList facetFiledsList = categDefn.getFacetFields();
                        //subcategory could be category , in our example 10minutes
                        getSubCategoryDetails(serviceName, categoryId, categoryList, pathTraversed, categMap);
                        //subcategory could be facetfield , in our example after the time, os-type
                        for(int a = 0; a < facetFiledsList.size(); a++) {
                            FacetFieldDefn facetDefn = (FacetFieldDefn) facetFiledsList.get(a);

                            // A facet field's subcategories are descended only when that facet is
                            // on the traversed path.
                            for(int b = 0; b < pathTraversedList.size(); b++) {
                                String pathTraversed1 = (String) pathTraversedList.get(b);
                                if(facetDefn.getCategoryId().equals(pathTraversed1)) {
                                    ArrayList facetSubcategList = facetDefn.getSubCategories();
                                    getSubCategoryDetails(serviceName, categoryId, facetSubcategList, pathTraversed, categMap);
                                }
                            }
                        }

                    } else {
                        // Unrelated to the selected id. If this definition, or one of its
                        // descendants, is on the path, descend into it; otherwise list its own
                        // facet fields.
                        ArrayList facetFieldList = getFacetFieldList(categDefn);
                        boolean traversedChild = false;

                        for(int x = 0; x < pathTraversedList.size(); x++) {
                            String pathTraversedCategId = (String) pathTraversedList.get(x);
                            LOGGER.log(Level.FINEST, "---------- ischild   cagtegdefn : {0} path traversed : {1} is {2}",
                                    new Object[]{categDefn, pathTraversedCategId, isChild(categDefn, pathTraversedCategId)});
                            if(isChild(categDefn, pathTraversedCategId) || categDefn.getCategoryId().equals(pathTraversedCategId)) {
                                LOGGER.log(Level.FINEST, " path traversed is -- {0}", pathTraversedCategId);

                                Object obj = getCategDefn(serviceName, pathTraversedCategId);
                                if(obj instanceof CategoryDefn) {
                                    LOGGER.log(Level.FINEST, "-- inside categoryDefn  {0}", pathTraversedCategId);
                                    ArrayList categArrayList = categDefn.getSubCategories();
                                    getSubCategoryDetails(serviceName, categoryId, categArrayList, pathTraversed, categMap);
                                } else {
                                    LOGGER.log(Level.FINEST, " obj is instanceof {0}  {1}", new Object[]{pathTraversedCategId, obj.getClass().getName()});
                                    //we can have the category Id in two places. first is to check the facet field's subcategories
                                    FacetFieldDefn facetFieldDefn = (FacetFieldDefn) obj;
                                    ArrayList facetSubCategDefnList = facetFieldDefn.getSubCategories();
                                    getSubCategoryDetails(serviceName, categoryId, facetSubCategDefnList, pathTraversed, categMap);
                                    //we can have the category Id in two places. second is to to check its subcategories
                                    ArrayList subCategDefnList = categDefn.getSubCategories();
                                    getSubCategoryDetails(serviceName, categoryId, subCategDefnList, pathTraversed, categMap);
                                }
                                //we have to break here , because once we set trravesed child as true, we don't have to check if the further
                                //traversed list  items
                                traversedChild = true;
                                // Only the first matching path entry is followed.
                                break;
                            }
                        }
                        if(!traversedChild) {
                            categMap.put(criteriaField, facetFieldList);
                        }
                    }

                }
            }
        }
        return categMap;
    }

    /**
     * Depth-first search for categIdIn among all descendants: subcategories, facet fields and the
     * facet fields' subcategories. The definition's own id does not count. categIdIn must be
     * non-null when facet fields are present.
     */
    protected static boolean isChild(CategoryDefn categDefnIn, String categIdIn) {
        ArrayList categDefnList = categDefnIn.getSubCategories();
        for(int i = 0; i < categDefnList.size(); i++) {
            CategoryDefn categDefn = (CategoryDefn) categDefnList.get(i);
            LOGGER.log(Level.FINEST, "  checking  categ id is {0} categ id in is   {1}", new Object[]{categDefn.getCategoryId(), categIdIn});
            if(categDefn.getCategoryId().equals(categIdIn)) {
                return true;
            } else {
                boolean child = isChild(categDefn, categIdIn);
                if(child) {
                    return true;
                }
            }
        }
        ArrayList facetFieldObjList = categDefnIn.getFacetFields();
        for(int j = 0; j < facetFieldObjList.size(); j++) {

            FacetFieldDefn facetDefn = (FacetFieldDefn) facetFieldObjList.get(j);
            LOGGER.log(Level.FINEST, "{0}", facetFieldObjList.get(j));
            String categId = facetDefn.getCategoryId();
            if(categIdIn.equals(categId)) {
                return true;
            } else {
                ArrayList categList = facetDefn.getSubCategories();
                for(int i = 0; i < categList.size(); i++) {
                    CategoryDefn categDefnin = (CategoryDefn) categList.get(i);
                    boolean isChild1 = isChild(categDefnin, categIdIn);
                    if(isChild1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each entry is criteriaValue$$categId$$. For example a criteria value "windows" with id
     * "os_type" gives "windows$$os_type$$".
     */
    private static ArrayList getFacetFieldList(CategoryDefn categDefn) {
        //the facet fields by default are taken. example age , os-type
        ArrayList facetFieldObjList = categDefn.getFacetFields();
        ArrayList facetFieldList = new ArrayList();
        for(int j = 0; j < facetFieldObjList.size(); j++) {
            FacetFieldDefn facetDefn = (FacetFieldDefn) facetFieldObjList.get(j);
            LOGGER.log(Level.FINEST, "facetfield defn is {0}", facetDefn);
            String categId = facetDefn.getCategoryId();
            String facetName = facetDefn.getCriteriaValue() + "$$" + categId + "$$";

            facetFieldList.add(facetName);

        }
        return facetFieldList;

    }

    /**
     * Records each path token with its display name. A DYNAMIC_ token is stored whole but named
     * from its base definition; other tokens are cut at the first "$$". Each token must resolve to
     * a definition, otherwise getDisplayName throws.
     */
    public static void setPathTraversed(String categoryPath, String serviceName, OldCategory categoryObj) throws Exception {
        /**
         * categoryPath could contain DYNAMIC_ prefix .
         * e.g  within_1hr$$,os_type$$,DYNAMIC_within_1day$$_start_time
         */
        if(categoryPath != null && !categoryPath.trim().equals("")) {
            StringTokenizer strTok = new StringTokenizer(categoryPath, ",");

            while(strTok.hasMoreTokens()) {
                String categoryId = strTok.nextToken();
                Object obj = null;

                if(categoryId.startsWith("DYNAMIC_")) {
                    String categoryIdTemp = categoryId.substring(categoryId.indexOf('_') + 1, categoryId.indexOf("$$"));
                    obj = getCategDefn(serviceName, categoryIdTemp);
                } else {
                    //category has $$ with it ,but we need the category Id alone

                    if(categoryId.indexOf("$$") != -1) {
                        categoryId = categoryId.substring(0, categoryId.indexOf("$$"));
                    }
                    obj = getCategDefn(serviceName, categoryId);
                }
                String displayName = getDisplayName(obj);
                categoryObj.setPathTraversed(categoryId, displayName);

            }
        }
    }

    /**
     * Only CategoryDefn and FacetFieldDefn carry display names; any other object, including null,
     * ends in an exception.
     */
    public static String getDisplayName(Object obj) throws Exception {
        if(obj instanceof CategoryDefn) {
            CategoryDefn categDefn = (CategoryDefn) obj;
            return categDefn.getDisplayName();
        } else if(obj instanceof FacetFieldDefn) {
            FacetFieldDefn facetFieldDefn = (FacetFieldDefn) obj;
            return facetFieldDefn.getDisplayName();
        } else {
            throw new Exception("object should be of type CategDefn or FacetFieldDefn. Object obtained is  " + obj.getClass().getName());
        }
    }

}
