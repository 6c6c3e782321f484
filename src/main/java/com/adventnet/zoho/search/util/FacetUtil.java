/*
 * Decides, from configuration values read through SearchGridUtil.getConfValue, whether a service,
 * and optionally one of its stores, uses new-category search or indexing, and caps facet counts.
 * The global is-new-category-enabled switch, false by default, gates both search checks.
 * Per-service keys then enable either the whole service or a comma-separated list of store names.
 */
package com.adventnet.zoho.search.util;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FacetUtil {
    private static final Logger LOGGER = Logger.getLogger(FacetUtil.class.getName());

    public static boolean isNewCategories(List serviceNames, String storeName) throws Exception
    {
        // Only the first service name is considered, mapped to its category name; an empty list
        // throws IndexOutOfBoundsException.
        String serviceName = (String)serviceNames.get(0);
        serviceName = SearchGridUtil.getServiceCategoryName(serviceName);
        return isNewCategories(serviceName+"",storeName); // NO I18N
    }

    public static boolean isNewCategories(String serviceName, String storeName)
    {
        boolean isNewCategoryEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-new-category-enabled","false")); // NO I18N
        LOGGER.log(Level.FINER,"Is New Category Enabled: {0} ",isNewCategoryEnabled);
        if(isNewCategoryEnabled){
            // The per-service flag defaults to true, so once the global switch is on, every
            // service without an explicit "false" is enabled. The store list below is consulted
            // only for services set to false.
            String propVal = SearchGridUtil.getConfValue(serviceName+"-new-category-search-enabled","true"); // NO I18N
            if(Boolean.parseBoolean(propVal)){
                return true;
            }
            String storeNames = SearchGridUtil.getConfValue(serviceName+"-new-category-search-enabled-storenames",""); // NO I18N
            LOGGER.log(Level.FINER,"New Category storeNames: {0} ",storeNames);
            if(storeNames !=null && !"".equals(storeNames)){
                // Entries are not trimmed: "a, b" splits into "a" and " b", so store "b" would not
                // match.
                String[] storeNamesArray = storeNames.split(","); // NO I18N
                return Arrays.asList(storeNamesArray).contains(storeName);
            }
        }
        return false;
    }

    public static boolean isNewCategories(String serviceName)
    {
        boolean isNewCategoryEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-new-category-enabled","false")); // NO I18N
        LOGGER.log(Level.FINER,"Is New Category Enabled: {0} ",isNewCategoryEnabled);
        if(isNewCategoryEnabled){
            String propVal = SearchGridUtil.getConfValue(serviceName+"-new-category-search-enabled","true"); // NO I18N
            if(Boolean.parseBoolean(propVal)){
                return true;
            }
        }
        return false;
    }
    /**
     * confName is not read, and the global switch is not checked; only the service's index store
     * list decides the result.
     */
    public static boolean isMigratedStoreName(String confName, String serviceName, String storeName)
    {
        String storeNames = SearchGridUtil.getConfValue(serviceName+"-new-category-index-enabled-storenames",""); // NO I18N
        LOGGER.log(Level.FINER,"New Category storeNames: {0} ",storeNames);
        if(storeNames !=null && !"".equals(storeNames)){
            String[] storeNamesArray = storeNames.split(","); // NO I18N
            if(Arrays.asList(storeNamesArray).contains(storeName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Positive counts are capped at 200, so 500 becomes 200; zero and negative values pass through
     * unchanged.
     */
    public static int getCount(int count){
        if(count>0) {
            int maxLimit = 200;
            if(count > maxLimit){
                count=maxLimit;
            }
        }
        return count;
    }
}
