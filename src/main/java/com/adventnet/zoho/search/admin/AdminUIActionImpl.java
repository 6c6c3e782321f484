/*
 * Static helpers behind a search-indexing admin UI. They work out which services a caller may see
 * from roles, fetch service URLs and keys, and turn stored field metadata into HTML-encoded table
 * rows keyed by row number. They also read the primary-key column types of a service's failed-rows
 * table and map generic form names back to the real columns. Other helpers write alternate URLs to
 * property files under the server home while updating in-memory maps, and read category definition
 * XML. Module ids are sorted once per service and cached in a shared static map, which later calls
 * reuse through getModuleInfo.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Role;
import com.adventnet.iam.ServiceAPI;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.authorization.SearchAuthorization;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.DBUtil;
import com.adventnet.zoho.search.util.DefaultFieldConfigPluginImpl;
import com.adventnet.zoho.search.util.FieldAttributesBitPacker;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminUIActionImpl {

    /**
     * Default timezone id, filled on the first call to getTimeZoneValue and reused after that;
     * nothing in this class resets it.
     */
    private static String timezone = null;
    private static final Logger LOGGER = Logger.getLogger(AdminUIActionImpl.class.getName());
    /**
     * Maps a service name to its module id strings in ascending numeric order; getModuleInfo fills
     * it, and nothing here removes entries, so a cached list stays fixed for the life of the
     * class.
     */
    private static HashMap sortedServiceVsModuleIdMap = new HashMap();

    /**
     * Maps "docs" to "explorer" and "wsdocs" to "workspace", ignoring case; any other name is
     * returned unchanged. The service must not be null.
     */
    public static String getServiceName(String service) throws Exception{
        if(service.equalsIgnoreCase("docs")){
            return "explorer";
        }
        else if(service.equalsIgnoreCase("wsdocs")){
            return "workspace";
        }
        else{
            return service;
        }
    }

    /**
     * Computes the id from a fresh Calendar, i.e. the JVM default zone, only while the cache is
     * null; there is no locking, so two first callers may both compute and store it.
     */
    public static String getTimeZoneValue() throws Exception{
        if(timezone == null){
            Calendar cal = Calendar.getInstance();
            timezone = cal.getTimeZone().getID();
        } 
        return timezone;   
    }
    /**
     * A SearchAdmin or SearchViewer role on userObj gives every indexing-enabled service. Failing
     * that, a request in the SearchSupportUser role gets only the services assigned to the current
     * user id. Anyone else gets an empty list. The admin check reads userObj, while the support
     * check reads the request.
     */
    public static List getUserServiceListForQueue(HttpServletRequest request , UserObject userObj) throws Exception{
        List serviceList = new ArrayList() ;
        if(userObj.getUserRole().equals("SearchAdmin") ||  userObj.getUserRole().equals("SearchViewer")){
            serviceList = SearchGridUtil.getIndexingEnabledServices();
        }
        else if(request.isUserInRole("SearchSupportUser")){
            // The current user's id is turned into a string by concatenating it with "".
            String zuid = ( IAMUtil.getCurrentUser().getZUID())+"";
            serviceList = SearchGridUtil.getServicesListForSupportUsers(zuid);
        }
        return serviceList;
    }
    /**
     * Same split as getUserServiceListForQueue, but a role may come either from crossDCUserRole or
     * from the request. The admin/viewer branch is tested first, so a caller holding both kinds of
     * role gets the full list. A null zuid falls back to the current user.
     */
    public static List getUserServiceList(HttpServletRequest request , String crossDCUserRole,String zuid) throws Exception{
        List serviceList = new ArrayList() ;
        if ((crossDCUserRole!=null && (crossDCUserRole.equals("SearchAdmin") || crossDCUserRole.equals("SearchViewer") )) || request.isUserInRole("SearchAdmin")  || request.isUserInRole("SearchViewer")) {
            serviceList = SearchGridUtil.getIndexingEnabledServices();
        }
        else if ((crossDCUserRole!=null && crossDCUserRole.equals("SearchSupportUser")) || request.isUserInRole("SearchSupportUser")) {
            if (zuid == null) {
                zuid = ( IAMUtil.getCurrentUser().getZUID())+"";
            }
            serviceList = SearchGridUtil.getServicesListForSupportUsers(zuid);
        }

        return serviceList;
    }
    /**
     * Returns {"apikey","serviceUrl"}. For docs or wsdocs with no key under their own name, the
     * key is looked up again under the alias from getServiceName, e.g. "wsdocs" becomes
     * "workspace". A null value passed to put leaves that key out of the result.
     */
    public static JSONObject getServiceInfo(String service) throws Exception{
        JSONObject resObject = new JSONObject();
        String serviceUrl = SearchGridUtil.getServiceURL(service);
        String apikey = SearchGridUtil.getKeyForName(service);
        if((service.equalsIgnoreCase("docs") || service.equalsIgnoreCase("wsdocs")) && apikey == null){
            String sName = getServiceName(service);
            apikey = SearchGridUtil.getKeyForName(sName);
        }
        resObject.put("apikey",apikey);
        resObject.put("serviceUrl",serviceUrl);
        return resObject;
    }
    /**
     * Works like getServiceInfo, including the docs/wsdocs key fallback, except that the URL comes
     * from the alternate service URL lookup.
     */
    public static JSONObject getServiceInfoGeneralConfig(String service) throws Exception{
        JSONObject resObject = new JSONObject();
        String serviceUrl = SearchGridUtil.getAlternateServiceURL(service);
        String apikey = SearchGridUtil.getKeyForName(service);
        if((service.equalsIgnoreCase("docs") || service.equalsIgnoreCase("wsdocs")) && apikey == null){
            String sName = getServiceName(service);
            apikey = SearchGridUtil.getKeyForName(sName);
        }
        resObject.put("apikey",apikey);
        resObject.put("serviceUrl",serviceUrl);
        return resObject;
    }
    /**
     * Reads two index-helper config values for the service, the store-name key and the unique
     * index id field name, and returns them under fixed JSON keys.
     */
    public static JSONObject getDebugFieldDetails(String service) throws Exception{
        HashMap<String,String> resObj = new HashMap<String,String>();
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(service,SearchGridConstants.storeNameKey);
        String uniqueLuceneIdName = IndexConfigManager.getIndexHelperConfig(service,SearchGridConstants.uniqueLuceneId);
        resObj.put("storeNameKey",storeNameKey);
        resObj.put("uniqueLuceneIdName",uniqueLuceneIdName);
        JSONObject objJson = new JSONObject(resObj);
        return objJson;
    }
    /**
     * A null storeName always gives false. For "maps" the name must exist as a public store name.
     * For "docs" it passes if any service listed in the DOCS_CATEGORY_SERVICES system property
     * holds it. Every other service is checked directly.
     */
    public static boolean isStoreNameValid(String service,String storeName) throws Exception{
        boolean isStoreNameAuthorized = false;
        if(storeName != null){
            if(service.equalsIgnoreCase("maps")){
                isStoreNameAuthorized = SearchGridUtil.isPublicStoreNameExistsForService(storeName,service);
            }else{
                if(service.equalsIgnoreCase("docs")) {
                    SearchAuthorization searchAuthorization = new SearchAuthorization();
                    String docsServicesStr = SearchGridUtil.getSearchSystemProperty("DOCS_CATEGORY_SERVICES");
                    // The property text is split into a list; if the list is empty, no check runs
                    // and the result stays false.
                    List<String> docsCategoryList = CommonUtils.getAsList(docsServicesStr);
                    for(String singleService : docsCategoryList) {
                        boolean isExit = searchAuthorization.isStoreNameInService(storeName, singleService);
                        // Stops at the first category service that holds the store name, since one
                        // match is enough.
                        if (isExit) {
                            isStoreNameAuthorized = true;
                            break;
                        }
                    }
                }
                else{
                    SearchAuthorization searchAuthorization = new SearchAuthorization();
                    isStoreNameAuthorized = searchAuthorization.isStoreNameInService(storeName, service);
                }
            }

        }
        return isStoreNameAuthorized;
    } 
    /**
     * Builds a display table from the module's field map: one entry per field, keyed "1", "2", …
     * in key iteration order. Each entry is a list of nine HTML-encoded cells: name, type, index
     * preference, all-fields flag, copy-to fields, doc values, facet, add-to-non-empty and
     * analyzer. Codes under "im" become labels; unknown codes pass through as their raw text.
     */
    public static JSONObject getFieldInfo(String service, String moduleId) throws Exception{
        JSONObject fieldsMetaJSON = FieldUtil.getFieldMap(service, moduleId);
        JSONObject fieldsToDisplay = new JSONObject();
        ArrayList column = new ArrayList();
        Integer rowId = 1;
        Set fieldListKeys = fieldsMetaJSON.keySet() ;
        Iterator Iter = fieldListKeys.iterator();
        while(Iter.hasNext()){
            // A new list per row is needed because each list is stored in the result by reference.
            column = new ArrayList();
            String fieldName = (String) Iter.next();
            JSONObject indexMetaObjectsArray = (JSONObject) fieldsMetaJSON.get(fieldName);
            // Each field's attributes sit under "im"; get throws if "im" or, below, "t" is absent,
            // so both are required.
            JSONObject indexMetaObject =  (JSONObject) indexMetaObjectsArray.get("im");
            String addToNonEmpty = null;
            String copyToField = null;
            String docValue = null;
            String facet = null;
            // The type code is read through string concatenation, so a stored number and a stored
            // string such as 1 and "1" both match the cases.
            String fieldType = "" + indexMetaObject.get("t");
            switch (fieldType) {
            case ("0"):
                fieldType = "String";
                break;
            case ("1"):
                fieldType = "Long";
                break;
            case ("2"):
                fieldType = "Integer";
                break;
            case ("3"):
                fieldType = "Float";
                break;
            case ("4"):
                fieldType = "Double";
                break;
            case ("5"):
                fieldType = "File";
                break;
            case ("6"):
                fieldType = "Phone Number";
                break;
            case ("7"):
                fieldType = "Keyword";
                break;
            case ("8"):
                fieldType = "Radial";
                break;
            case ("9"):
                fieldType = "Callback Field";
                break;
            default:
                break;
            }
            // A missing "i" shows "Not Tokenized". Numeric types always show "-" whatever "i"
            // holds, e.g. t "1" becomes "Long" and then "-".
            String indexPreference = indexMetaObject.has("i") ? "" + indexMetaObject.get("i") : "Not Tokenized";
            if((fieldType.equals("Long") || fieldType.equals("Integer") || fieldType.equals("Float") || fieldType.equals("Double"))){
                indexPreference = "-";
            }else{
                switch (indexPreference) {
                case ("0"):
                    indexPreference = "Not Indexed";
                    break;
                case ("1"):
                    indexPreference = "Analyzed";
                    break;
                case ("2"):
                    indexPreference = "Not Analyzed";
                    break;
                case ("3"):
                    indexPreference = "Analyzed, No Norms";
                    break;
                case ("4"):
                    indexPreference = "Not Analyzed, No Norms";
                    break;
                case ("5"):
                    indexPreference = "Not Analyzed, Lower Cased";
                    break;
                default:
                    break;
                }
            }
            // A missing "af" means true. "af" and "ne" compare the stored value itself with the
            // string "1", whereas "d" and "f" below compare its text form.
            String allFields = indexMetaObject.has("af") ? (indexMetaObject.get("af").equals("1") ? "true" : "false") : "true";
            // "a" is cast to String. A missing "a" gives "-", which matches no case and is shown
            // as is.
            String analyserType = indexMetaObject.has("a") ? (String) indexMetaObject.get("a") : "-" ;
            switch (analyserType) {
            case ("0"):
                analyserType = "Zoho Search Analyzer";
                break;
            case ("1"):
                analyserType = "Keyword Analyzer";
                break;
            case ("2"):
                analyserType = "Case Insensitive Analyzer";
                break;
            case ("3"):
                analyserType = "EAR Analyzer";
                break;
            case ("4"):
                analyserType = "EAR Keyword Analyzer";
                break;
            case ("5"):
                analyserType = "EAR Case Sensitive Analyzer";
                break;
            case ("6"):
                analyserType = "Custom Payload Analyzer";
                break;
            case ("7"):
                analyserType = "Whitespace Analyzer";
                break;
            case ("8"):
                analyserType = "Semicolon Separate Analyzer";
                break;
            case ("9"):
                analyserType = "Edge Gram Analyzer";
                break;
            case ("10"):
                analyserType = "EAR EdgeGram analyzer";
                break;
            case ("11"):
                analyserType = "Edge Three Gram analyzer";
                break;
            case ("12"):
                analyserType = "EAR Edge Gram Migration Analyzer";
                break;
            case ("13"):
                analyserType = "EAR Migration Analyser";
                break;
            case ("14"):
                analyserType = "Plain Text EAR Edge Gram Migration Analyzer";
                break;

            default:
                break;
            }
            // Copy-to targets are joined with commas by getCopyFields, or shown as "-" when the
            // field has none.
            if(indexMetaObject.has("ct")){
                copyToField = getCopyFields(indexMetaObject.getJSONArray("ct"));	
            }else{
                copyToField = "-";
            }
            // A missing "ne" defaults to true, while a missing "d" or "f" below defaults to false.
            if(indexMetaObject.has("ne")){
                addToNonEmpty = indexMetaObject.get("ne").equals("1")  ? "true" : "false";
            }else{
                addToNonEmpty = "true";
            }
            if(indexMetaObject.has("d")){
                docValue = ("" + indexMetaObject.get("d")).equals("1")  ? "true" : "false";
            }else{
                docValue = "false";
            }
            if(indexMetaObject.has("f")){
                facet = ("" + indexMetaObject.get("f")).equals("1")  ? "true" : "false";
            }else{
                facet = "false";
            }
            // Every cell is HTML-encoded because names and codes come from stored metadata and end
            // up in a page.
            column.add(IAMEncoder.encodeHTML(fieldName));
            column.add(IAMEncoder.encodeHTML(fieldType));
            column.add(IAMEncoder.encodeHTML(indexPreference));
            column.add(IAMEncoder.encodeHTML(allFields));
            column.add(IAMEncoder.encodeHTML(copyToField));
            column.add(IAMEncoder.encodeHTML(docValue));
            column.add(IAMEncoder.encodeHTML(facet));
            column.add(IAMEncoder.encodeHTML(addToNonEmpty));
            column.add(IAMEncoder.encodeHTML(analyserType));

            fieldsToDisplay.put(""+ rowId, column);
            rowId++;
        }
        return fieldsToDisplay;
    }
    /**
     * Joins the array elements with commas and no trailing comma: ["a","b"] gives "a,b", one
     * element gives that element, and an empty array gives "". The last-index check is what drops
     * the final separator.
     */
    public static String getCopyFields(JSONArray copyToFields){
        StringBuilder fieldNames = new StringBuilder();
        for (int i = 0; i < copyToFields.length(); i++) {
            if( i == copyToFields.length()-1){
                fieldNames = fieldNames.append(copyToFields.get(i));
            }
            else{
                fieldNames = fieldNames.append(copyToFields.get(i)).append(","); 
            }
        }	
        return fieldNames.toString();
    }
    /**
     * Takes the statistics JSON from the SGMgmtBean looked up in "searchdb", then adds
     * "yesterday_date" and "today_date" labels formatted as "yyyy-MM-dd z" in the cached timezone.
     */
    public static JSONObject getStatisticsInfo(String service) throws Exception{
        SGMgmtBean sgmgmtBeanImplInst = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        JSONObject resObject = sgmgmtBeanImplInst.getStatisticsInformation(service);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd z");
        dateFormat.setTimeZone(TimeZone.getTimeZone(getTimeZoneValue()));
        Calendar cal = Calendar.getInstance();
        // Calendar.add with -1 days rolls back across month and year boundaries, so yesterday is
        // correct on the first day of a month.
        cal.add(Calendar.DATE, -1);
        resObject.put("yesterday_date", dateFormat.format(cal.getTime()));
        resObject.put("today_date", dateFormat.format(new Date()));
        return resObject;  
    }
    /**
     * Builds service name → client-form PK definition for each name from the iterator. A service
     * whose lookup throws is logged and left out, so the others still appear.
     */
    public static JSONObject getPKcolumnsData(Iterator pkIter) throws Exception{    
        JSONObject pkObject = new JSONObject();
        while (pkIter.hasNext()) {
            String service = (String) pkIter.next();
            try{
                JSONObject pkDef = getPKColumnDefination(service,true);
                pkObject.put(service, pkDef);
            }catch(Exception ex){
                LOGGER.log(Level.SEVERE,"Exception while getting pk column information in 'getPKColumnDefination'",ex);         
            }
        }    
        return pkObject;
    }
    /**
     * Walks the service's PK columns and reads each one's type from the failed-rows table
     * definition. Generic names are numbered per type, e.g. columns of types CHAR, BIGINT, CHAR
     * give char1, long1, char2. For a client request it returns column → {dataType, genericName,
     * datatypeholder}; otherwise it returns genericName → column, which validatePKColumnsData uses
     * to map submitted values back.
     */
    public static  JSONObject getPKColumnDefination(String serviceName , boolean isClientRequest ) throws Exception{
        int intStr = 1;
        int chatStr = 1;
        int bigintStr = 1;
        JSONObject pkObject = new JSONObject();
        String[] pkList = IndexConfigManager.getPKColumns(serviceName);
        String failedRowsTblName = SearchGridUtil.getFailedTblName(serviceName);
        // The column types come from the failed-rows table, not from the index config, so both
        // sources must list the same PK column names.
        TableDefinition tabDef = DBUtil.getTableDefination(failedRowsTblName,"zohosearch");
        for(String column : pkList){  
            ColumnDefinition colDef = tabDef.getColumnDefinitionByName(column);
            String genericName = "";
            String datatypeholder = "";
            String dataType = colDef.getDataType();
            if(dataType.equalsIgnoreCase("CHAR")){
                datatypeholder = "Please provide alphanumeric value(s) only";
                genericName = "char" + chatStr;
                chatStr++;
            }
            else if(dataType.equalsIgnoreCase("BIGINT")){
                datatypeholder = "Please provide long value(s) only";
                genericName = "long" + bigintStr;
                bigintStr++;
            }
            else if(dataType.equalsIgnoreCase("TINYINT")){
                datatypeholder = "Please provide numeric value(s) only";
                genericName = "int" + intStr;
                intStr++;
            } 
            JSONObject tempObj = new JSONObject();
            // The two shapes are inverses: the client form is keyed by real column, the server
            // form by generic name.
            if(isClientRequest){
                tempObj.put("dataType", dataType);
                tempObj.put("genericName",genericName);
                tempObj.put("datatypeholder",datatypeholder);
                pkObject.put(column, tempObj);
            } 
            else {
                pkObject.put(genericName, column);
            }
        }
        return pkObject;
    }
    /**
     * Takes values submitted under generic names, e.g. {"char1":"abc","long1":5}, and returns
     * {"result":{realColumn:value}}. As soon as any expected generic name is missing it stops and
     * returns only {"exceptionMsg":...}. Extra submitted keys are ignored.
     */
    public static JSONObject validatePKColumnsData(String service , JSONObject pkObject) throws Exception{
        JSONObject pkcolumnsObj =  new JSONObject();
        JSONObject resultObj = new JSONObject();
        String exceptionMsg = "";
        JSONObject columnDef = getPKColumnDefination(service , false);
        Iterator iterObj = columnDef.keys();
        while(iterObj.hasNext()){
            String key =  (String) iterObj.next();
            String column = columnDef.getString(key);
            if(!pkObject.has(key)){
                exceptionMsg = "Invalid entry found. Please check and retry (or) reload the page."; 
                break;
            }
            Object value = pkObject.get(key);
            resultObj.put(column, value);
        } 
        if(!"".equals(exceptionMsg)){
            pkcolumnsObj.put("exceptionMsg",exceptionMsg);
        }
        else{  
            pkcolumnsObj.put("result", resultObj);
        }
        return pkcolumnsObj;
    }
    /**
     * For each default module id of the service, collects its vector fields, passing "-1" as the
     * second argument. Modules with no vector fields are left out of the result.
     */
    public static JSONObject getModuleVsVectorFields(String service) throws Exception{
        JSONObject moduleVsVectorFields = new JSONObject();
        DefaultFieldConfigPluginImpl defaultConfig = new DefaultFieldConfigPluginImpl();
        List moduleIDs = defaultConfig.getDefaultModuleIds(service);
        for ( Object moduleID : moduleIDs) {
            String moduleId = (String) moduleID;
            List vectorFields = defaultConfig.getVectorFieldsList(service,"-1",moduleId);
            if(!vectorFields.isEmpty()){
                moduleVsVectorFields.put(moduleId, vectorFields);
            }
        }
        return moduleVsVectorFields;     
    }
    /**
     * The map must hold a String for ser; the result is true only when that value reads "true" in
     * any case.
     */
    public static boolean isQueueStatusUp(HashMap map , String ser) throws Exception { 
        String istrue = (String) map.get(ser);
        return istrue.equalsIgnoreCase("true");
    }
    /**
     * Returns a new list without "crm", "maps" and "books" (exact case), keeping order and leaving
     * the input unchanged.
     */
    public static List filteredServices( List serList){
        List filterList = new ArrayList();
        for (int i = 0; i < serList.size(); i++) {
            String service = (String) serList.get(i); 
            if(!(service.equals("crm")|| service.equals("maps") || service.equals("books"))){ 
                filterList.add(service);    
            }
        }  
        return filterList;
    } 
    /**
     * Returns a two-element list: element 0 holds the locked details and element 1 the retry-index
     * lock details, each limited to 30 rows and filtered by query.
     */
    public static ArrayList fetchLockDetails(String service , String query) throws Exception{
        int rowsToBeShown = 30;
        SGMgmtBean  sgmgmtBeanImplInst = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean","searchdb");
        ArrayList lockedList = new ArrayList();
        lockedList.add(sgmgmtBeanImplInst.getLockedDetails(service,rowsToBeShown,query));
        lockedList.add(sgmgmtBeanImplInst.getRetryIndexLockDetailsTable(service,rowsToBeShown,query));
        return lockedList;
    }
    /**
     * Returns a new list of the services that are not docs push-model based; the input list is not
     * changed.
     */
    public static List filterDocsBasedServiceList(List serList){
        List searchTabList = new ArrayList();
        Iterator iter = serList.iterator();
        while(iter.hasNext()){
            String service = (String) iter.next();
            boolean isDocsBasedService = SearchGridUtil.isDocsPushModelBasedService(service);
            if(!isDocsBasedService){
                searchTabList.add(service);
            }
        }
        return  searchTabList;   
    }
    /**
     * Removes every "livedesk" entry from the given list in place and returns that same list, so
     * the caller's list changes and must support removal.
     */
    public static List excludeServicesList(List serList){
        ArrayList excludeFields = new ArrayList(Arrays.asList("livedesk"));
        serList.removeAll(excludeFields);
        return serList;
    }
    /**
     * Resolves each role id assigned to zuid, parsing it as an int, and returns true at the first
     * role whose name exactly equals userRole. No roles, no match, or any exception (such as a
     * non-numeric id) gives false, and an exception is logged.
     */
    public static boolean isUserHasRolePermission(long zuid,String userRole) {
        try {
            ServiceAPI serviceAPI = SearchGridUtil.getServiceAPI();
            String[] rolesArray = SearchGridUtil.getRolesIdsForUser(zuid);
            if(rolesArray!=null) {
                for (String rolesVal : rolesArray) {
                    Role role = serviceAPI.getRole(Integer.parseInt(rolesVal));
                    String roleName = role.getRoleName();
                    if (roleName.equals(userRole)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception occured while check user has role permission from isUserHasRolePermission method ",e);
            return false ;
        }
    }
    /**
     * Sets serviceName + "_ALTERNATE_URL" to altUrl in conf/alternate_url.properties under the
     * server home, then updates the in-memory alternate URL map and the service URL. Returns true
     * only if all of this completes; an exception inside the try is logged and gives false. An
     * error opening the output stream happens before the try, so it is thrown to the caller.
     */
    public static boolean updateAndCheckServiceAlternateURL(String serviceName,String altUrl) throws Exception{
        boolean isDone = false;
        String servicekey = serviceName+"_ALTERNATE_URL";
        Properties prop = new Properties();
        String serverHome = ServerUtil.getServerHomeURL();
        File propFile = new File(serverHome, "conf/alternate_url.properties");
        if(propFile.exists()){
            // Existing entries are loaded first because the file is truncated when the output
            // stream opens below; without the load, other services' URLs would be lost on rewrite.
            prop.load(new FileInputStream(propFile));
        } 
        FileOutputStream out = new FileOutputStream(propFile);
        try {
            prop.setProperty(servicekey, altUrl);
            prop.store(out, null);           
            SearchGridUtil.getAlternateURLMap().put(servicekey,altUrl);
            SearchGridUtil.updateServiceUrl(serviceName,altUrl);
            isDone = true;            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Excpetion occured while updating the Alternate URL in updateAndCheckServiceAlternateURL()",e);
        } finally{
            out.close();
        }
        return isDone;      
    }
    /**
     * Records storeName under the key serviceURL in conf/alternate_url_with_storenames.properties,
     * where each value is a comma-separated list of store names. If the in-memory store-name map
     * already has this URL as a value, the new name is appended, e.g. "s1" plus "s2" gives
     * "s1,s2"; otherwise the entry becomes just storeName.
     */
    public static boolean updateAndCheckSpecificURLForStoreName(String serviceURL,String storeName) throws Exception{
        boolean isDone = false;
        String existingStoreName = "";
        Properties prop = new Properties();
        String serverHome = ServerUtil.getServerHomeURL();
        File propFile = new File(serverHome, "conf/alternate_url_with_storenames.properties");
        if(propFile.exists()){
            // The file is loaded before truncation so the other URL entries survive the rewrite.
            prop.load(new FileInputStream(propFile));
        }
        if(SearchGridUtil.getStorenameVsServiceURLMap().containsValue(serviceURL)){
            // The stored list is trimmed before the new name is appended.
            existingStoreName = prop.getProperty(serviceURL).trim() + "," + storeName;
        }
        // The in-memory map is updated before the file is written, so it changes even if writing
        // fails.
        SearchGridUtil.getStorenameVsServiceURLMap().put(storeName,serviceURL);
        FileOutputStream out = new FileOutputStream(propFile);
        try {
            if(existingStoreName != ""){
                prop.setProperty(serviceURL, existingStoreName);
            }else{
                prop.setProperty(serviceURL, storeName);
            }
            prop.store(out, null);           
            isDone = true;            
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,"Excpetion occured while updating the Alternate URL for store name in updateAndCheckSpecificURLForStoreName()",ex);
        } finally{
            out.close();
        }
        return isDone;      
    }
    /**
     * Returns {service: [module ids]} with ids ordered numerically, so ["10","2"] becomes
     * ["2","10"] rather than the string order. The first call per service builds and caches the
     * list; later calls reuse the cached list object. Every id must parse as an int.
     */
    public static JSONObject getModuleInfo(String service) throws Exception{
        ArrayList <Integer> moduleIdIntegerTypeList = new ArrayList<Integer>(); //used for the sorting the ids 
        ArrayList <String>moduleIdStringTypeList = new ArrayList<String>(); //returned list
        JSONObject moduleIdObj = new JSONObject();
        if(sortedServiceVsModuleIdMap.containsKey(service)){
            moduleIdObj.put(service,(ArrayList)sortedServiceVsModuleIdMap.get(service));
        }
        else{   
            moduleIdStringTypeList = FieldUtil.getDefaultModuleIds(service);
            for(String modid : moduleIdStringTypeList){
               moduleIdIntegerTypeList.add(Integer.valueOf(modid));
            } 
            // Sorting is done on Integer copies because string sorting would put "10" before "2".
            Collections.sort(moduleIdIntegerTypeList);
            moduleIdStringTypeList = new ArrayList<String>();
            for (Integer id : moduleIdIntegerTypeList) {
               moduleIdStringTypeList.add(id.toString());
            }
            sortedServiceVsModuleIdMap.put(service,moduleIdStringTypeList);
            moduleIdObj.put(service,moduleIdStringTypeList);
        }
        return moduleIdObj;
    }
    /**
     * Returns the text of conf/zohosearch/<service>_category_defn.xml with each line followed by
     * "\n", or "" when no such file is listed. Only files passing CategorynameFilter are scanned,
     * and the loop stops at the first exact name match.
     */
    public static String getCategoryDefn(String service) throws Exception{
        String line="";
        String str="";
        JSONObject categoryDefnObj = new JSONObject();
        String serverHome = ServerUtil.getServerHomeURL();
        File dir = new File(serverHome,"conf/zohosearch/");
        File[] files = dir.listFiles(new CategorynameFilter());
         for (File xmlfile : files)
         { 
           if(xmlfile.getName().equals(service+"_category_defn.xml")){  
             BufferedReader br=new BufferedReader(new FileReader(xmlfile));
             while ((line=br.readLine()) !=null)
             {
                 str = str+line+"\n";         
             }
             break;
            }
         }
        return  str;   
    }
    /**
     * Accepts only names ending in "_category_defn.xml", so listFiles returns only candidate
     * definition files.
     */
    private static class CategorynameFilter implements FilenameFilter { 
        public CategorynameFilter() {        
        }
        @Override
        public boolean accept(File dir, String name) {
            return (name.endsWith("_category_defn.xml"));
        }
    }
    /**
     * Returns the indexing-enabled services that have at least one default module id. Each call
     * goes through getModuleInfo, so it also fills the module cache for every service.
     */
    public static List getCriteriaBasedDeletionServicesList() throws Exception{
        List excludeServices = new ArrayList();
        List allServices = SearchGridUtil.getIndexingEnabledServices();
        for(int i=0;i<allServices.size();i++){
            String serviceName = (String)allServices.get(i);
            excludeServices = addNonZeroModuleServicesToList(excludeServices, serviceName);
        }
        return excludeServices;
    }
    /**
     * Appends serviceName when its sorted module list is non-empty and returns the same list
     * object it was given.
     */
    private static List addNonZeroModuleServicesToList(List excludeServices,String serviceName) throws Exception{
        JSONObject moduleCount = getModuleInfo(serviceName);
        JSONArray moduleCountForService = moduleCount.getJSONArray(serviceName);
        if(moduleCountForService.length()>=1){
            excludeServices.add(serviceName);
        }
        return excludeServices;
    }
    /**
     * Finds indexed fields of data type 0 that neither the common field map nor any module's field
     * map configures. It returns HTML-encoded [name, type] rows keyed "0", "1", …. Only type 0
     * survives the first loop, so every row's type reads "String".
     */
    public static JSONObject getIndexedFieldInfo(String service) throws Exception{
        // The service's field → packed-attribute map is copied into a new ConcurrentHashMap before
        // being read.
        ConcurrentHashMap<String,Integer> indexedFieldsMap = new ConcurrentHashMap<>(IndexUtil.getFieldVsTypeMapForService(service));
        JSONObject unconfiguredIndexedFields = new JSONObject();
        JSONObject commonFieldMapForService = FieldUtil.getCommonFieldMap( service );
        JSONObject serviceModuleList =  getModuleInfo( service);
        JSONArray moduleArr = null;
        ConcurrentHashMap<String, Integer> indexedStringFieldsMap = new ConcurrentHashMap<>();
        for( Map.Entry<String, Integer> entry : indexedFieldsMap.entrySet() ){
        	int encodedValue = entry.getValue();
        	// decode unpacks the int into an attribute array indexed by Attributes ordinal, from
        	// which the DATATYPE slot is read.
        	int [] decode = FieldAttributesBitPacker.decode(encodedValue);
        	int fieldType = decode[FieldAttributesBitPacker.Attributes.DATATYPE.ordinal()];
        	if( fieldType == 0 ) {
        		indexedStringFieldsMap.put( entry.getKey(), entry.getValue() );
        	}
        }
                
        if(serviceModuleList.has(service)){
                        moduleArr = (JSONArray)serviceModuleList.get(service);
                    
         }
        // The common-field pass is skipped when that map is null or empty, leaving only the module
        // pass to remove names.
        if( commonFieldMapForService != null && commonFieldMapForService.length() != 0 ){
        Iterator iterKeys = commonFieldMapForService.keySet().iterator();      
            while(iterKeys.hasNext()){
                String fieldName = (String) iterKeys.next();
                if(indexedStringFieldsMap.containsKey(fieldName)){
                    indexedStringFieldsMap.remove(fieldName);
                }
            }
        }
        // Fields configured in any default module are removed too, module by module in the sorted
        // order from getModuleInfo.
        for(int i=0; i<moduleArr.length();i++){
            JSONObject moduleFieldMap = FieldUtil.getModuleFieldMap(service, moduleArr.getString(i));
            Iterator keyItr = moduleFieldMap.keySet().iterator();      
                while(keyItr.hasNext()){
                    String fieldName = (String) keyItr.next();
                    if(indexedStringFieldsMap.containsKey(fieldName)){
                        indexedStringFieldsMap.remove(fieldName);
                    }
                }
        }
        ArrayList column = new ArrayList();
        int rows = 0;
        Iterator keyItr = indexedStringFieldsMap.keySet().iterator(); 
        while(keyItr.hasNext()){
            column = new ArrayList();
            String fieldName = (String) keyItr.next();
            // The type is decoded again from the packed value to build the display label.
            int fieldType = FieldAttributesBitPacker.decode(indexedStringFieldsMap.get(fieldName))[FieldAttributesBitPacker.Attributes.DATATYPE.ordinal()];
            String fieldTypeName = getFieldTypeName(fieldType);
            column.add(IAMEncoder.encodeHTML(fieldName));
            column.add(IAMEncoder.encodeHTML(fieldTypeName));
            unconfiguredIndexedFields.put(""+rows++, column);
        }
        return unconfiguredIndexedFields;
    }
    /**
     * Maps type numbers 0 to 9 to the same labels getFieldInfo uses; any other number gives "".
     */
    private static String getFieldTypeName(int fieldType){
    	String fieldTypeName ="";
		switch (fieldType) {
	    case (0):
	    	fieldTypeName = "String";
	        break;
	    case (1):
	    	fieldTypeName = "Long";
	        break;
	    case (2):
	    	fieldTypeName = "Integer";
	        break;
	    case (3):
	    	fieldTypeName = "Float";
	        break;
	    case (4):
	    	fieldTypeName = "Double";
	    	break;
	    case (5):
	    	fieldTypeName = "File";
	    	break;
	    case (6):
	    	fieldTypeName = "Phone Number";
	    	break;
	    case (7):
	    	fieldTypeName = "Keyword";
	    	break;
	    case (8):
	    	fieldTypeName = "Radial";
	    	break;
	    case (9):
	    	fieldTypeName = "Callback Field";
	    	break;
	    default: fieldTypeName = "";
	    	break;
    }
		return fieldTypeName;
    }
}
