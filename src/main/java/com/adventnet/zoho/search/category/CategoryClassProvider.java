/*
 * Chooses, per service, between the new and the legacy category handling.
 * FacetUtil.isNewCategories(serviceName) decides whether each factory method builds the new
 * marshaller or result processor, or its Old-prefixed counterpart, which is returned through the
 * new type as its subtype. Both methods create a fresh object bound to the given service name on
 * every call. Only the provider itself is shared, through getInstance.
 */
package com.adventnet.zoho.search.category;

import com.adventnet.zoho.search.old.category.OldCategoryResObjMarshaller;
import com.adventnet.zoho.search.old.category.OldCategoryResultProcessor;
import com.adventnet.zoho.search.util.FacetUtil;

/**
 * This class returns the specific implementation of Marshallers, SearchResult Processors etc.
 * based on whether legacy category or new Category is used.
 */
public class CategoryClassProvider {
    
    private static final CategoryClassProvider INSTANCE = new CategoryClassProvider();
    
    public static CategoryClassProvider getInstance() {
        return INSTANCE;
    }
    
    public CategoryResObjMarshaller getResObjMarshaller(String serviceName) {
        CategoryResObjMarshaller marshaller;
        if(FacetUtil.isNewCategories(serviceName)) {
            marshaller = new CategoryResObjMarshaller(serviceName);
        } else {
            marshaller = new OldCategoryResObjMarshaller(serviceName);
        }
        return marshaller;
    }
    
    public CategoryResultProcessor getResultProcessor(String serviceName) {
        CategoryResultProcessor categoryProcessor;
        if(FacetUtil.isNewCategories(serviceName)) {
            categoryProcessor = new CategoryResultProcessor(serviceName);
        } else {
            categoryProcessor = new OldCategoryResultProcessor(serviceName);
        }
        return categoryProcessor;
    }
}
