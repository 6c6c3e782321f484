/*
 * Builds a per-user "record boost" object from contacts. It searches the contacts store for
 * entries whose primary_email phrase-matches the current user's email domain, sorted on
 * usage_count, and maps each returned email to its usage count as a float. It adds the first
 * result's count as maxCount, a fixed field name and a configurable effectiveness percentage.
 * getRecordBoostObj serves this object from Redis per user and service, and builds and caches it
 * only on a cache miss.
 */
package com.adventnet.zoho.search;

import com.adventnet.iam.IAMUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.querybuilder.QueryHelper;
import com.adventnet.zoho.search.querybuilder.QueryToXMLConverter;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.GlobalSearchRedisUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.search.Query;
import org.json.JSONObject;

public class ProximityDetailsProvider {
    private static final Logger LOGGER = Logger.getLogger(ProximityDetailsProvider.class.getName());

    /**
     * Returns null when there are no matching contacts or when any exception occurs, which is only
     * logged. The device and browser arguments are used only for the analytics parameters.
     */
    private static JSONObject populateRecordBoostObj(long userZUID, String os, String deviceName, String deviceType, String browser_name, String remoteUserIP) throws Exception {
        SearchBean searchBean = (SearchBean) BeanUtil.lookup("XMLSearchBean", "searchdb");
        
        ArrayList<String> fetchFieldsForContact = new ArrayList<String>(); 

        fetchFieldsForContact.add("primary_email");
        fetchFieldsForContact.add("usage_count");

        JSONObject resultObj = new JSONObject();

        try {
            String apiKeyForContacts = SearchGridUtil.getKeyForName("contacts");
            String primaryEmail = IAMUtil.getCurrentUser().getPrimaryEmail();
            String[] splitEmailAddress = primaryEmail.split("@");
            String domainName = splitEmailAddress[1];
            Query contactsSearchQuery = QueryHelper.formPhraseQuery("primary_email", domainName.split("\\."));
            String contactsQryStr = QueryToXMLConverter.getXMLString(contactsSearchQuery);
            SortConfig sortConfig = new SortConfig();
            ZSSortField sortField = new ZSSortField("usage_count", true);
            Sort sort = new Sort(new ZSSortField[]{sortField});
            sortConfig.setSorts(sort);

            SearchQueryHolder searchQueryHolder = new SearchQueryHolder();
            searchQueryHolder.setQuery(contactsQryStr);

            AnalyticsParams analyticsParams = new AnalyticsParams(browser_name,os,deviceType,0,deviceName,null,null,null,"ZOS-AUTOSUGG");
            // Only primary_email and usage_count are requested as fetch fields.
            SearchResults searchResultsFromContacts = searchBean.search(apiKeyForContacts,0,500,true,false,false,false,false,false,false,false,sortConfig,null,null,null,""+userZUID,1,new ArrayList(),new ArrayList(),new ArrayList(),new HashMap(),null,null,true,false,true,false,fetchFieldsForContact,null,false,new ArrayList(),null,SearchDFSConstants.SEARCH_FEATURE_TYPE.GLOBAL_SEARCH,remoteUserIP,null,null,false,searchQueryHolder,analyticsParams);
            JSONObject recordBoostObj = new JSONObject();

            List resultListForContact = searchResultsFromContacts.getResults();

            // A null return is not cached by getRecordBoostObj, so the contacts search runs again
            // on the next call.
            if(resultListForContact==null || resultListForContact.size()<=0)
                return null;

            ResultObject rObj = (ResultObject) resultListForContact.get(0);
            // maxCount is taken from the first result in sort order and is not recomputed from the
            // loop below.
            String maxCount = rObj.getValue("usage_count");
            for(int i=0;i<resultListForContact.size();i++) {

                ResultObject resultObject = (ResultObject) resultListForContact.get(i);
                String primary_email=resultObject.getValue("primary_email");
                String usage_count=resultObject.getValue("usage_count");
                // If two results share an email, the later count wins. A missing or non-numeric
                // usage_count throws, and the whole object becomes null.
                recordBoostObj.put(primary_email,Float.valueOf(usage_count));

            }

            // The percentage is stored as the configured string; it is not parsed.
            String confValueForBoostObjEffectiveness = SearchGridUtil.getConfValue("recordBoostObjEffectivePercentage",
                    "20");    // default percentage is 20

            resultObj.put("fieldName", "P_EMPLOYEE_EMPLOYEEMAILALIAS");
            resultObj.put("recordBoostObj", recordBoostObj);
            resultObj.put("recordBoostObjEffectivePercentage", confValueForBoostObjEffectiveness);
            resultObj.put("maxCount", Float.parseFloat(maxCount));

            return resultObj;

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while populating recordboost object ", e);
        }
        return null;
    }


    /**
     * The Redis entry is keyed by the user id string (passed twice) and serviceName; once it is
     * present it is returned as-is, with no rebuild.
     */
    public static JSONObject getRecordBoostObj(String serviceName, long userZuid, String remoteUserIP) throws Exception {
        String userzuidStr=userZuid+"";
        String recordBoostObjStr = GlobalSearchRedisUtil.getUserInternalData(userzuidStr, "recordBoostObj", userzuidStr,serviceName);
        if(recordBoostObjStr!=null) {
            return new JSONObject(recordBoostObjStr);
        } else {
            // Empty strings are passed for os, device name, device type and browser, because this
            // path has no client details.
            JSONObject recordBoostObj = populateRecordBoostObj(userZuid, "","","", "",remoteUserIP);
            if(recordBoostObj!=null) {
                GlobalSearchRedisUtil.putUserInternalData(userzuidStr, "recordBoostObj", userzuidStr, serviceName, recordBoostObj.toString());
                return recordBoostObj;
            }
        }
       return null;
    }
}
