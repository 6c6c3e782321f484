/*
 * Decides whether true-public search results need per-user validation. They skip it only when they
 * all come from one store that is registered as public for their service.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.logging.Logger;

public class TruePublicSearcher extends Searcher {

    private static final Logger LOGGER = Logger.getLogger(TruePublicSearcher.class.getName());


    /**
     * Expects at least one result; the store-name field and the service are taken from the first.
     * A result from another store throws instead of being dropped. The method returns false,
     * meaning no validation, exactly when the shared store is public for that service.
     */
    @Override
    public boolean isValidationNeeded(ResultObject[] resObjArr, ValidationObject validationObject) throws Exception {
        //  All the results of a single request must share the same storename.
        ResultObject resultObject = resObjArr[0];
        String service = resultObject.getValue("service");
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(service, SearchGridConstants.storeNameKey);
        String storeName = resultObject.getValue(storeNameKey);
        for (int i = 0; i < resObjArr.length; i++) {
            ResultObject resObject = resObjArr[i];
            String otherStoreName = resObject.getValue(storeNameKey);
            if (!otherStoreName.equals(storeName)) {
                throw new Exception(" In truePublicSearch, there are results with different storenames. Not a valid use case.");
            }
        }

        boolean truePublicSearchResults = SearchGridUtil.isPublicStoreNameExistsForService(storeName, service);
        if (truePublicSearchResults) {
            return false;
        } else {
            return true;
        }

    }

}
