/*
 * Supplies service-grid management from local XML files, inheriting all other behaviour from
 * SGMgmtBeanImpl and overriding these calls. loadServicesConf, getFileFormatsFromDB and
 * getSpecialCategCriteriaFromDB each parse a file under the server home's conf directory with a
 * DocumentBuilder from SecurityUtil. readFromAPIKeyXMLAndLoadToDB fills the caller's maps with a
 * single key built from the configured service name. getServicesFromDB passes through to
 * SearchGridUtil, and most other overrides log at FINE and return an empty or neutral value. No
 * fields hold state, so every call rereads its file.
 */
package com.adventnet.zoho.mgmt;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.mgmt.APIKeyInfo;
import com.adventnet.zoho.search.mgmt.SGMgmtBeanImpl;
import com.adventnet.zoho.search.mgmt.ServicesConfInfo;
import com.adventnet.zoho.search.util.APIKeyUtil;
import com.adventnet.zoho.search.util.AppResourcesProperties;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OPSGMgmtBeanImpl extends SGMgmtBeanImpl implements SGMgmtBean {

    private static final Logger LOGGER = Logger.getLogger(OPSGMgmtBeanImpl.class.getName());
    
    @Override
    public HashMap updateServiceUrl(String serviceName, String serviceUrl) throws Exception {
        LOGGER.log(Level.FINE, "Updating service url doesn't apply for onpremise and method name = updateServiceUrl");
        // A new empty map for any service and URL; nothing is updated.
        return new HashMap();
    }

    @Override
    public String getServiceURL(String serviceName) throws Exception {
        LOGGER.log(Level.FINE, "Getting service url doesn't apply for onpremise and method name = getServiceURL");
        // An empty string, not null, for every service.
        return "";
    }

    @Override
    public ServicesConfInfo loadServicesConf()  throws Exception {
        // Each map below is keyed by SERVICE_NAME and gets one entry per ServicesConf element.
        HashMap serviceVsURLMap = new HashMap();
        ArrayList servicesList = new ArrayList();
        HashMap<String, HashMap<String, String>> parentServiceVsDeltaServiceCategoryMap = new HashMap<String, HashMap<String, String>>();
        HashMap<String, ArrayList<String>> parentServiceVsDeltaServiceList = new HashMap<String, ArrayList<String>>();
        HashSet<String> deltaServicesList = new HashSet<String>();
        HashMap<String, String> deltaServiceVsParentServiceMap = new HashMap<String, String>();
        HashMap<String, Integer> parentServiceVsDeltaServicePlaceInTheSynOrderMap = new HashMap<String, Integer>();
        HashMap serviceMetaData = new HashMap();
        HashMap serviceVsIsCommonIndexCheckMap = new HashMap();
        HashMap serviceVsFailTblMap = new HashMap();
        HashMap serviceVsIndexHelperMap = new HashMap();
        HashMap serviceVsChgCollClassMap = new HashMap();
        HashMap serviceVsParserMap = new HashMap();
        HashMap serviceVsChgCollTblMap = new HashMap();
        HashMap serviceVsIdxOprsTblMap = new HashMap();
        HashMap serviceVsParserCollTblMap = new HashMap();
        HashMap isIndexingEnabledMap = new HashMap();
        HashMap serviceVsFailedRowsChgDataTblMap = new HashMap();

        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
        String appHome = ServerUtil.getServerHomeURL();
        // The two-argument File constructor joins the folder and the file name. There is no
        // existence check, so a missing services-conf.xml makes parse throw and the exception
        // leaves the method, unlike the optional files read further down.
        File file = new File(appHome + File.separator + "conf" + File.separator + "zohosearch", "services-conf.xml");
        Document document = documentBuilder.parse(file);
        // Matches ServicesConf elements at any depth, in document order; if there are none, every
        // map and the service list stay empty.
        NodeList list = document.getElementsByTagName("ServicesConf");
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            // getElementsByTagName returns only elements, so this cast cannot fail.
            Element element = (Element)node;
            // getAttribute returns an empty string, not null, when an attribute is absent, so
            // every value below is non-null and the equalsIgnoreCase calls cannot throw on null.
            String serName = element.getAttribute("SERVICE_NAME");
            String serviceURL = element.getAttribute("SERVICE_URL");
            String changeCollTableName = element.getAttribute("CHANGE_COLL_TABLE_NAME");
            String parserName = element.getAttribute("PARSER_CLASS_NAME");
            String indexHelperClass = element.getAttribute("INDEX_HELP_CLASS_NAME");
            String changeCollClass = element.getAttribute("CHANGE_COLL_CLASS_NAME");
            String failedRowTableName = element.getAttribute("FAILED_ROWS_TABLE_NAME");
            String metaDataOnly = element.getAttribute("META_DATA_ONLY");
            String indexOperationsTableName = element.getAttribute("INDEX_OPERATIONS_TABLE_NAME");
            String parserCollTableName = element.getAttribute("PARSER_COLL_TABLE_NAME");       
            String isCommonIndexService = element.getAttribute("IS_COMMON_INDEX_SERVICE");
            String isIndexingEnabled = element.getAttribute("IS_INDEXING_ENABLED");
            String failedRowsChangeDataTableName = element.getAttribute("FAILED_DATA_TABLE_NAME");

            // Indexing defaults to on, and only "false" in any letter case turns it off: "FALSE"
            // gives false, while a missing attribute ("") or "no" gives true.
            boolean isIndexingEnabledBoolValue = !((isIndexingEnabled.equalsIgnoreCase("false")) ? true : false);
            // These two flags work the other way: only "true" in any letter case sets them, so a
            // missing attribute gives false.
            boolean isCommonIndexServiceBoolValue = (isCommonIndexService.equalsIgnoreCase("true")) ? true : false;
            boolean isMetaDataOnlyBoolValue = (metaDataOnly.equalsIgnoreCase("true")) ? true : false;

            // A repeated SERVICE_NAME is added to the list twice, while each map keeps the values
            // of the last element with that name.
            servicesList.add(serName);
            
            serviceVsURLMap.put(serName, serviceURL);
            serviceVsChgCollTblMap.put(serName, changeCollTableName);
            serviceVsParserCollTblMap.put(serName, parserCollTableName);
            serviceVsFailTblMap.put(serName, failedRowTableName);
            serviceVsParserMap.put(serName, parserName);
            serviceVsIndexHelperMap.put(serName, indexHelperClass);
            serviceVsChgCollClassMap.put(serName, changeCollClass);

            serviceMetaData.put(serName, isMetaDataOnlyBoolValue);
            serviceVsIdxOprsTblMap.put(serName, indexOperationsTableName);
            serviceVsIsCommonIndexCheckMap.put(serName, isCommonIndexServiceBoolValue);
            isIndexingEnabledMap.put(serName, isIndexingEnabledBoolValue);
            serviceVsFailedRowsChgDataTblMap.put(serName, failedRowsChangeDataTableName);
        }

        // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
        Collections.sort(servicesList);
        ServicesConfInfo servicesConfInfo = new ServicesConfInfo();
        servicesConfInfo.setServiceVsURLMap(serviceVsURLMap);
        servicesConfInfo.setServicesList(servicesList);
        // The delta-service collections passed here were never filled above, so they reach
        // ServicesConfInfo empty.
        servicesConfInfo.setParentServiceVsDeltaServiceCategoryMap(parentServiceVsDeltaServiceCategoryMap);
        servicesConfInfo.setParentServiceVsDeltaServiceList(parentServiceVsDeltaServiceList);
        servicesConfInfo.setDeltaServiceVsParentServiceMap(deltaServiceVsParentServiceMap);
        servicesConfInfo.setDeltaServicesList(deltaServicesList);
        servicesConfInfo.setServiceMetaData(serviceMetaData);
        servicesConfInfo.setServiceVsIsCommonIndexCheckMap(serviceVsIsCommonIndexCheckMap);
        servicesConfInfo.setServiceVsFailTblMap(serviceVsFailTblMap);
        servicesConfInfo.setServiceVsIdxOprsTblMap(serviceVsIdxOprsTblMap);
        servicesConfInfo.setServiceVsIndexHelperMap(serviceVsIndexHelperMap);
        servicesConfInfo.setServiceVsChgCollClassMap(serviceVsChgCollClassMap);
        servicesConfInfo.setServiceVsParserMap(serviceVsParserMap);
        servicesConfInfo.setServiceVsChgCollTblMap(serviceVsChgCollTblMap);
        servicesConfInfo.setServiceVsParserCollTblMap(serviceVsParserCollTblMap);
        servicesConfInfo.setIsIndexingEnabledMap(isIndexingEnabledMap);
        servicesConfInfo.setServiceVsFailedRowsChgDataTblMap(serviceVsFailedRowsChgDataTblMap);

        return servicesConfInfo;
    }

    @Override
    public List getServicesFromDB()  throws Exception {
        // Returns the list from SearchGridUtil unchanged.
        return SearchGridUtil.getServicesList();
    }

    @Override
    public String getDRIndexStateFromDB(String serviceName, String defaultValue) {
        LOGGER.log(Level.FINE, "Getting DR Index state doesn't apply for onpremise and method name = getDRIndexStateFromDB");
        // An empty string for every service; defaultValue is not returned.
        return "";
    }

    @Override
    public void updateDRIndexState(String serviceName)  throws Exception {
        LOGGER.log(Level.FINE, "Updating DR Index state doesn't apply for onpremise and method name = updateDRIndexState");
    }

    @Override
    public void updateServicesConfTable(String serviceName, String column, String value)  throws Exception {
        LOGGER.log(Level.FINE, "Updating service conf doesn't apply for onpremise and method name = updateServicesConfTable");
    }

    @Override
    public HashMap  getExtraQueryAndDefaultFieldsFromDB()  throws Exception {
        LOGGER.log(Level.FINE, "Getting extra query and default fields doesn't apply for onpremise and method name = getExtraQueryAndDefaultFieldsFromDB");
        return new HashMap();
    }

    @Override
    public void addAPIKeyAndQueryConfig(String apiKeyName, String[] services)  throws Exception {
        LOGGER.log(Level.FINE, "Adding api key flow doesn't apply for onpremise and method name = addAPIKeyAndQueryConfig");
    }

    @Override
    public ArrayList getFileFormatsFromDB()  throws Exception {
        // Stays empty when fileformats-supported.xml does not exist, so an absent file means no
        // formats rather than an error.
        ArrayList fileFormatSupportedList = new ArrayList();
        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
        String appHome = ServerUtil.getServerHomeURL();
        File file = new File(appHome + File.separator + "conf" + File.separator + "zohosearch", "fileformats-supported.xml");
        if (file.exists()) {
            Document document = documentBuilder.parse(file);
            NodeList list = document.getElementsByTagName("FileFormatSupported");
            // Adds one FILE_FORMAT value per FileFormatSupported element, in document order.
            // Duplicates are kept, and a missing attribute adds an empty string.
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                Element element = (Element)node;
                String serName = element.getAttribute("FILE_FORMAT");
                fileFormatSupportedList.add(serName);
            }
        }
        return fileFormatSupportedList;
    }

    @Override
    public ArrayList getSpecialCategCriteriaFromDB()  throws Exception {
        ArrayList specialCategCriteriaList = new ArrayList();
        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
        String appHome = ServerUtil.getServerHomeURL();
        File file = new File(appHome + File.separator + "conf" + File.separator + "zohosearch", "specialcategory.xml");
        // Same pattern as getFileFormatsFromDB: an absent specialcategory.xml gives an empty list,
        // and a file that is present must parse or the exception propagates.
        if (file.exists()) {
            Document document = documentBuilder.parse(file);
            NodeList list = document.getElementsByTagName("SpecialCategory");
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                Element element = (Element)node;
                // Adds each SpecialCategory element's CRITERIA_FIELD in document order, keeping
                // duplicates and adding an empty string when the attribute is absent.
                String serName = element.getAttribute("CRITERIA_FIELD");
                specialCategCriteriaList.add(serName);
            }
        }
        return specialCategCriteriaList;
    }

    @Override
    public void readFromAPIKeyXMLAndLoadToDB(HashMap apiKeyVsNameMap, HashMap nameVsApiKeyMap, HashMap apiKeyVsServicesMap)  throws Exception {
        // No XML is read here; the name comes from the SERVICENAME property lookup.
        String name = AppResourcesProperties.getProperty("SERVICENAME", "ziasearch");
        // The encrypted name serves as the API key, so the key is derived from the name each call.
        String apiKey = APIKeyUtil.getEncrypted(name);
        // Records the mapping in both directions in the caller's maps. HashMap.put replaces any
        // earlier entry under the same key, and a null map throws NullPointerException.
        apiKeyVsNameMap.put(apiKey, name);
        nameVsApiKeyMap.put(name, apiKey);

        ArrayList apikeyServicesList = new ArrayList();

        // The key's service list holds only its own service name.
        apikeyServicesList.add(name);

        apiKeyVsServicesMap.put(apiKey, apikeyServicesList);
    }

    @Override
    public APIKeyInfo readAPIKeyVsServices()  throws Exception {
        LOGGER.log(Level.FINE, "Read api key flow doesn't apply for onpremise and method name = readAPIKeyVsServices");
        // Returns null, unlike the empty collections elsewhere, so callers must check for null
        // before using the result.
        return null;
    }

    @Override
    public HashMap<String, String> readIdxConfEnabledServiceModules()  throws Exception {
        LOGGER.log(Level.FINE, "Idx Conf flow doesn't apply for onpremise and method name = readIdxConfEnabledServiceModules");
        return new HashMap<String, String>();
    }

    @Override
    public HashMap<String, String> addInIdxConfEnabledServiceModuleTable(String serviceName, String moduleId, String propName)  {
        LOGGER.log(Level.FINE, "Idx Conf flow doesn't apply for onpremise and method name = addInIdxConfEnabledServiceModuleTable");
        // A new empty map each call; none of the arguments is stored.
        return new HashMap<String, String>();
    }

    @Override
    public HashMap getFieldsForServicesFromDB()  throws Exception {
        LOGGER.log(Level.FINE, "Getting field for service flow doesn't apply for onpremise and method name = getFieldsForServicesFromDB");
        return new HashMap();
    }

    @Override
    public boolean isMultiGridCheckEnabled(String serviceName) throws Exception{
        LOGGER.log(Level.FINE, "Multi grid check flow doesn't apply for onpremise and method name = isMultiGridCheckEnabled");
        // False for every service.
        return false;
    }
}
