package com.adventnet.zoho.search.mgmt;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.SlaveDataSource;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.util.APIKeyUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServerUtil;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.parsers.DocumentBuilder;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements SGMgmtBean on top of the searchdb persistence lookups. It reads and writes API keys,
 * query config, file formats and ServicesConf settings.
 */
public class SGMgmtBeanImpl implements SGMgmtBean {

    private static final Logger LOGGER = Logger.getLogger(SGMgmtBeanImpl.class.getName());

    @Override
    public void updateDRIndexState(String serviceName) throws Exception {
        // DC_STATE falls back to "0" when the property is not set.
        String dcState = SearchGridUtil.getSearchSystemProperty("DC_STATE", "0");
        try
        {
            // This goes through CachedServicesConfPersistence, the same lookup
            // updateServicesConfTable uses.
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("ServicesConf");
            updateQuery.setUpdateColumn("DR_INDEX_STATE", dcState);
            Criteria criteria = new Criteria(new Column("ServicesConf", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
            updateQuery.setCriteria(criteria);
            ((Persistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb")).update(updateQuery);
        }
        catch (Exception e)
        {
            // The exception is rethrown after logging so the caller stops normal processing.
            LOGGER.log(Level.SEVERE, "Exception while updating DR Index State, Normal Processing will be stopped", e);
            throw e;
        }
    }

    @Override
    public HashMap getExtraQueryAndDefaultFieldsFromDB() throws Exception {

        HashMap extraQueryVsDefaultFieldsMap = new HashMap();
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("APIKey"));
        selectQuery.addSelectColumn(new Column("APIKey", "*"));
        selectQuery.addSelectColumn(new Column("QueryConfig", "*"));
        selectQuery.addSelectColumn(new Column("DefaultFieldsVsServices", "*"));
        // Both joins are inner. API keys with no QueryConfig row are left out of the result, and
        // so are QueryConfig rows with no DefaultFieldsVsServices row.
        Join join1 = new Join("APIKey", "QueryConfig", new Criteria(new Column("APIKey", "API_KEY_ID"), new Column("QueryConfig", "API_KEY_ID"), QueryConstants.EQUAL), Join.INNER_JOIN);
        Join join2 = new Join("QueryConfig", "DefaultFieldsVsServices", new Criteria(new Column("QueryConfig", "QID"), new Column("DefaultFieldsVsServices", "QID"), QueryConstants.EQUAL), Join.INNER_JOIN);
        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);
        DataObject dataObj = ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery);

        if(dataObj.isEmpty()){
            return new HashMap<>();
        }

        Iterator apikeyIter = dataObj.getRows("APIKey");
        while (apikeyIter.hasNext()) {

            Row apikeyRow = (Row) apikeyIter.next();
            Long apikeyid =  (Long)apikeyRow.get("API_KEY_ID");
            String serviceName= (String)apikeyRow.get("NAME");

            //Inner Join
            Iterator qcIter = dataObj.getRows("QueryConfig", new Criteria(new Column("QueryConfig", "API_KEY_ID"), apikeyid, QueryConstants.EQUAL));
            while (qcIter.hasNext()) {

                HashMap extraQueryAndDefaultFields = new HashMap();
                Row qcRow = (Row) qcIter.next();
                String queryId = (String) qcRow.get("QUERY_ID");
                String customCriteria = (String) qcRow.get("CUSTOM_CRITERIA");
                // For example, API key NAME "crm" with QUERY_ID "q1" gives the key "crm_q1". A
                // repeated pair overwrites the earlier entry.
                String serviceVsQueryId = serviceName+"_"+queryId;
                extraQueryAndDefaultFields.put("extraQuery",customCriteria);
                // Only the DefaultFieldsVsServices rows joined to this QueryConfig row are read.
                // If a DEFAULT_FIELDS value repeats, the last BOOST wins.
                Iterator dfIter = dataObj.getRows("DefaultFieldsVsServices", qcRow);
                HashMap defaultFieldVsBoostMap = new HashMap();
                while (dfIter.hasNext()) {

                    Row dfRow = (Row) dfIter.next();
                    String defaultField = (String) dfRow.get("DEFAULT_FIELDS");
                    Float boost = (Float) dfRow.get("BOOST");
                    defaultFieldVsBoostMap.put(defaultField,boost);
                }

                // The entry is stored before the boost map is attached. Both refer to the same map
                // object, so the entry is complete by the end of this iteration.
                extraQueryVsDefaultFieldsMap.put(serviceVsQueryId,extraQueryAndDefaultFields);
                extraQueryAndDefaultFields.put("defaultFieldsVsBoostMap",defaultFieldVsBoostMap);
            }

            // This is logged once per API key, each time with the whole map built so far.
            LOGGER.log(Level.FINER,"extraQueryVsDefaultFields Map>>>>>{0}",extraQueryVsDefaultFieldsMap);

        }
        return extraQueryVsDefaultFieldsMap;
    }

    @Override
    public ArrayList getFileFormatsFromDB() throws Exception{

        ArrayList fileFormatSupportedList =new ArrayList();
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("FileFormatSupported"));
        selectQuery.addSelectColumn(new Column("FileFormatSupported", "*"));
        DataObject dataObject = ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery);
        // An empty table gives an empty list. Duplicate formats are kept.
        Iterator iter = dataObject.getRows("FileFormatSupported");
        while(iter.hasNext()){

            Row row = (Row)iter.next();
            String fileFormatName = (String)row.get("FILE_FORMAT");
            fileFormatSupportedList.add(fileFormatName);
        }
        LOGGER.log(Level.FINER,"fileFormatSupported List in the DB is >>>>{0}",fileFormatSupportedList);
        return fileFormatSupportedList;
    }

    @Override
    public ArrayList getSpecialCategCriteriaFromDB() throws Exception{

        ArrayList specialCategCriteriaList =new ArrayList();
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SpecialCategory"));
        selectQuery.addSelectColumn(new Column("SpecialCategory", "*"));
        DataObject dataObject = ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery);

        // Each row adds its CRITERIA_FIELD. An empty table gives an empty list.
        Iterator iter = dataObject.getRows("SpecialCategory");
        while(iter.hasNext()){

            Row row = (Row)iter.next();
            String criteriaField = (String)row.get("CRITERIA_FIELD");
            specialCategCriteriaList.add(criteriaField);
        }
        LOGGER.log(Level.FINER,"Special Categories  List from the DB is >>>>{0}",specialCategCriteriaList);
        return specialCategCriteriaList;
    }

    private  void setAPIKeyIntoDB(String name, String[] services, String apikey) throws Exception {

        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
        DataObject dataObj = persistence.constructDataObject();
        Row row = new Row("APIKey");
        row.set("NAME", name);
        row.set("API_KEY", apikey);
        dataObj.addRow(row);

        for (int i = 0; i < services.length; i++) {
            Row rowChild = new Row("APIKeyVsServices");
            // Each child row copies API_KEY_ID from the parent row before anything is persisted.
            // Parent and children then go to the database together in the single add call below.
            rowChild.set("API_KEY_ID", row.get("API_KEY_ID"));
            rowChild.set("SERVICE_NAME", services[i]);
            dataObj.addRow(rowChild);
        }
        persistence.add(dataObj);
    }

    private  boolean checkIfAPIKeyExists(String name) throws Exception {

        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
        Criteria crit = new Criteria(new Column("APIKey", "NAME"), name, QueryConstants.EQUAL);
        DataObject dObj = persistence.get("APIKey", crit);
        // True when the fetched DataObject holds any APIKey row with exactly this name.
        boolean exists = dObj.containsTable("APIKey");
        return exists;
    }

    @Override
    public APIKeyInfo readAPIKeyVsServices() throws Exception{
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("APIKey"));
        selectQuery.addSelectColumn(new Column("APIKey", "*"));
        selectQuery.addSelectColumn(new Column("APIKeyVsServices", "*"));
        Criteria criteria = new Criteria(new Column("APIKey", "API_KEY_ID"), new Column("APIKeyVsServices", "API_KEY_ID"), QueryConstants.EQUAL);
        // Inner join: an API key with no APIKeyVsServices rows is absent from all three maps.
        Join join = new Join("APIKey", "APIKeyVsServices", criteria, Join.INNER_JOIN);
        selectQuery.addJoin(join);

        DataObject dataObj = ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery);

        HashMap apiKeyVsNameMap = new HashMap();
        HashMap apiKeyVsServicesMap = new HashMap();
        HashMap nameVsApiKeyMap = new HashMap();

        Iterator iterator = dataObj.getRows("APIKey");
        while(iterator.hasNext()){

            Row apiKeyRow = (Row) iterator.next();
            String apiKey =(String) apiKeyRow.get("API_KEY");
            long id =(Long)apiKeyRow.get("API_KEY_ID");
            String name = (String) apiKeyRow.get("NAME");
            apiKeyVsNameMap.put(apiKey, name);
            // If two rows share a NAME, the later row decides which key that name maps to.
            nameVsApiKeyMap.put(name, apiKey);

            ArrayList serviceList = new ArrayList();
            // Every child row is scanned for each API key and matched by id. The cost grows with
            // the number of keys times the number of service rows.
            Iterator childTableIter = dataObj.getRows("APIKeyVsServices");

            while(childTableIter.hasNext())
            {
                Row row = (Row) childTableIter.next();
                long apiKeyId =(Long)row.get("API_KEY_ID");
                if(apiKeyId == id )
                {
                    LOGGER.log(Level.FINER, "key id {0}", apiKeyId);
                    String serviceName = (String)row.get("SERVICE_NAME");
                    serviceList.add(serviceName);
                    LOGGER.log(Level.FINER, "adding to services list {0}", serviceName);
                }
            }

            apiKeyVsServicesMap.put(apiKey, serviceList);

        }

        // Argument order is services, then name-to-key, then key-to-name.
        APIKeyInfo apiKeyInfo = new APIKeyInfo(apiKeyVsServicesMap, nameVsApiKeyMap, apiKeyVsNameMap);
        return apiKeyInfo;
    }

    @Override
    public void readFromAPIKeyXMLAndLoadToDB(HashMap apiKeyVsNameMap, HashMap nameVsApiKeyMap, HashMap apiKeyVsServicesMap) throws Exception{
        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
        String serverHome = ServerUtil.getServerHomeURL();
        // The path is resolved relative to the server home directory.
        Document document = documentBuilder.parse(new File(serverHome,"conf/zohosearch/apikeyname-services.xml"));
        document.getDocumentElement().normalize();
        NodeList nList = document.getElementsByTagName("APIKeyConfig");
        final int nListLength = nList.getLength();
        for (int temp = 0; temp < nListLength; temp++) {
            Node nNode = nList.item(temp);
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) nNode;
                String apikeyName = eElement.getAttribute("APIKEY_NAME");

               NodeList serviceNameList = eElement.getElementsByTagName("Service");
               final int serviceNameListLength= serviceNameList.getLength();
               // The array has one slot per Service element, in document order, and that order
               // becomes the order of the stored service list.
               final String[] services = new String[serviceNameListLength];
               for(int i=0;i< serviceNameListLength;i++){

                   Node serviceNameNode = serviceNameList.item(i);
                   if(serviceNameNode.getNodeType() == Node.ELEMENT_NODE){
                       Element serviceNameElement = (Element)serviceNameNode;
                       String serviceName = serviceNameElement.getAttribute("SERVICE_NAME");
                       if (serviceName != null) {
                           services[i] = serviceName;
                       }
                   }
               }

                // Only names missing from nameVsApiKeyMap get a new key. The caller's three maps
                // are updated in place, so afterwards they hold both the loaded keys and the newly
                // created ones.
                if (!nameVsApiKeyMap.containsKey(apikeyName)) {
                    // getAPIKey writes to the database before the maps change. It throws on an
                    // empty APIKEY_NAME, on an entry with no Service elements, or on a name
                    // already stored in APIKey. That ends the loop, and keys written for earlier
                    // entries stay in the database.
                    String apiKey = getAPIKey(apikeyName, services);
                    apiKeyVsNameMap.put(apiKey, apikeyName);
                    nameVsApiKeyMap.put(apikeyName, apiKey);
                    ArrayList apikeyServicesList = new ArrayList(Arrays.asList(services));
                    apiKeyVsServicesMap.put(apiKey, apikeyServicesList);
                }
            }
        }
    }

    private String getAPIKey(String name, String[] services) throws Exception {

        // A blank name such as "  " is rejected, as well as null.
        if (name == null || name.trim().equals("")) {
            throw new Exception("name should not be null");
        }
        if (services == null || services.length == 0) {
            throw new Exception("services should not be null ");
        }
        if (checkIfAPIKeyExists(name)) {
            throw new Exception("APIKey exists for the given userName " + name);
        }
        // The key is derived from the name alone, and the existence check above keeps it to one
        // key per name.
        String key = APIKeyUtil.getEncrypted(name);
        setAPIKeyIntoDB(name, services, key);
        return key;
    }

    @Override
    public HashMap getFieldsForServicesFromDB() throws Exception {

        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("APIKey"));
        selectQuery.addSelectColumn(new Column("APIKey", "*"));
        selectQuery.addSelectColumn(new Column("FieldsToFetchForServices", "*"));
        Criteria criteria = new Criteria(new Column("APIKey", "API_KEY_ID"), new Column("FieldsToFetchForServices", "API_KEY_ID"), QueryConstants.EQUAL);
        Join join = new Join("APIKey", "FieldsToFetchForServices", criteria, Join.INNER_JOIN);
        selectQuery.addJoin(join);

        DataObject dataObj = ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery);
        // Inner join: API keys without FieldsToFetchForServices rows are not in the result. An
        // empty result returns a fresh empty map.
        if(dataObj.isEmpty()){
            return new HashMap<>();
        }
        Iterator iterator = dataObj.getRows("APIKey");

        HashMap serviceVsFieldsMap = new HashMap();
        while (iterator.hasNext()) {

            ArrayList serviceFieldsList = new ArrayList();
            Row apiKeyRow = (Row) iterator.next();
            long apiKeyId = (Long) apiKeyRow.get("API_KEY_ID");
            String serviceName = (String) apiKeyRow.get("NAME");
            Criteria innerCriteria = new Criteria(new Column("FieldsToFetchForServices", "API_KEY_ID"), apiKeyId, QueryConstants.EQUAL);
            Iterator innerIterator = dataObj.getRows("FieldsToFetchForServices", innerCriteria);
            while (innerIterator.hasNext()) {

                Row defaultFieldsRow = (Row) innerIterator.next();
                String fieldName = (String) defaultFieldsRow.get("FIELD_NAMES");
                serviceFieldsList.add(fieldName);
            }
            // Keyed by the API key NAME, so a repeated NAME replaces the earlier list.
            serviceVsFieldsMap.put(serviceName, serviceFieldsList);
            LOGGER.log(Level.FINER,"extraQueryVsDefaultFields Map>>>>>{0}",serviceVsFieldsMap);
        }

        return serviceVsFieldsMap;
    }

    @Override
    public HashMap readIdxConfEnabledServiceModules() throws Exception{

            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("IdxConfEnabledServiceModule"));
            selectQuery.addSelectColumn(new Column("IdxConfEnabledServiceModule", "*"));
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            DataObject dataObject = persistence.get(selectQuery);
            Iterator rowIter = dataObject.getRows("IdxConfEnabledServiceModule");
            HashMap<String, String> idxConfEnabledServiceModuleMap = new HashMap();
            while(rowIter.hasNext()){

                Row rowObj = (Row)rowIter.next();
                // toString() needs both columns to be non-null. A null value throws and ends the
                // whole load.
                String serviceName = rowObj.get("SERVICE_NAME").toString();
                String moduleId = rowObj.get("MODULE_ID").toString();
                // The key is built by IndexUtil from the service and the module, and the value is
                // the module id alone.
                idxConfEnabledServiceModuleMap.put(IndexUtil.getKeyForCustomFileFieldEnabledServiceModule(serviceName, moduleId),moduleId);
            }
            LOGGER.log(Level.INFO,"Loading IdxConf Enabled Service Module");
            return idxConfEnabledServiceModuleMap;
    }

    @Override
    public HashMap<String,String> addInIdxConfEnabledServiceModuleTable(String serviceName, String moduleId, String propName)
    {
        try
        {
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("IdxConfEnabledServiceModule"));
            selectQuery.addSelectColumn(new Column("IdxConfEnabledServiceModule", "*"));
            Criteria criteria = new Criteria(new Column("IdxConfEnabledServiceModule", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
            criteria = criteria.and((new Column("IdxConfEnabledServiceModule", "MODULE_ID")), moduleId, QueryConstants.EQUAL, false);
            selectQuery.setCriteria(criteria);
            Persistence persistence1 = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            DataObject dataObj = persistence1.get(selectQuery);
            HashMap<String, String> idxConfEnabledServiceModuleMap = new HashMap();
            // The returned map holds the single propName entry only when a new row was inserted.
            // An existing row and any exception both give an empty map, so callers cannot tell
            // those cases apart.
            if (dataObj.isEmpty())
            {
                Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
                DataObject data = persistence.constructDataObject();
                Row rw = new Row("IdxConfEnabledServiceModule");
                rw.set("SERVICE_NAME", serviceName);
                rw.set("MODULE_ID", moduleId);
                data.addRow(rw);
                persistence.add(data);
                LOGGER.log(Level.INFO, "New service module inserted to table IdxConfEnabledServiceModule : {0},{1}", new Object[]{serviceName, moduleId});
                // The cache value is set only after the row insert succeeds. If this call fails,
                // the row stays in the table but the method still returns an empty map.
                FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, propName, moduleId);
                idxConfEnabledServiceModuleMap.put(propName,moduleId);
            }

            return idxConfEnabledServiceModuleMap;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while adding into IdxConfEnabledServiceModule table", e);
            return new HashMap<>();
        }
    }

    @Override
    public void updateServicesConfTable(String serviceName,String column, String value) throws Exception {

        UpdateQueryImpl updateQuery = new UpdateQueryImpl("ServicesConf");
        // The column name comes straight from the caller. Every ServicesConf row whose
        // SERVICE_NAME matches gets this value.
        updateQuery.setUpdateColumn(column, value);
        Criteria criteria = new Criteria(new Column("ServicesConf", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
        updateQuery.setCriteria(criteria);
        ((Persistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb")).update(updateQuery);
    }

    @Override
    public void getGridAbnormalityInfo(String serviceName, JSONObject abnormalityInfo) {
        RelationalAPI relApi = null;
        Connection connection = null;
        try {
            relApi = RelationalAPI.getInstance();
            // When callMasterForLatencyEnabled is true, the data is read over the main connection.
            // Otherwise it is read through the slave data source.
            boolean callMasterForLatencyEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.callMasterForLatencyEnabled, "false").trim());
            if(callMasterForLatencyEnabled) {
                connection = RelationalAPI.getInstance().getConnection();
            } else {
                connection = ((SlaveDataSource) BeanUtil.lookup("SlaveDataSource")).getConnection();
            }
            // Each call adds to the caller's abnormalityInfo. If one call throws, the later ones
            // are skipped and whatever was already added stays.
            fetchAbnormalityInfo(serviceName,1, relApi, connection, abnormalityInfo);
            fetchAbnormalityInfo(serviceName,3, relApi, connection, abnormalityInfo);
            // The third fetch runs only when DR is enabled.
            if(SearchGridUtil.isDREnabled) {
                fetchAbnormalityInfo(serviceName,4, relApi, connection, abnormalityInfo);
            }

        } catch (Exception e) {
            // Errors are logged and not rethrown, so the caller learns only what abnormalityInfo
            // holds.
            LOGGER.log(Level.SEVERE,"Exception occurred while getting latency info for service : {0} , {1} ", new Object[]{serviceName, e});
        }
        finally {
            // The connection is closed whichever branch opened it, including after a failure.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while closing connection [in latency report generation]", ex);
            }
        }
    }

}
