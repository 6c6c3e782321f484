/*
 * Implements the search grid's management bean, the backend behind admin and scheduler operations.
 * It reads per-service change-processing flags from configuration, triggers reindexing by posting
 * signed form requests to each service's callback URL, and reports on lock, retry and
 * offline-processing tables. It registers and controls periodic and calendar jobs with the task
 * engine, recording each in SearchGridJobs first, and copies daily search and index statistics
 * from slave-read aggregates into statistics tables. It also loads the services configuration from
 * the database merged with an XML file. Database access goes through persistence beans looked up
 * by name via BeanUtil, or through JDBC connections from RelationalAPI or the slave data source,
 * closed in finally blocks.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.index.CrawlAndIndexEngine;
import com.adventnet.zoho.search.index.Lock;
import com.adventnet.zoho.search.util.CallbackUtil;
import com.adventnet.zoho.search.util.HttpResponseHolder;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import org.json.JSONArray;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.IndexOperationLockTableData;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import org.json.JSONObject;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.zoho.search.admin.DiagnosticsUtil;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.taskengine.handler.TaskEngineClient;
import com.adventnet.zoho.search.taskengine.object.CalendarJobMeta;
import com.adventnet.zoho.search.taskengine.object.JobInfo;
import com.adventnet.zoho.search.taskengine.object.PeriodicJobMeta;
import com.adventnet.zoho.search.taskengine.object.RepetitiveJobInfo;
import com.adventnet.zoho.search.taskengine.object.TaskEngineENUM;
import com.adventnet.db.adapter.ResultSetAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.iam.User;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.SlaveDataSource;
import com.adventnet.zoho.search.admin.AdminUIActionImpl;
import com.adventnet.zoho.search.analytics.AnalyticsEncoder;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.zoho.search.admin.UserObject;
import com.adventnet.zoho.search.bean.FailedLockDetailsMgmtBean;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.Map;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.offline.OfflineIndexTokenMgmtBean;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.OfflineDebugUtil;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ConcurrentHashMap;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.zoho.search.analytics.DataProcessorHelper;
import com.adventnet.zoho.search.analytics.messages.GSSearchStat;
import com.adventnet.zoho.search.analytics.messages.SearchStat;
import com.adventnet.zoho.search.index.messages.StoreNameModifiedInfo;
import com.google.protobuf.GeneratedMessageV3;
import java.util.Calendar;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.util.ServerUtil;
import java.util.Collections;
import javax.xml.parsers.DocumentBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.zoho.search.util.APIKeyUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.IndexUtil;
import java.util.Arrays;
import org.w3c.dom.Node;

/**
 * Holds no instance fields; every method looks up the beans, connections or clients it needs on
 * each call, so no state carries over between calls.
 */
public class SGMgmtBeanImpl implements SGMgmtBean {

    private static final Logger LOGGER = Logger.getLogger(SGMgmtBeanImpl.class.getName());

    /**
     * Returns a new list on each call holding the lock error codes that the formatLock filters
     * recognise. A filter value outside this list is compared as "0", so it keeps only locks whose
     * code is 0.
     */
    private ArrayList<String> getLockDetailsErrorCode()
    {
        ArrayList<String> lockErrorCodesList = new ArrayList<>();
        lockErrorCodesList.add("-1");
        lockErrorCodesList.add("-2");
        lockErrorCodesList.add("-5");
        lockErrorCodesList.add("-10");
        lockErrorCodesList.add("-4");
        lockErrorCodesList.add("-12");
        lockErrorCodesList.add("-13");
        return lockErrorCodesList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNoOfRowsByCriteria(String tableName,Criteria criteria) throws Exception
    {
        // Thin pass-through to SearchGridUtil. getTableRowCount below passes null here when it
        // wants the count of a whole table.
        return SearchGridUtil.getNoOfRowsByCriteria(tableName, criteria );
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int getTableRowCount(String tableName) throws Exception
    {
        // Whole-table count. Null is the criteria this class passes when it wants no filter, as in
        // getLockDetailsTableCount().
        return SearchGridUtil.getNoOfRowsByCriteria(tableName, null);
    }

    public int getTableRowCount(String tableName, Criteria criteria) throws Exception
    {
        return SearchGridUtil.getNoOfRowsByCriteria(tableName, criteria );
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public HashMap getServiceProcessChangeValueMap(String gridId) throws Exception
    {
        // Checks every indexing-enabled service. The per-service lookup and the "false" rule live
        // in the two-argument overload.
        List allServicesList = SearchGridUtil.getIndexingEnabledServices();
        HashMap serviceProcessChangeMap = getServiceProcessChangeValueMap(gridId, allServicesList);
        return serviceProcessChangeMap;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public HashMap getNormalServiceProcessChangeValueMap(String gridId) throws Exception
    {
        // Same as the all-services variant, but restricted to the normal (non-delta) indexing list
        // that SearchGridUtil returns.
        List normalServicesList = SearchGridUtil.getIndexEnabledNormalServicesList();
        HashMap serviceProcessChangeMap = getServiceProcessChangeValueMap(gridId, normalServicesList);
        return serviceProcessChangeMap;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public HashMap getDeltaServiceProcessChangeValueMap(String gridId) throws Exception
    {
        // The delta services collection is copied into an ArrayList because the worker overload
        // takes a List and reads it by index.
        List deltaServicesList = new ArrayList(SearchGridUtil.getIndexingEnabledDeltaServices());
        HashMap serviceProcessChangeMap = getServiceProcessChangeValueMap(gridId, deltaServicesList);
        return serviceProcessChangeMap;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public HashMap getServiceCrawlChangeValueMap() throws Exception
    {
        // Crawl flags ignore the grid id. The key is just the service name plus "-crawl-changes",
        // so every grid reads the same value.
        List allServicesList = SearchGridUtil.getIndexingEnabledServices();
        HashMap serviceProcessChangeMap = getServiceCrawlChangeValueMap(allServicesList );
        return serviceProcessChangeMap;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public HashMap getNormalServiceCrawlChangeValueMap() throws Exception
    {
        List normalServicesList = SearchGridUtil.getIndexEnabledNormalServicesList();
        HashMap serviceProcessChangeMap = getServiceCrawlChangeValueMap(normalServicesList );
        return serviceProcessChangeMap;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public HashMap getDeltaServiceCrawlChangeValueMap() throws Exception
    {
        // Copied into an ArrayList for the same index-based loop as the process-change delta
        // variant.
        List deltaServicesList = new ArrayList(SearchGridUtil.getIndexingEnabledDeltaServices());
        HashMap serviceProcessChangeMap = getServiceCrawlChangeValueMap(deltaServicesList );
        return serviceProcessChangeMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HashMap getServiceProcessChangeValueMap(String gridId, List servicesList) throws Exception
    {
        // Builds the key by plain concatenation with no separator between grid id and service:
        // gridId "g1" and service "svc" read "g1svc-process-changes". A null gridId becomes the
        // text "null". Missing keys default to "false" and are skipped. Any other value, compared
        // case-insensitively, is stored unchanged, so "TRUE" or "2" both appear in the map.
        // Duplicate service names overwrite the same entry, and an empty list gives an empty map.
        HashMap serviceProcessChangeMap = new HashMap();
        for(int i = 0; i < servicesList.size(); i++)
        {
            String  serviceName = (String) servicesList.get(i);
            String serviceConfValue = SearchGridUtil.getConfValue(gridId+serviceName+"-process-changes", "false");
            if(! serviceConfValue.equalsIgnoreCase("false"))
            {
                serviceProcessChangeMap.put(serviceName, serviceConfValue);
            }
        }
        return serviceProcessChangeMap;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public HashMap getServiceCrawlChangeValueMap(List servicesList) throws Exception
    {
        // Same filtering as the process-change worker, but the key has no grid prefix: service
        // "svc" reads "svc-crawl-changes". An empty list gives an empty map.
        HashMap serviceProcessChangeMap = new HashMap();
        for(int i = 0; i < servicesList.size(); i++)
        {
            String  serviceName = (String) servicesList.get(i);
            String serviceConfValue = SearchGridUtil.getConfValue(serviceName+"-crawl-changes", "false");
            if(! serviceConfValue.equalsIgnoreCase("false"))
            {
                serviceProcessChangeMap.put(serviceName, serviceConfValue);
            }
        }
        return serviceProcessChangeMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HashMap getDRServiceProcessChangeValueMap() throws Exception
    {
        // DR process flags are not per grid. The all-services list feeds the list-taking overload.
        List allServicesList = SearchGridUtil.getIndexingEnabledServices();
        HashMap serviceProcessChangeMap = getDRServiceProcessChangeValueMap(allServicesList );
        return serviceProcessChangeMap;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public HashMap getDRNormalServiceProcessChangeValueMap() throws Exception
    {
        List normalServicesList = SearchGridUtil.getIndexEnabledNormalServicesList();
        HashMap serviceProcessChangeMap = getDRServiceProcessChangeValueMap(normalServicesList);
        return serviceProcessChangeMap;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public HashMap getDRDeltaServiceProcessChangeValueMap() throws Exception
    {
        List deltaServicesList = new ArrayList(SearchGridUtil.getIndexingEnabledDeltaServices());
        HashMap serviceProcessChangeMap = getDRServiceProcessChangeValueMap(deltaServicesList );
        return serviceProcessChangeMap;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public HashMap getDRServiceProcessChangeValueMap(List servicesList) throws Exception
    {
        // Keys take a "dr-" prefix, so service "svc" reads "dr-svc-process-changes". Only values
        // other than "false" (in any case) are kept, so the map lists exactly the services whose
        // DR flag holds anything but false.
        HashMap serviceProcessChangeMap = new HashMap();
        for(int i = 0; i < servicesList.size(); i++)
        {
            String  serviceName = (String) servicesList.get(i);
            String  serviceConfValue = SearchGridUtil.getConfValue("dr-"+serviceName+"-process-changes", "false");
            if(! serviceConfValue.equalsIgnoreCase("false"))
            {
                serviceProcessChangeMap.put(serviceName, serviceConfValue);
            }
        }
        return serviceProcessChangeMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean reIndexingForUser(String serviceName,String userName) throws Exception
    {
        // "-1" is the sentinel the three-argument overload reads as no module, so no module_id
        // parameter is sent.
        return this.reIndexingForUser(serviceName, userName, "-1");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean reIndexingForUser(String serviceName,String userName,String moduleId) throws Exception
    {
        // Asks the service to resend details of every document for one user through the
        // send_doc_details_all operation. The user name is passed as the store name, so
        // CallbackUtil chooses the callback URL by it and any custom callback header carries it.
        // Only HTTP 200 returns true. Any other code, and any exception, including a null userName
        // or moduleId failing inside the try, is logged and turned into false, so callers never
        // see an exception from here.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        try
        {
            // The user name is URL-encoded because getParamString joins values raw into the form
            // body. A name like "a b&c" becomes "a+b%26c" and cannot split the body into extra
            // parameters.
            paramMap.put("user_name", URLEncoder.encode(userName, SearchGridUtil.ENCONDING));
            // service_name is added only when the per-service conf key (service name, "-", then
            // the includeServicNameInAgentParams constant) is "true". The name itself is sent
            // unencoded.
            if(Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-"+SearchGridConstants.includeServicNameInAgentParams, "false")))
            {
                paramMap.put("service_name", serviceName);
            }
            // moduleId is compared against "-1" before use, so a null moduleId throws here and
            // ends in the catch, returning false.
            if(!moduleId.equals("-1"))
            {
                paramMap.put("module_id",moduleId);
            }
            HttpResponseHolder httpResponseHolder = doOperationInService(serviceName,"send_doc_details_all",paramMap, userName);
            int responseCode = httpResponseHolder.getResponseCode();
            if(responseCode == 200)
            {
                LOGGER.log(Level.FINER, " send doc details all  operation successful");
                return true;
            }
            LOGGER.log(Level.SEVERE,"unexpected error while reindexing document details are serviceName {0} , operation :  send_details_all ,  parameters  : {1}\n", new Object[]{serviceName, getParamString(paramMap)});
            return false;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while reindexing document details are   serviceName "+serviceName+" , operation :  send_details "+ ",  parameters  : "+getParamString(paramMap)+"\n", e);
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reIndexDocument(String serviceNameIn,HashSet docIdSetIn,String indexType) throws Exception
    {
        // Joins the ids with commas in the set's iteration order, which for a HashSet is not
        // insertion order: {"a","b"} may become "a,b" or "b,a". Each element is cast to String, so
        // a non-string element throws ClassCastException to the caller. An empty set leaves docIds
        // null, and the private overload then fails while encoding it, before any request thread
        // is started.
        Iterator iter = docIdSetIn.iterator();
        String docIds = null;
        while(iter.hasNext())
        {
            if(docIds == null)
            {
                docIds = (String) iter.next();
            }
            else
            {
                docIds = docIds+","+(String) iter.next();
            }
        }
        reIndexDocument(serviceNameIn, docIds, indexType, "send_doc_details");
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void reIndexDocument(String serviceNameIn,JSONArray docInfoArr,String indexType) throws Exception
    {
        // The array's JSON text is sent as the document list with operation send_doc_details_new.
        // On failure, that same JSON text, not a comma list, is recorded as the failed document
        // ids.
        reIndexDocument(serviceNameIn, docInfoArr.toString(), indexType, "send_doc_details_new");
    }

    private void reIndexDocument(String serviceNameIn,String docInfoStr,String indexType,String operName) throws Exception
    {
        // Fire-and-forget reindex: the list is encoded on the caller's thread, then a new thread
        // sends the request and this method returns at once. Locals are copied into finals so the
        // anonymous thread can capture them. The caller never learns the outcome. A non-200
        // response or an exception is logged and recorded through addReindexFailedToDB with the
        // unencoded list, and a failure while recording is only logged.
        final String serviceName = serviceNameIn;
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("document_list", URLEncoder.encode(docInfoStr, SearchGridUtil.ENCONDING));
        final String docIdString = docInfoStr;
        final String typeStr = indexType;
        final String opName = operName;
        // A plain, unpooled thread is created for every call, so a burst of calls means as many
        // concurrent outbound requests.
        Thread thread = new Thread()
                {
            @Override
            public void run()
            {
                try
                {
                    // The three-argument overload passes no store name, so the callback URL is
                    // chosen by service alone.
                    HttpResponseHolder httpResponseHolder = doOperationInService(serviceName,opName,paramMap);
                    int responseCode = httpResponseHolder.getResponseCode();
                    if(responseCode == 200)
                    {
                        LOGGER.log(Level.FINER, " send change operation successful");
                    }
                    else
                    {
                        LOGGER.log(Level.SEVERE,"unexpected error while reindexing document details are   serviceName {0} , operation : {2}  ,  parameters  : {1}\n",
                                new Object[]{serviceName, getParamString(paramMap), opName});
                        try
                        {
                            // Stores the raw docInfoStr rather than the encoded parameter, so the
                            // failed-rows table holds readable ids.
                            addReindexFailedToDB(serviceName, typeStr, docIdString);
                        }
                        catch(Exception ex)
                        {
                            LOGGER.log(Level.SEVERE,"UnException while add search vaildation reindexing failed rows . Details are   serviceName "+serviceName+" , operation :  "+opName+ " ,  parameters  : "+getParamString(paramMap)+"\n", ex);
                        }
                    }
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.SEVERE,"Exception while reindexing document details are   serviceName "+serviceName+" , operation :  "+opName+ " ,  parameters  : "+getParamString(paramMap)+"\n", e);
                    try
                    {
                        addReindexFailedToDB(serviceName, typeStr, docIdString);
                    }
                    catch(Exception ex)
                    {
                        LOGGER.log(Level.SEVERE,"Exception while add search vaildation reindexing failed rows . Details are   serviceName "+serviceName+" , operation :  "+opName+ " ,  parameters  : "+getParamString(paramMap)+"\n", ex);
                    }
                }
            }
                };
        thread.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpResponseHolder doOperationInService(String serviceName,String operationName,HashMap<String,String> paramMap) throws Exception
    {
        // Chains to the four-argument overload with a null store name, which in turn passes a null
        // dynamic callback URL.
        return this.doOperationInService(serviceName, operationName, paramMap, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpResponseHolder doOperationInService(String serviceName, String operationName, HashMap<String, String> paramMap, String storeName) throws Exception
    {
        // A null dynamicCallbackDomainUrl leaves URL selection to CallbackUtil's rules for the
        // service and store.
        return this.doOperationInService(serviceName, operationName, paramMap, storeName, null);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public HttpResponseHolder doOperationInService(String serviceName, String operationName, HashMap<String, String> paramMap, String storeName, String dynamicCallbackDomainUrl) throws Exception 
    {
        // Resolves the service base URL first. doOperation appends the fixed "/sgawebapi" path to
        // it, so the value here is the base URL without that path.
        String serviceURL = CallbackUtil.getCallBackServiceURL(serviceName, storeName, dynamicCallbackDomainUrl);
        return doOperation(operationName, paramMap, serviceURL , serviceName, storeName);
    }

    protected String getParamString(HashMap<String,String> paramMap)
    {
        // Joins entries as key=value pairs separated by "&" in HashMap iteration order, without
        // encoding anything: {a=1, b=2} gives "a=1&b=2" or "b=2&a=1". Values that need form
        // encoding must already be encoded. An empty map gives "". A null map throws inside the
        // try, which is logged and also yields "".
        try
        {
            boolean firstTime = true;
            StringBuilder searchURLBuilder = new StringBuilder();
            for(String key : paramMap.keySet())
            {
                if(firstTime)
                {
                    searchURLBuilder.append(key+"="+paramMap.get(key));
                    firstTime = false;      
                }
                else
                {
                    searchURLBuilder.append("&"+key+"="+paramMap.get(key));
                }       
            }
            return searchURLBuilder.toString();
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while converting paramMap to paramString");
        }
        return "";
    }
    private HttpResponseHolder doOperation(String operationName,HashMap<String,String> paramMap,String serviceURL,String service, String storeName) throws Exception
    {
        // Every operation is posted to the service's "/sgawebapi" endpoint under the base URL that
        // CallbackUtil resolved.
        serviceURL = serviceURL+"/sgawebapi";
        LOGGER.log(Level.FINER, " doOperationInService serviceURL {0} operationName {1}", new Object[]{serviceURL, operationName});
        String parameterString = getParamString(paramMap);
        // The operation name and a fresh SecurityUtil signature are always appended. An empty
        // paramMap therefore yields a body that starts with "&operation=".
        parameterString = parameterString+"&operation="+operationName;
        parameterString = parameterString+"&iscsignature="+SecurityUtil.sign();
        HttpURLConnection httpConnection = null;
        URL url = new URL(serviceURL);
        URLConnection connection = url.openConnection();
        if (connection instanceof HttpURLConnection)
        {
            httpConnection = (HttpURLConnection) connection;
            // The connect timeout is a fixed constant, while the read timeout is read from conf on
            // each call and defaults to "5000". Both are milliseconds for HttpURLConnection, and a
            // non-numeric conf value throws NumberFormatException to the caller.
            int  connTimeOut = SearchGridConstants.servicesConnTimeOut;
            int readTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.servicesDocReadTimeOut, "5000"));
            // The header name comes from the service's index helper config. The header is sent
            // only when that name exists and the global includeCustomHeadersInCallback flag is
            // "true", with the store name as its value.
            String callbackHeader = IndexConfigManager.getIndexHelperConfig(service, SearchGridConstants.customHeadersInCallback);
            httpConnection.setConnectTimeout(connTimeOut);
            httpConnection.setReadTimeout(readTimeOut);
            httpConnection.setRequestMethod("POST");
            // The body bytes use the platform default charset, and Content-Length is taken from
            // the same array, so the two always agree.
            byte[] bytes = parameterString.getBytes();
            httpConnection.setRequestProperty("Content-Length", ""+ Integer.toString(bytes.length));
            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if(callbackHeader != null && Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.includeCustomHeadersInCallback, "false")))
            {
                httpConnection.setRequestProperty(callbackHeader, storeName);
            }
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            DataOutputStream printout = null;
            try
            {
                // On the normal path the stream is closed inside the try. The close in finally
                // matters when write or flush throws, so the output stream is not left open.
                printout = new DataOutputStream(new BufferedOutputStream(httpConnection.getOutputStream()));
                printout.write(bytes);
                printout.flush();
                printout.close();
            }
            finally
            {
                if(printout != null)
                {
                    printout.close();
                }
            }
            InputStream stream = null;
            try
            {
                try
                {
                    // getInputStream throws IOException for error statuses such as 4xx or 5xx, and
                    // the error stream is read instead so the caller still gets the service's
                    // error body. getErrorStream may return null when there is no body, which
                    // leads to the code-only holder below.
                    stream = httpConnection.getInputStream();
                }
                catch(IOException e)
                {
                    stream = httpConnection.getErrorStream();
                }
            }
            catch(Exception e)
            {
                if(LOGGER.isLoggable(Level.FINE))
                {
                    LOGGER.log(Level.FINE,"Exception while getting response stream from serviceURL {0} for operation {1}. Exception is {2}", new Object[]{serviceURL,operationName,e});
                }
            }
            if(stream != null)
            {
                // The body is joined line by line by toJSONString, so line breaks are dropped. The
                // status code comes from getResponseCode.
                return new HttpResponseHolder(httpConnection.getResponseCode(),toJSONString(stream));
            }
            return new HttpResponseHolder(httpConnection.getResponseCode());
        }
        // Only reached when the URL scheme does not give an HttpURLConnection, such as a file:
        // URL.
        throw new Exception("connection is not of type HttpURLConnection " );
    }

    private static String toJSONString(InputStream errorStream)
    {
        // Reads the whole stream as text with the platform default charset and concatenates lines
        // without separators: lines "{", "a:1" and "}" come back as "{a:1}". Closing the buffered
        // reader also closes the wrapped stream. A read error is logged at INFO, and whatever was
        // read so far is returned, possibly "".
        InputStreamReader inReader = null;
        BufferedReader buffReader =  null;
        String jsonStr = "";
        try
        {
            inReader = new InputStreamReader(errorStream);
            buffReader = new BufferedReader(inReader);
            String contents = null;
            while((contents = buffReader.readLine()) != null)
            {
                jsonStr = jsonStr+contents;
            }
            buffReader.close();
            inReader.close();
        }
        catch(Exception e)
        {
            LOGGER.log(Level.INFO,"error while printing error {0}",e);
            if (buffReader != null)
            {
                try
                {
                    buffReader.close();
                }
                catch(Exception ex)
                {
                    LOGGER.log(Level.INFO," exception while closing buffReader ",ex);
                }
            }
            if (inReader != null)
            {
                try
                {
                    inReader.close();
                }
                catch(Exception ex)
                {
                    LOGGER.log(Level.INFO," exception while closing Reader ",ex);
                }
            }
        }
        return jsonStr;
    }
    private void addReindexFailedToDB(String serviceName, String typeStr, String docIdString) throws Exception
    {
        // Records one failed reindex request in SearchValReIndexFailed inside its own transaction.
        // The caller's transaction, if any, is suspended and a new one begins. After commit or
        // rollback, the suspended one is resumed in finally. This keeps the failure row
        // independent of whatever the caller later commits or rolls back. ERROR_TIME is epoch
        // milliseconds, and DOCUMENT_ID holds the whole joined list or JSON text.
        Transaction t = null;
        TransactionManager tm = DataAccess.getTransactionManager();
        try
        {
            t= tm.suspend();
            tm.begin();
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            DataObject dataObj =  persistence.constructDataObject();
            Row row = new Row("SearchValReIndexFailed"); 
            row.set("ERROR_TIME", System.currentTimeMillis());
            row.set("SERVICE_NAME", serviceName);
            row.set("TYPE", typeStr);
            row.set("DOCUMENT_ID",docIdString);
            dataObj.addRow(row);
            persistence.add(dataObj);
            tm.commit();
        }
        catch(Exception ex)
        {
            // Rolls back, then rethrows. The reindex thread catches this and only logs it, so a
            // lost failure row shows up in the log alone.
            tm.rollback();
            throw ex;
        }
        finally
        {
            tm.resume(t);
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void processChanges() throws Exception
    {
        // Queues every scope of every indexing-enabled service for crawling by handing its queue
        // info to CrawlAndIndexEngine. A service with no scopes in the database adds nothing.
        // There is no per-service catch, so an exception for one service stops the services after
        // it.
        List servicesList = SearchGridUtil.getIndexingEnabledServices();
        for(int i = 0; i <servicesList.size(); i++)
        {
            String serviceName = servicesList.get(i).toString();
            List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
            for(int scopeIndex = 0; scopeIndex < scopeList.size(); scopeIndex++ )
            {
                String scopeName = scopeList.get(scopeIndex);
                CrawlAndIndexEngine.addDocToCrawl(ServiceQueueUtil.getQueueInfoForScope(serviceName, scopeName));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRetryIndexLockDetailsTableCount(String currentQueue) throws Exception
    {
        // Counts retry rows limited to the services of the given queue. AdminPageUtil builds the
        // filter against the SERVICE_NAME column.
        Criteria criteria = AdminPageUtil.getCurrentQueueServicesFilterCriteria(currentQueue, "RetryIndexLockDetails", "SERVICE_NAME");
        return getTableRowCount("RetryIndexLockDetails",criteria);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList getLockedDetails(String serviceName,int noOfRowsRequired) throws Exception
    {
        // All public getLockedDetails overloads read LockDetailsTable. A null service, query or
        // queue leaves that filter out of the private worker's criteria.
        return this.getLockedDetails("LockDetailsTable", serviceName,  noOfRowsRequired, null, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList getLockedDetails(String serviceName,int noOfRowsRequired,String query) throws Exception
    {
        return this.getLockedDetails("LockDetailsTable", serviceName,  noOfRowsRequired, query, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList getLockedDetails(int noOfRowsRequired) throws Exception
    {
        // No service filter: returns lock rows across all services, in the worker's ERROR_TIME
        // order and capped at noOfRowsRequired.
        return this.getLockedDetails("LockDetailsTable", null,  noOfRowsRequired, null, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList getLockedDetails(String serviceName,int noOfRowsRequired,String query, String currentQueue) throws Exception
    {
        return this.getLockedDetails("LockDetailsTable", serviceName,  noOfRowsRequired, query, currentQueue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLockDetailsTableCount() throws Exception
    {
        // Unfiltered count of every row in LockDetailsTable.
        return getTableRowCount("LockDetailsTable");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLockDetailsTableCount(String currentQueue) throws Exception
    {
        // Queue-filtered count. The criteria from AdminPageUtil is passed on as is, including
        // null.
        Criteria criteria = AdminPageUtil.getCurrentQueueServicesFilterCriteria(currentQueue, "LockDetailsTable", "SERVICE_NAME");
        return getTableRowCount("LockDetailsTable",criteria);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList getRetryIndexLockDetailsTable(String sName,int rowsRequired) throws Exception
    {
        // The retry overloads pass sName straight through. The worker calls sName.equals, so sName
        // must not be null, and "" is how no service filter is requested.
        return this.getRetryIndexLockTableDetails("RetryIndexLockDetails", sName, rowsRequired, null, null);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList getRetryIndexLockDetailsTable(String sName,int rowsRequired, String query) throws Exception
    {
        return this.getRetryIndexLockTableDetails("RetryIndexLockDetails", sName, rowsRequired, query, null);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList getRetryIndexLockDetailsTable(String sName,int rowsRequired, String query, String currentQueue) throws Exception
    {
        return this.getRetryIndexLockTableDetails("RetryIndexLockDetails", sName, rowsRequired, query, currentQueue);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList getRetryIndexLockDetailsTable(int rowsRequired) throws Exception
    {
        // Passes "" as the service name through the two-argument helper, so rows of every service
        // are returned, limited to rowsRequired unless it is 0.
        return this.getRetryIndexLockTableDetails("RetryIndexLockDetails",rowsRequired);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public long getIndexLockTableCount(String lockTableName, String redisLockTableName)
            throws Exception
    {
        // Lock.getLockCount receives both the database lock table name and the redis table name;
        // this bean does not count anything itself.
        return Lock.getLockCount(lockTableName, redisLockTableName);
    }

    /**
     * Formats the time elapsed since millisec as days, hours, minutes and seconds, dropping
     * milliseconds. For 90061000 ms elapsed, 90061 s gives 1 day with 3661 s left, which is 1 h, 1
     * m and 1 s, so "1d 1h 1m 1sec". Zero or negative input skips the arithmetic and gives "0d 0h
     * 0m 0sec". A time in the future gives negative parts.
     */
    private String getTimeDifference(Long millisec) {
        long diffInDays = 0;
        long diffSeconds = 0;
        long diffMinutes = 0;
        long diffHours = 0;
        if(millisec > 0) {
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime-millisec;
            int secondsInADay = 60 * 60 * 24;
            long diffSec = timeDiff / 1000;
            long secondsDay = diffSec % secondsInADay;
            diffInDays = diffSec / secondsInADay;
            diffSeconds = secondsDay % 60;
            diffMinutes = (secondsDay / 60) % 60;
            diffHours = secondsDay / (60 * 60);
        }
        
        return diffInDays+"d "+diffHours+"h "+diffMinutes+"m "+diffSeconds+"sec";
    }
    
    /**
     * Turns raw lock entries (store name to encoded lock value) into store name to [error code,
     * formatted lock time, elapsed time], applying optional filters. Lock.getLockTime and
     * Lock.getLockType extract time and type from each value's text. A non-empty storeNameToSearch
     * keeps only keys starting with it. An exceptionType of "" or "All" keeps every code; any
     * other value keeps only locks whose code text equals it. An empty input gives an empty
     * object.
     */
    private JSONObject formatLock(JSONObject fetchLockDetails, String storeNameToSearch, String exceptionType) {
        JSONObject searchLockObj = new JSONObject();
        if(fetchLockDetails.length() > 0) {
            // Uses the pattern "dd-MM-yyyy HH:mm:ss " (note the trailing space) in the JVM default
            // time zone. A new formatter is made per call, so concurrent calls never share one.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss ");
            Set keys = fetchLockDetails.keySet();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                String storeName = (String)iter.next();
                long errorTime = Lock.getLockTime(""+fetchLockDetails.get(storeName));
                long errorCode = Lock.getLockType(""+fetchLockDetails.get(storeName));
                JSONArray timeArray = new JSONArray();
                Date date = new Date(errorTime);
                String errorTimeFormat = formatter.format(date);
                String diffTime = getTimeDifference(errorTime);
                timeArray.put(errorCode);
                timeArray.put(errorTimeFormat);
                timeArray.put(diffTime);
                // With a store prefix, the exception type must be non-null for anything to be
                // kept. A null exceptionType here drops every entry, unlike the no-prefix branch
                // below, where null keeps everything.
                if(storeNameToSearch != null && !storeNameToSearch.equals("")) {
                    if (storeName.startsWith(storeNameToSearch) && exceptionType != null) {
                        if(!exceptionType.equals("All") && !exceptionType.equals(""))
                        {
                            String exception ="0"; 
                            // indexOf finds an equal string, so exception ends up as the filter
                            // itself when it is listed. Filter "-5" compares as "-5", while an
                            // unlisted filter like "-7" stays "0" and matches only locks whose
                            // code is 0.
                            ArrayList<String> ex = getLockDetailsErrorCode();
                            if(ex.contains(exceptionType)){
                                int index = ex.indexOf(exceptionType);
                                exception = ex.get(index);
                            }
                            // Element 0 is the long stored above, boxed as a Long by
                            // JSONArray.put, so this cast holds. The comparison is on its decimal
                            // text, e.g. -5L against "-5".
                            long errorCodeStr = (Long)timeArray.get(0);
                            if(exception.equals(""+errorCodeStr))
                                 searchLockObj.put(storeName, timeArray);
                        }
                        else
                        {
                             searchLockObj.put(storeName, timeArray);
                        }
                    }
                } else {
                    // No store prefix: a null exceptionType keeps every entry, and "" or "All"
                    // does the same.
                    if(exceptionType != null) {                        
                        if(!exceptionType.equals("All") && !exceptionType.equals(""))
                        {    
                            String exception ="0";
                            ArrayList<String> ex = getLockDetailsErrorCode();
                            if(ex.contains(exceptionType)){
                                int index = ex.indexOf(exceptionType);
                                exception = ex.get(index);
                            }
                            long errorCodeStr = (Long)timeArray.get(0);
                            if(exception.equals(""+errorCodeStr))
                                searchLockObj.put(storeName, timeArray);
                        }
                        else
                        {
                            searchLockObj.put(storeName, timeArray);
                        }
                    } else {
                        searchLockObj.put(storeName, timeArray);
                    }
                }
            }
        }
        return searchLockObj;
    }

    @Override
    public JSONObject getIndexLockTable(String serviceName) throws Exception {
        // Per-service lock tables with no filters, so every store currently locked for the service
        // is listed.
        String indexLockTableName = SearchGridUtil.getIndexLockTableName(serviceName);
        String indexLockRedisTableName = SearchGridUtil.getIndexLockRedisTableName(serviceName);
        JSONObject lockDetails= Lock.getLockedIDs(indexLockTableName,indexLockRedisTableName);
        return formatLock(lockDetails, null, null);
    }

    @Override
    public JSONObject getIndexLockTable(String storeName, String filterType) throws Exception {
        // Fixed table names, independent of service. storeName is a prefix filter and filterType
        // an error-code filter, both applied by formatLock.
        JSONObject lockDetails= Lock.getLockedIDs("IndexLockTable", "index_lock_table");
        return formatLock(lockDetails, storeName, filterType);
    }

    @Override
    public JSONObject getDeltaIndexLockTable(String storeName, String filterType) throws Exception {
        // Same as getIndexLockTable(storeName, filterType), but on the delta index lock tables.
        JSONObject lockDetails= Lock.getLockedIDs("DeltaIndexLockTable", "delta_index_lock_table");
        return formatLock(lockDetails, storeName, filterType);
    }
    
    @Override
    public JSONObject getIndexOperationLockTable(String serviceName, String scopeName) throws Exception {
        // The database lock table is per service, while the redis table name also depends on the
        // scope, so each scope has its own lock set.
        String indexOpLockTableName = SearchGridUtil.getIndexOperationsLockTableName(serviceName);
        String indexOpLockRedisTableName = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
        JSONObject lockDetails= IndexOperationLock.getLockedIDs(serviceName, scopeName, indexOpLockTableName, indexOpLockRedisTableName);
        return formatLock(lockDetails, null, null);
    }

    public void handleLockwithServiceScopeList(String serviceName,String storeName,String filterType, List<String> scopeList, JSONObject resultObj) throws Exception {
        // Reads one lock set per scope from the service's index-operation tables and adds them all
        // into the caller's resultObj, keyed by label and store name. Scopes are processed in list
        // order, and a later duplicate key overwrites an earlier one.
        String indexOperationLockTableName = SearchGridUtil.getIndexOperationsLockTableName(serviceName);
        for(String scopeName : scopeList) {
            JSONObject lockDetails = IndexOperationLock.getLockedIDs(serviceName, scopeName, indexOperationLockTableName,SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName));
            formatLock(serviceName, scopeName, lockDetails, storeName, filterType, resultObj);
        }
    }

    public void handleLockWithRedisList(String filterType,  List<IndexOperationLockTableData> idxOprsLockDataList,String storeName, JSONObject resultObj) throws Exception {
        // Used when no service is chosen. Each entry carries its own service, scope, database
        // table and redis table, so the result mixes all services in one object.
        for(IndexOperationLockTableData idxOprsLockData : idxOprsLockDataList) {
            JSONObject lockDetails = IndexOperationLock.getLockedIDs(idxOprsLockData.getServiceName(), idxOprsLockData.getScopeName(), idxOprsLockData.getLockTable(), idxOprsLockData.getRedisLockTable());
            formatLock(idxOprsLockData.getServiceName(),idxOprsLockData.getScopeName(),lockDetails, storeName, filterType, resultObj);
        }
    }

    public void handleDRLockwithServiceScopeList(String serviceName,String storeName,String filterType, List<String> scopeList, JSONObject resultObj) throws Exception {
        // DR counterpart of handleLockwithServiceScopeList: the same per-scope walk, but on the DR
        // index lock tables.
        String drIndexOperationLockTableName = SearchGridUtil.getDRIndexLockTableName(serviceName);
        for(String scopeName : scopeList) {
            JSONObject lockDetails = IndexOperationLock.getLockedIDs(serviceName, scopeName, drIndexOperationLockTableName,SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName));
            formatLock(serviceName, scopeName, lockDetails, storeName, filterType, resultObj);
        }
    }
    @Override
    public JSONObject getIndexOperationLockTable(String serviceName, String storeName,String filterType) throws Exception {
        // A null scope makes the four-argument overload either scan all scopes or resolve the
        // scope from the store name.
        return getIndexOperationLockTable(serviceName, null, storeName, filterType);
    }

    @Override
    public JSONObject getIndexOperationLockTable(String serviceName, String scopeName, String storeName,String filterType) throws Exception {
        // The IndexBean is looked up on every call, even when the scope is given or no service is
        // chosen.
        IndexBean indexBeanForGetScope = (IndexBean) BeanUtil.lookup("IndexBean","searchdb");
        JSONObject resultObj =  new JSONObject();
        // Three cases. A service with neither store nor scope scans every scope, including the
        // offload scope. A service with a store or scope reads a single scope. No service at all
        // reads the main-queue list for normal services. If getScopeForLock returns null, List.of
        // throws NullPointerException.
        if(serviceName != null && !serviceName.isEmpty()) {
            List<String> scopeList;
            if(storeName== null && scopeName== null) {//This case arrives search lock page when we choose only service name
                scopeList = ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
            } else {
                scopeName = scopeName == null ? indexBeanForGetScope.getScopeForLock(serviceName,storeName): scopeName;
                scopeList = List.of(scopeName);
            }
            handleLockwithServiceScopeList(serviceName,storeName,filterType, scopeList, resultObj);
        } else {
            List<IndexOperationLockTableData> idxOprsLockDataList= IndexOperationLock.getIdxOprsLockTableDataListForNormalService("main");
            handleLockWithRedisList(filterType,idxOprsLockDataList, storeName, resultObj);
        }
        return resultObj;
    }

    @Override
    public JSONObject getDeltaIndexOperationLockTable(String serviceName, String storeName, String filterType) throws Exception {
        return getDeltaIndexOperationLockTable(serviceName, null, storeName, filterType);
    }

    @Override
    public JSONObject getDeltaIndexOperationLockTable(String serviceName, String scopeName, String storeName, String filterType) throws Exception {
        // With a service name, this follows the same normal index-operation tables as
        // getIndexOperationLockTable. Only the no-service branch differs, reading the
        // delta-service list for the main queue.
        IndexBean indexBeanForGetScope = (IndexBean) BeanUtil.lookup("IndexBean","searchdb");
        JSONObject resultObj =  new JSONObject();
        if(serviceName != null && !serviceName.isEmpty()) {
            List<String> scopeList;
            if(scopeName== null && storeName== null) {
                scopeList = ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
            } else {
                scopeName = scopeName == null ? indexBeanForGetScope.getScopeForLock(serviceName,storeName): scopeName;
                scopeList = List.of(scopeName);
            }
            handleLockwithServiceScopeList(serviceName, storeName, filterType, scopeList, resultObj);
        } else {
            List<IndexOperationLockTableData> idxOprsLockDataList= IndexOperationLock.getIdxOprsLockTableDataListForDeltaService("main");
            handleLockWithRedisList(filterType,idxOprsLockDataList,storeName, resultObj);
        }
        return resultObj;
    }

    @Override
    public JSONObject getDRIndexLockTable(String serviceName,String scopeName) throws Exception {
        // DR lock tables for one service and scope, unfiltered.
        String drIndexLockTableName = SearchGridUtil.getDRIndexLockTableName(serviceName);
        String drIndexLockRedisTableName = SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName);
        JSONObject lockDetails=  IndexOperationLock.getLockedIDs(serviceName,scopeName,drIndexLockTableName,drIndexLockRedisTableName);
        return formatLock(lockDetails, null, null);
    }

    @Override
    public JSONObject getDR2IndexLockTable() throws Exception {
        // DR2 uses fixed database and redis table names, independent of service.
        JSONObject lockDetails= Lock.getLockedIDs("DR2IndexLockTable", "dr2_indexoperation_lock_table");
        return formatLock(lockDetails, null, null);
    }
    /**
     * Adds lock entries into searchLockObj under "label_store" keys, and each value also carries
     * the label and store name. The label is "NA" when queue-specific locks are off for the
     * service, "CommonIndexServices" for common-index services, and service_scope otherwise. For
     * example, service "svc", scope "s1", store "acc1" gives key "svc_s1_acc1" with [code, time,
     * elapsed, "svc_s1", "acc1"]. With label "NA", the same store under different services lands
     * on one key, and the later entry replaces the earlier.
     */
    private JSONObject formatLock(String serviceName,String scopeName, JSONObject fetchLockDetails, String storeNameToSearch, String exceptionType, JSONObject searchLockObj) throws Exception {
        if(!SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName)){
            serviceName ="NA";
        } else if((SearchGridUtil.getCommonIndexBlockServices()).contains(serviceName)){
            serviceName ="CommonIndexServices";
        }
        else {
            serviceName = serviceName + "_" + scopeName;
        }
        if (fetchLockDetails.length() > 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss ");
            Set keys = fetchLockDetails.keySet();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                String storeName = (String) iter.next();
                long errorTime = Lock.getLockTime("" + fetchLockDetails.get(storeName));
                long errorCode = Lock.getLockType("" + fetchLockDetails.get(storeName));
                JSONArray timeArray = new JSONArray();
                Date date = new Date(errorTime);
                String errorTimeFormat = formatter.format(date);
                String diffTime = getTimeDifference(errorTime);
                timeArray.put(errorCode);
                timeArray.put(errorTimeFormat);
                timeArray.put(diffTime);
                timeArray.put(serviceName);
                timeArray.put(storeName);
                // Same filter rules as the three-argument formatLock: with a store prefix, a null
                // exceptionType keeps nothing.
                if (storeNameToSearch != null && !storeNameToSearch.equals("")) {
                    if (storeName.startsWith(storeNameToSearch) && exceptionType != null) {
                        if (!exceptionType.equals("All") && !exceptionType.equals("")) {
                            String exception = "0";
                            ArrayList<String> ex = getLockDetailsErrorCode();
                            if (ex.contains(exceptionType)) {
                                int index = ex.indexOf(exceptionType);
                                exception = ex.get(index);
                            }
                            long errorCodeStr = (Long) timeArray.get(0);
                            if (exception.equals("" + errorCodeStr))
                                searchLockObj.put(serviceName+"_"+storeName, timeArray);
                        } else {
                            searchLockObj.put(serviceName+"_"+storeName, timeArray);
                        }
                    }
                } else {
                    if (exceptionType != null) {
                        if (!exceptionType.equals("All") && !exceptionType.equals("")) {
                            String exception = "0";
                            ArrayList<String> ex = getLockDetailsErrorCode();
                            if (ex.contains(exceptionType)) {
                                int index = ex.indexOf(exceptionType);
                                exception = ex.get(index);
                            }
                            long errorCodeStr = (Long) timeArray.get(0);
                            if (exception.equals("" + errorCodeStr))
                                searchLockObj.put(serviceName+"_"+storeName, timeArray);
                        } else {
                            searchLockObj.put(serviceName+"_"+storeName, timeArray);
                        }
                    } else {
                        searchLockObj.put(serviceName+"_"+storeName, timeArray);
                    }
                }
            }
        }
        return searchLockObj;
    }

    @Override
    public JSONObject getDRIndexLockTable(String serviceName,String storeName, String filterType)throws Exception {
        // serviceName may arrive as "service_scope" and is split at the first "_" only, so
        // "svc_a_b" gives service "svc" and scope "a_b". A name without "_" keeps scope null, and
        // the DR bean then resolves the scope from the store name when one is given.
        String scopeName = null;
        IndexBean drIndexBeanForGetScope = (IndexBean) BeanUtil.lookup("DRIndexBean","searchdb");
        if(serviceName != null && serviceName.contains("_")) {
            String[] service_Scope = serviceName.split("_",2);
            serviceName = service_Scope[0];
            scopeName = service_Scope[1];
        }
        JSONObject  resultObj =  new JSONObject();
        if(serviceName != null && !serviceName.isEmpty()) {
            List<String> scopeList;
            if(storeName== null && scopeName== null) {
                scopeList = ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
            } else {
                scopeName = scopeName == null ? drIndexBeanForGetScope.getScopeForLock(serviceName,storeName): scopeName;
                scopeList = List.of(scopeName);
            }
            handleDRLockwithServiceScopeList(serviceName, storeName, filterType, scopeList, resultObj);
        } else {
            List<IndexOperationLockTableData> idxOprsLockDataList= IndexOperationLock.getIdxOprsLockTableDataListForNormalService("dr");
            handleLockWithRedisList(filterType, idxOprsLockDataList, storeName, resultObj);
        }
        return resultObj;
    }

    /**
     * Unlike getDRIndexLockTable, this splits on every "_" and keeps the first two parts, so
     * "svc_a_b" gives scope "a". With a service it reads the DR index tables through
     * handleDRLockwithServiceScopeList; without one, it reads the delta-service list for the "dr"
     * queue.
     */
    @Override
    public JSONObject getDRDeltaIndexLockTable(String serviceName,String storeName, String filterType)throws Exception {
        String scopeName = null;
        IndexBean drIndexBeanForGetScope = (IndexBean) BeanUtil.lookup("DRIndexBean","searchdb");
        if(serviceName != null && !serviceName.isEmpty()) {
            if (serviceName.contains("_")) {
                 String[] service_Scope = serviceName.split("_");
                 serviceName= service_Scope[0];
                 scopeName= service_Scope[1];
            }
        }
        JSONObject resultObj =  new JSONObject();
        if(serviceName != null && !serviceName.isEmpty()) {
            List<String> scopeList;
            if(scopeName== null && storeName== null) {
                scopeList = ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
            } else {
                scopeName = scopeName == null ? drIndexBeanForGetScope.getScopeForLock(serviceName,storeName): scopeName;
                scopeList = List.of(scopeName);
            }
            handleDRLockwithServiceScopeList(serviceName, storeName, filterType, scopeList, resultObj);
        } else {
            List<IndexOperationLockTableData> idxOprsLockDataList= IndexOperationLock.getIdxOprsLockTableDataListForDeltaService("dr");
            handleLockWithRedisList(filterType,idxOprsLockDataList,storeName, resultObj);
        }
        return resultObj;
    }

    @Override
    public JSONObject getDR2IndexLockTable(String storeName, String filterType) throws Exception {
        // DR2 lock table with the prefix and error-code filters applied by the three-argument
        // formatLock.
        JSONObject lockDetails= Lock.getLockedIDs("DR2IndexLockTable", "dr2_indexoperation_lock_table");
        return formatLock(lockDetails, storeName,filterType);
    }

    @Override
    public long getIndexOperationLockTableCount(String serviceName, String scopeName, String lockTableName, String redisLockTableName) throws Exception {
       // Count for one service and scope. Both table names come from the caller.
       return IndexOperationLock.getLockCount(serviceName,scopeName,lockTableName,redisLockTableName);
    }

    @Override
    public long getDRIndexLockTableCount(String serviceName, String redisTableName,String scopeName) throws Exception {
        // The DR database table is derived from the service, while the caller supplies the redis
        // table name along with the scope.
        return IndexOperationLock.getLockCount(serviceName,scopeName, SearchGridUtil.getDRIndexLockTableName(serviceName), redisTableName);
    }

    @Override
    public long getDR2IndexLockTableCount() throws Exception {
        return Lock.getLockCount("DR2IndexLockTable", "dr2_indexoperation_lock_table");
    }

    @Override
    public int getDRRetryIndexLockDetailsTableCount() throws Exception {
        // DR retry rows for both queues share one table. The "normal" queue filter selects the
        // services that AdminPageUtil assigns to that queue.
        Criteria criteria = AdminPageUtil.getCurrentQueueServicesFilterCriteria("normal", "DRRetryIndexLockDetails", "SERVICE_NAME");
        return getTableRowCount("DRRetryIndexLockDetails", criteria);
    }

    @Override
    public int getDRDeltaRetryIndexLockDetailsTableCount() throws Exception {
        // Same table as the normal DR count, filtered to the services of the "delta" queue.
        Criteria criteria = AdminPageUtil.getCurrentQueueServicesFilterCriteria("delta", "DRRetryIndexLockDetails", "SERVICE_NAME");
        return  getTableRowCount("DRRetryIndexLockDetails", criteria);
    }

    @Override
    public int getDR2RetryIndexLockDetailsTableCount() throws Exception {
        // DR2 retry rows are counted without any queue filter.
        return  getTableRowCount("DR2RetryIndexLockDetails");
    }

    @Override
    public ArrayList getDRRetryIndexLockDetailsTable(String service, String storeName, int rowsRequired, String tableName) throws Exception {
        // rowsRequired is not forwarded: 0 goes to the worker, which then applies no range, so
        // every matching row is returned. storeName becomes the ID filter. service must be
        // non-null because the worker calls equals on it.
        return getRetryIndexLockTableDetails(tableName, service,  0,  storeName,  null);
    }

    @Override
    public ArrayList getDRRetryIndexLockDetailsTable(String service, String storeName, int rowsRequired, String tableName, String currentQueue) throws Exception {
        // Same as the four-argument form, plus a queue filter on SERVICE_NAME.
        return getRetryIndexLockTableDetails(tableName, service,  0,  storeName,  currentQueue);
    }

    @Override
    public ArrayList getDR2RetryIndexLockDetailsTable(String service, String storeName, int rowsRequired, String tableName) throws Exception {
        // Same mapping for the DR2 retry table: all matching rows, ID filtered by storeName, and
        // no queue filter.
        return getRetryIndexLockTableDetails(tableName, service,  0,  storeName,  null);
    }

    @Override
    public void updateRuntimeConfEntry(String propName, String propVal) throws Exception {
        // Writes the runtime conf value in a transaction of its own. The caller's transaction is
        // suspended, the update commits or rolls back alone, and the suspended transaction is
        // resumed in finally. Errors are rethrown after rollback, so the caller sees the failure
        // while its own transaction is still intact.
        Transaction t = null;
        TransactionManager tm = DataAccess.getTransactionManager();
        try{
           t = tm.suspend();
           tm.begin();
           SearchGridUtil.updateRunTimeConfValue(propName, propVal);
           tm.commit();
       }catch(Exception ex){
           tm.rollback();
           throw ex;
       }finally {
           tm.resume(t);
       }
    }

    @Override
    public void updateSGConfEntry(String propName, String propVal) throws Exception {
        // Same suspend, begin, commit-or-rollback and resume pattern as updateRuntimeConfEntry,
        // for the SG conf table.
        Transaction t = null;
        TransactionManager tm = DataAccess.getTransactionManager();
        try{
           t = tm.suspend();
           tm.begin();
           SearchGridUtil.updateSGConfValue(propName, propVal);
           tm.commit();
       }catch(Exception ex){
           tm.rollback();
           throw ex;
       }finally {
           tm.resume(t);
       }
    }

    /**
     * Shared reader for lock-detail tables. Service, queue and store filters are ANDed together as
     * each is given, and query is matched on STORE_NAME. Rows are sorted on ERROR_TIME and capped
     * at noOfRowsRequired. Each row becomes a map with STORE_NAME, SERVICE, ERRORCODE, ERRORTIME,
     * DESCRIPTION, STAGE and CHANGE_ID. Values are built with "" +, so a null column shows as
     * "null".
     */
    private ArrayList getLockedDetails(String tableName, String serviceName, int noOfRowsRequired,
            String query, String currentQueue) throws Exception {

        ArrayList lockedRows = new ArrayList();
        DiagnosticsUtil debugObj = new DiagnosticsUtil();
        try {
            //Obtain a Persistence Object
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, "*"));

            Criteria criteria = null;
            if (serviceName != null) {
                criteria = new Criteria(Column.getColumn(tableName, "SERVICE_NAME"), serviceName, 0);
                selectQuery.setCriteria(criteria);
            }
            if (currentQueue != null) {
                // A null filter from AdminPageUtil is skipped rather than ANDed.
                Criteria servicesFilterCriteria = AdminPageUtil.getCurrentQueueServicesFilterCriteria(currentQueue, tableName, "SERVICE_NAME");
                if (servicesFilterCriteria != null) {
                    if (criteria != null) {
                        criteria = criteria.and(servicesFilterCriteria);
                    } else {
                        criteria = servicesFilterCriteria;
                    }
                }
            }
            if (query != null) {
                if (criteria != null) {
                    criteria = criteria.and(new Criteria(Column.getColumn(tableName, "STORE_NAME"), query, 10, false));
                } else {
                    criteria = new Criteria(Column.getColumn(tableName, "STORE_NAME"), query, 10, false);
                }
            }

            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }

            SortColumn sortColumn;
            sortColumn = new SortColumn(new Column("LockDetailsTable", "ERROR_TIME"), false);
            selectQuery.addSortColumn(sortColumn);
            selectQuery.setRange(new Range(1, noOfRowsRequired));

            DataObject dataObject = persistence.get(selectQuery);

            Iterator iter = dataObject.getRows(tableName);
            while (iter.hasNext()) {
                java.util.HashMap mapForOneRow = new java.util.HashMap();
                Row row = (Row) iter.next();

                String storeName = "" + row.get("STORE_NAME");
                String sName = "" + row.get("SERVICE_NAME");
                String errorCode = "" + row.get("ERROR_CODE");
                String chngid  = "" + row.get("CHANGE_ID");
                // ERROR_TIME and STAGE must be set. A null turns into the text "null", fails to
                // parse, and aborts the whole call rather than one row. ERRORTIME is Date.toString
                // in the JVM default zone.
                String errorTimeString = (new java.util.Date(Long.parseLong("" + row.get("ERROR_TIME")))).toString();
                byte state = Byte.valueOf("" + row.get("STAGE"));
                String stage = "";
                // Stage 1 shows as "Crawl" and stage 2 as "Process"; any other value shows as "".
                // removeFromLockTableAndLockDetailsTable removes entries with stage 2.
                if (state == 1) {
                    stage = "Crawl";
                } else if (state == 2) {
                    stage = "Process";
                }

                mapForOneRow.put("STORE_NAME", storeName);
                mapForOneRow.put("SERVICE", sName);
                mapForOneRow.put("ERRORCODE", errorCode);
                mapForOneRow.put("ERRORTIME", errorTimeString);
                // A new DiagnosticsUtil per call supplies the readable text for each error code.
                mapForOneRow.put("DESCRIPTION", debugObj.errorDescription(errorCode));
                mapForOneRow.put("STAGE", stage);
                mapForOneRow.put("CHANGE_ID", chngid);

                lockedRows.add(mapForOneRow);
                LOGGER.log(Level.FINER, "store Name is {0}\n \n service Name is {1} for support user ", new Object[]{storeName, serviceName});
            }
            return lockedRows;
        } catch (Exception e) {
            throw e;
        }
    }

    private ArrayList getRetryIndexLockTableDetails(String tableName, int rowsRequired) throws Exception {
        // An empty service name means no service filter in the worker below.
        return getRetryIndexLockTableDetails(tableName, "", rowsRequired, null, null);
    }

    private ArrayList getRetryIndexLockTableDetails(String tableName, String sName, int rowsRequired, String query, String currentQueue) throws Exception {

        // Reader for retry-lock tables. sName "" means all services, and rowsRequired 0 means no
        // range. currentQueue adds a SERVICE_NAME filter, and query matches the ID column, which
        // holds the store name. Rows are sorted on this table's ERROR_TIME. Each map carries ID,
        // COUNTER (as an Integer), SERVICE, ERRORCODE, ERRORTIME, DESCRIPTION and CHANGEID, the
        // last left as the raw column object.
        ArrayList retryTableRows = new ArrayList();
        DiagnosticsUtil debugObj = new DiagnosticsUtil();
        try {
            //Obtain a Persistence Object
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, "*"));
            Criteria criteria = null;
            if (!sName.equals("")) {
                criteria = new Criteria(Column.getColumn(tableName, "SERVICE_NAME"), sName, 0);
                selectQuery.setCriteria(criteria);
            }
            // 0 is the no-limit value the DR retry readers pass.
            if (rowsRequired != 0) {
                selectQuery.setRange(new Range(1, rowsRequired));
            }
            if (currentQueue != null) {
                Criteria servicesFilterCriteria = AdminPageUtil.getCurrentQueueServicesFilterCriteria(currentQueue, tableName, "SERVICE_NAME");

                if (criteria != null) {
                    criteria = criteria.and(servicesFilterCriteria);
                } else {
                    criteria = servicesFilterCriteria;
                }
            }
            if (query != null) {
                if (criteria != null) {
                    criteria = criteria.and(new Criteria(Column.getColumn(tableName, "ID"), query, 10, false));
                } else {
                    criteria = new Criteria(Column.getColumn(tableName, "ID"), query, 10, false);
                }
            }

            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }

            SortColumn sortColumn;
            sortColumn = new SortColumn(new Column(tableName, "ERROR_TIME"), false);
            selectQuery.addSortColumn(sortColumn);

            DataObject dataObject = persistence.get(selectQuery);

            Iterator iter = dataObject.getRows(tableName);
            while (iter.hasNext()) {
                java.util.HashMap mapForOneRow = new java.util.HashMap();
                Row row = (Row) iter.next();
                String storeName = (String) row.get("ID");
                // COUNTER is parsed from its text, so a null counter fails the whole read.
                int counter = Integer.parseInt("" + row.get("COUNTER"));
                String serviceName = (String) row.get("SERVICE_NAME");
                String errorCode = (String) row.get("ERROR_CODE");
                String errorTimeString = (new java.util.Date(Long.parseLong("" + row.get("ERROR_TIME")))).toString();
                Object changeIdObj = row.get("CHANGE_ID");

                mapForOneRow.put("ID", storeName);
                mapForOneRow.put("COUNTER", counter);
                mapForOneRow.put("SERVICE", serviceName);
                mapForOneRow.put("ERRORCODE", errorCode);
                mapForOneRow.put("ERRORTIME", errorTimeString);
                mapForOneRow.put("DESCRIPTION", debugObj.errorDescription(errorCode));
                mapForOneRow.put("CHANGEID", changeIdObj);
                retryTableRows.add(mapForOneRow);
                LOGGER.log(Level.FINER, "store Name is {0}\n Counter is {1}\n service Name is {2}", new Object[]{storeName, counter, serviceName, errorCode, errorTimeString});
            }
            return retryTableRows;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void populateDefaultJobs(String threadPoolName) throws Exception {
        // Registers the default set of jobs in a fixed order: nine periodic jobs and one daily
        // calendar job. Each goes through submitPeriodicJob or submitCalendarJob, which store a
        // SearchGridJobs row and then hand the job to the task engine. All use a 43200 transaction
        // timeout. A failure propagates and stops the remaining registrations.
        String repetitionName = null;
        String time = null;
        String jobClass = null;
        int transactionTimeout = 43200;
        boolean status = true;
        // The three DR and lock-cleanup jobs below are registered with this false admin status, so
        // they start in the same state that stopJob sets until startJob is called.
        boolean startDRScheduler = false;

// to make FetchFailedRowsFromServices as PeriodicJob
        repetitionName = "fetchFailedRows";
        // Periodicity is passed as a string and parsed to int in submitPeriodicJob. The
        // DocsToBeProcessedCount description calls 300 five minutes, so these values read as
        // seconds, and 900 is 15 minutes here.
        time = "900";
        jobClass = "com.adventnet.zoho.search.scheduler.FetchFailedRowsFromServices";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, status, "Processing in collecting services", threadPoolName);

// To make ProcessFailedRows as PeriodicJob
        repetitionName = "processFailedRows";
        // ProcessFailedRows runs every 2400, i.e. 40 minutes on the same seconds reading.
        time = "2400";
        jobClass = "com.adventnet.zoho.search.scheduler.ProcessFailedRows";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, status, "Processing failed rows in search", threadPoolName);

        repetitionName = "processChanges";
        // ProcessChanges runs every 60, the most frequent of the default jobs, tied with
        // DRScheduler.
        time = "60";
        jobClass = "com.adventnet.zoho.search.scheduler.ProcessChanges";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, status, "Process which changes in service change collector queue", threadPoolName);

// To make RetryIndexingScheduler as PeriodicJob
        repetitionName = "RetryIndexingScheduler";
        time = "300";
        jobClass = "com.adventnet.zoho.search.scheduler.RetryIndexingScheduler";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, status, "Processing which id present in retryindex when exception occured", threadPoolName);


// To make FailedIndexAuditScheduler as PeriodicJob
        repetitionName = "FailedIndexAuditScheduler";
        time = "3600";
        jobClass = "com.adventnet.zoho.search.scheduler.FailedIndexAuditScheduler";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, status, "Scheduler to send audit mail when retryindex failed", threadPoolName);

// To make DocsToBeProcessedMonitor as PeriodicJob
        repetitionName = "DocsToBeProcessedCount";
        time = "300";
        jobClass = "com.adventnet.zoho.search.scheduler.DocsToBeProcessedMonitor";
        // The only default job with EXECUTION_START_TIME; all others use EXECUTION_FINISH_TIME.
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_START_TIME, transactionTimeout, status, "Send audit mail for every 5 mins when count cross perticular limit", threadPoolName);

       
        repetitionName = "DRScheduler";
        time = "60";
        jobClass = "com.adventnet.zoho.search.scheduler.DRScheduler";
        // Registered with startDRScheduler (false), unlike the jobs above, so it begins in the
        // admin state that stopJob sets.
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, startDRScheduler, "Process changes in DR service change collector queue", threadPoolName);


// To make DRRetryIndexingScheduler as PeriodicJob
        repetitionName = "DRRetryIndexingScheduler";
        time = "300";
        jobClass = "com.adventnet.zoho.search.scheduler.DRRetryIndexingScheduler";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, startDRScheduler, "Processing which id present in DRRetryindex when exception occured", threadPoolName);
// To make INDEX_LOCK cleaning as PeriodicJob
        repetitionName = "IndexLockCleanUpScheduler";
        time = "600";
        jobClass = "com.adventnet.zoho.search.scheduler.IndexLockCleanUpScheduler";
        // Lock cleanup also uses startDRScheduler, so it too starts with admin status false.
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, startDRScheduler, "Remove Lock when app server stopped", threadPoolName);

// To make DataCollectionDailyScheduler as Calendar job
        repetitionName = "DataCollectionDailyScheduler";
        jobClass = "com.adventnet.zoho.search.scheduler.SearchAndIndexStatisticsScheduler";
        // Runs daily at 0:5:0 with no days of week. The time zone is whatever the task engine
        // applies.
        int hours = 0;
        int minutes = 5;
        int seconds = 0;
        submitCalendarJob(repetitionName, hours, minutes, seconds, jobClass, TaskEngineENUM.RepetitionType.DAILY, transactionTimeout, status, "Scheduler to generate daily collection reports", threadPoolName);

    }


    /**
     * Inserts the SearchGridJobs row and returns its generated JOB_ID. The JOB_ID holder is taken
     * from the row before persistence.add and read after it, once the add has filled in the value.
     * Unlike most lookups here, the persistence bean is fetched without a data source name.
     * TIME_DETAILS holds the raw period, e.g. "900", or "h:m:s" for calendar jobs.
     */
    private long insertJobToDB(String repetitionName, String repetitionType, String timeValue, String jobClass, String description, String threadPoolName) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
        DataObject dataObject = persistence.constructDataObject();
        Row rw = new Row("SearchGridJobs");
        rw.set("REPETITION_NAME", repetitionName);
        rw.set("REPETITION_TYPE", repetitionType);
        rw.set("TIME_DETAILS", timeValue);
        rw.set("JOB_CLASS", jobClass);
        rw.set("DESCRIPTION", description);
        rw.set("THREAD_POOLNAME", threadPoolName);
        dataObject.addRow(rw);
        UniqueValueHolder jobIdObj = (UniqueValueHolder) rw.get("JOB_ID");
        persistence.add(dataObject);
        return Long.parseLong("" + jobIdObj.getValue());
    }

    @Override
    public void submitPeriodicJob(String repetitionName, String timeValue, String jobClass, TaskEngineENUM.ReschedulePolicy reschedulePolicy, int transactionTimeout, boolean status, String description, String threadPool) throws Exception {
        long jobId;
        try {
            // The SearchGridJobs row is stored before anything is sent to the task engine. If
            // parsing timeValue or addRepetitiveJob fails afterwards, the exception is logged and
            // rethrown, and the bean's transaction takes the stored row back.
            jobId = insertJobToDB(repetitionName, "Periodic", timeValue, jobClass, description, threadPool);
            // The job meta and info both carry the pool name and repetition name. The job id from
            // the SearchGridJobs row ties the task-engine job to that row, which is how getJobID
            // and getThreadPoolName find it again.
            PeriodicJobMeta periodicJobMeta = new PeriodicJobMeta(threadPool, repetitionName);
            // timeValue must be an integer string. A value like "15m" throws NumberFormatException
            // after the row was inserted.
            periodicJobMeta.setPeriodicity(Integer.parseInt(timeValue));
            // Jobs submitted here are never marked common.
            periodicJobMeta.setIsCommon(false);
            periodicJobMeta.setDescription(description);
            RepetitiveJobInfo repetitiveJobInfo = new RepetitiveJobInfo(jobId, threadPool);
            repetitiveJobInfo.setJobMeta(periodicJobMeta);
            repetitiveJobInfo.setRepetitionName(repetitionName);
            repetitiveJobInfo.setJobClass(jobClass);
            repetitiveJobInfo.setAdminStatus(status);
            repetitiveJobInfo.setTransactionTimeout(transactionTimeout);
            repetitiveJobInfo.setReschedulePolicy(reschedulePolicy);
            TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
            taskEngineClient.addRepetitiveJob(repetitiveJobInfo);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"exception in submitting periodic jobs ", e);
            throw e;
        }
    }

    @Override
    public void submitCalendarJob(String repetitionName, int hours, int minutes, int seconds, String jobClass, TaskEngineENUM.RepetitionType repetitionType, int transactionTimeout, boolean status, String description, String threadPool) throws Exception {
        // An empty days-of-week array is passed, the form used for DAILY jobs such as the default
        // statistics job.
        submitCalendarJob(repetitionName, hours, minutes, seconds, new int[]{}, jobClass, repetitionType, transactionTimeout, status, description, threadPool);
    }

    @Override
    public void submitCalendarJob(String repetitionName, int hours, int minutes, int seconds, int[] daysOfWeek, String jobClass, TaskEngineENUM.RepetitionType repetitionType, int transactionTimeout, boolean status, String description, String threadPool) throws Exception {
        long jobId;
        try {
            // The stored time text is unpadded: hours 0, minutes 5, seconds 0 become "0:5:0". No
            // reschedule policy is set for calendar jobs, unlike periodic ones.
            jobId = insertJobToDB(repetitionName, "Calendar", hours + ":" + minutes + ":" + seconds, jobClass, description, threadPool);
            CalendarJobMeta calendarJobMeta = new CalendarJobMeta(threadPool, repetitionName);
            calendarJobMeta.setHours(hours);
            calendarJobMeta.setMinutes(minutes);
            calendarJobMeta.setSeconds(seconds);
            calendarJobMeta.setDaysOfWeek(daysOfWeek);
            calendarJobMeta.setDescription(description);
            calendarJobMeta.setRepetitionType(repetitionType);

            RepetitiveJobInfo repetitiveJobInfo = new RepetitiveJobInfo(jobId, threadPool);
            repetitiveJobInfo.setJobMeta(calendarJobMeta);
            repetitiveJobInfo.setRepetitionName(repetitionName);
            repetitiveJobInfo.setJobClass(jobClass);
            repetitiveJobInfo.setTransactionTimeout(transactionTimeout);
            repetitiveJobInfo.setAdminStatus(status);
            TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
            taskEngineClient.addRepetitiveJob(repetitiveJobInfo);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"exception in submitting calender jobs ", e);
            throw e;
        }
    }

    @Override
    public void stopJob(long jobId, String threadPoolName) throws Exception {
        // Only the admin status flag changes. The job stays registered, and its SearchGridJobs row
        // is untouched.
        TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
        RepetitiveJobInfo repetitiveJobInfo = new RepetitiveJobInfo(jobId, threadPoolName);
        repetitiveJobInfo.setAdminStatus(false);
        taskEngineClient.updateAdminStatus(repetitiveJobInfo);
    }

    @Override
    public void startJob(long jobId, String threadPoolName) throws Exception {
        // Mirror of stopJob, setting admin status true for the job id in the given pool.
        TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
        RepetitiveJobInfo repetitiveJobInfo = new RepetitiveJobInfo(jobId, threadPoolName);
        repetitiveJobInfo.setAdminStatus(true);
        taskEngineClient.updateAdminStatus(repetitiveJobInfo);
    }

    @Override
    public void updatePeriodicity(String repetitionName, int periodicity, String threadPoolName) throws Exception {
        // Changes the period in the task engine only. TIME_DETAILS in SearchGridJobs keeps the
        // value stored at submit time.
        TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
        PeriodicJobMeta periodicJobMeta = new PeriodicJobMeta(threadPoolName, repetitionName);
        periodicJobMeta.setPeriodicity(periodicity);
        taskEngineClient.updatePeriodicity(periodicJobMeta);
    }

    @Override
    public void deleteJob(long jobId, String threadPoolName) throws Exception {
        // Removes the job from the task engine by id. The SearchGridJobs row is not deleted here.
        TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
        JobInfo jobInfo = new JobInfo(jobId, threadPoolName);
        taskEngineClient.deleteJob(jobInfo);
    }

    @Override
    public void deleteRepetition(String repetitionName, String threadPoolName) throws Exception {
        // Deletes by repetition name rather than job id, so the RepetitiveJobInfo is built without
        // an id.
        TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
        RepetitiveJobInfo repetitiveJobInfo = new RepetitiveJobInfo(threadPoolName);
        repetitiveJobInfo.setRepetitionName(repetitionName);
        taskEngineClient.deleteRepetition(repetitiveJobInfo);
    }

    @Override
    public long getJobID(String repetitionName) throws Exception {
        // Reads JOB_ID from the first SearchGridJobs row with this repetition name. If several
        // rows share the name, whichever the persistence layer returns first wins.
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchGridJobs"));
        selectQuery.addSelectColumn(new Column("SearchGridJobs", "*"));
        Criteria criteria = new Criteria(new Column("SearchGridJobs", "REPETITION_NAME"), repetitionName, 0);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        Row row = dataObject.getFirstRow("SearchGridJobs");
        long jobID = (Long) row.get("JOB_ID");
        return jobID;
    }

    @Override
    public int getPeriodicity(String repetitionName, String threadPoolName) throws Exception {
        // Reads the live period from the task engine rather than TIME_DETAILS, so it reflects
        // updatePeriodicity.
        TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
        PeriodicJobMeta periodicJobMeta = new PeriodicJobMeta(threadPoolName, repetitionName);
        return taskEngineClient.getPeriodicity(periodicJobMeta);
    }  

    /**
     * Lists every SearchGridJobs row as {jobid, repName, threadPool, desc}, with jobid turned into
     * text. A missing pool name is replaced by a fixed default pool and a missing description by
     * "No Description Available", so getSchedulerObject can read both keys without checks.
     */
    private JSONArray getSearchGridJobsList() throws Exception {
        JSONArray schedulerArray = new JSONArray();
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchGridJobs"));
        selectQuery.addSelectColumn(new Column("SearchGridJobs", "*"));
        DataObject dataObject = persistence.get(selectQuery);
        Iterator iter = dataObject.getRows("SearchGridJobs");
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            String name = (String) row.get("REPETITION_NAME");
            String jobId = "" + row.get("JOB_ID");
            String description = (String) row.get("DESCRIPTION");
            String threadPool = (String) row.get("THREAD_POOLNAME");
            JSONObject scheduler = new JSONObject();
            scheduler.put("jobid", jobId);
            scheduler.put("repName", name);
            if (threadPool != null) {
                scheduler.put("threadPool", threadPool);
            } else {
                scheduler.put("threadPool", "com.zoho.search.searchpool");
            }

            if (description != null) {
                scheduler.put("desc", description);
            } else {
                scheduler.put("desc", "No Description Available");
            }
            schedulerArray.put(scheduler);
        }
        return schedulerArray;
    }

	@Override
	public JSONObject getSchedulerObject() throws Exception {
		// Builds {data: [...], count: n}. data holds the task-engine details for each stored job
		// plus its jobId and desc; count is the number of jobs whose status is "false" in any
		// case. If the job list cannot be read, only errorData is returned. A failure for any job
		// aborts the loop and sets errorData. data and count are written only after the loop, so
		// in that case both are missing.
		JSONObject schedulerObject = new JSONObject();
		JSONArray jobsList = null;
		JSONArray finalschdInfoArr = new JSONArray();
		int disabledSchdCount = 0;
		try{
			jobsList = getSearchGridJobsList();
		}
		catch(Exception e){
			schedulerObject.put("errorData", "Unable to get SearchGridJobs List");
			LOGGER.log(Level.SEVERE, "Unable to get SearchGridJobs List :::  ",e);
			return schedulerObject;
		}
		
		
		try{
			for (int i = 0; i < jobsList.length(); i++) {
				JSONObject schdJsonObj = jobsList.getJSONObject(i);
				String jobIdStr = schdJsonObj.get("jobid").toString();
				String threadPool = schdJsonObj.getString("threadPool");
				long jobId = Long.parseLong(jobIdStr);
				JSONObject jobdetails = getSchedulerDetails(jobId, threadPool);
				String descritption = schdJsonObj.getString("desc");
				jobdetails.put("jobId", jobIdStr);
				jobdetails.put("desc", descritption);
				// The task engine's details must contain "status". A missing key throws
				// JSONException and ends in the errorData branch.
				String status = jobdetails.getString("status");
				finalschdInfoArr.put(jobdetails);
				if(status.equalsIgnoreCase("false")) {
					disabledSchdCount++;
				}
			}
			schedulerObject.put("data", finalschdInfoArr);
			schedulerObject.put("count", disabledSchdCount);
		}
		catch(Exception e) {
			schedulerObject.put("errorData", "Unable to get SchedulerGridJobs Object");
			LOGGER.log(Level.SEVERE, "Unable to get getSchedulerObject :::  ",e);
		}
		return schedulerObject;
	}
	
	@Override
	public int getConfigurationsCount(String tableName, String searchQuery, boolean findMismatchValue) {
		// Counts rows of a conf-style table using an aggregate aliased "count" on a slave query
		// connection. PROP_VAL and DEFAULT_VAL always get a condition against null. A searchQuery
		// adds a PROP_NAME match on "*text*", and findMismatchValue adds a column-to-column
		// condition between PROP_VAL and DEFAULT_VAL. Errors are logged and give 0. The connection
		// is closed in finally, also after the early return.
		int sgConfPropCount = 0;
		Connection conn = null;
		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Column column = new Column(null, "*").count();
			column.setColumnAlias("count");
			selectQuery.addSelectColumn(column);
			Criteria criteria= null;
			if (searchQuery != null) {
				criteria = new Criteria(new Column(tableName, "PROP_NAME"), "*"+searchQuery+"*", 2, false);
				criteria = criteria.and(new Criteria(new Column(tableName, "PROP_VAL"), null, 1));
				criteria = criteria.and(new Criteria(new Column(tableName, "DEFAULT_VAL"), null, 1));
			}
			else {
				criteria = new Criteria(new Column(tableName, "PROP_VAL"), null, 1);
				criteria = criteria.and(new Criteria(new Column(tableName, "DEFAULT_VAL"), null, 1));
			}
			if(findMismatchValue){
				criteria = criteria.and(new Column(tableName, "PROP_VAL"), new Column(tableName, "DEFAULT_VAL"), 1);
			}
			selectQuery.setCriteria(criteria);
			DataSet dataSet = relAPI.executeQuery(selectQuery,conn);
			if(dataSet.next()) {
				sgConfPropCount = dataSet.getInt("count");
				return sgConfPropCount;
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting sgConf Count ", e);
		}
		finally {
			if(conn != null) {
			    try {
			        conn.close();
			    }
			    catch(Exception e) {
	            	LOGGER.log(Level.WARNING, "Exception while closing statement in getConfigurationsCount method ", e);
		        }
			}
		}
		return sgConfPropCount;
	}

	@Override
	public JSONObject getSchedulerDetails(long jobId, String threadPoolName) throws Exception {

		// Fetches a job's details from the task engine, retrying once after a one-second sleep
		// when the message contains the task engine's request-limit text. The retry's own failure,
		// any other exception, and an interrupt during the sleep all propagate.
		TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();

		JobInfo jobInfo = new JobInfo(jobId,threadPoolName) ;
		try
		{
			return taskEngineClient.getSchedulerDetails(jobInfo);
		}
		catch(Exception e)
		{
			if(e.getMessage() != null && e.getMessage().contains("Request Limit reached. Too many requests"))
			{
				Thread.sleep(1000);
				return taskEngineClient.getSchedulerDetails(jobInfo);
			}
			throw e;
		}
	
	}

	@Override
	public boolean addConfigurationEntry(JSONObject jsonObj, String tableName) throws Exception {
		// Inserts one row built from every key of jsonObj through CachedSGConfPersistence. It
		// first looks for rows matching all the given values, and if any exist it returns false
		// without writing. Otherwise the insert uses ON_DUPLICATE_PK_IGNORE: if a row with the
		// same primary key was added in between, that row is kept and this still returns true.
		// Keys must be column names of tableName, and values are read with getString.
		Persistence persistence = (Persistence) BeanUtil.lookup("CachedSGConfPersistence", "searchdb");
		Row checkRow = new Row(tableName);
		Iterator checkIter = jsonObj.keys();
		while(checkIter.hasNext()) {
			String val = (String)checkIter.next();
			checkRow.set(val,jsonObj.getString(val));
		}
		DataObject existingData = persistence.get(tableName, checkRow);
		if(existingData != null && existingData.containsTable(tableName)) {
			return false;
		}
		InsertQueryImpl iq = new InsertQueryImpl(tableName,1,InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);
		Row rw = new Row(tableName);
		Iterator iter = jsonObj.keys();
		while(iter.hasNext()) {
			String val = (String)iter.next();
			rw.set(val,jsonObj.getString(val));
		}
		iq.addRow(rw);
		persistence.add(iq);
		
		return true;
	}

	@Override
	public JSONObject getStatisticsInformation(String serviceName) throws Exception {
		
		// Collects today's and yesterday's search and index figures into one JSON object. Today's
		// figures come from the day tables of the hourly data, yesterday's from the statistics
		// tables. Keys are the column aliases, e.g. search_count_today and index_count_yesterday.
		// The date functions belong to the database's SQL dialect.
		String criteria = "";
		String indexQryForYesterday = "";
		String searchQryForYesterday = "";
		JSONObject resObject = new JSONObject();
		List<Object> params = new ArrayList<Object>();
		
		String dateCriteria = " where date(DATE) = (date_sub(curdate(),interval 1 day))";
		// The "All" check is case-sensitive while "docs" is not. A specific service binds its
		// resolved name and reads its own yesterday row without aggregation; if the table holds
		// several rows for that day, the last one read supplies the values.
		if(!"All".equals(serviceName) && !"docs".equalsIgnoreCase(serviceName))
		{
			criteria = " and (SERVICE_NAME = ?)";
			params.add(AdminUIActionImpl.getServiceName(serviceName));
			
			searchQryForYesterday = "select SEARCH_AVERAGE_TIME average_time_yesterday, SEARCH_COUNT search_count_yesterday from SearchStatisticsInfo" + dateCriteria + criteria;
			
			indexQryForYesterday = "select INDEX_COUNT index_count_yesterday from IndexStatisticsInfo" + dateCriteria + criteria;
		}
		else {
			// For "docs", each service in DOCS_CATEGORY_SERVICES is bound in order. An empty docs
			// list gives an empty criteria and no parameters, so "docs" then behaves like "All".
			if("docs".equalsIgnoreCase(serviceName)) {
				ArrayList docsServiceList = getDocsServiceList();
				criteria = getDocsCriteria(docsServiceList);
				for (Object docsService : docsServiceList) {
					params.add(docsService);
				}
			}
			searchQryForYesterday = "select avg(SEARCH_AVERAGE_TIME) average_time_yesterday, sum(SEARCH_COUNT) search_count_yesterday from SearchStatisticsInfo" + dateCriteria + criteria;
			
			indexQryForYesterday = "select sum(INDEX_COUNT) index_count_yesterday from IndexStatisticsInfo" + dateCriteria + criteria;
		}

		String searchQryForToday = "select avg(SEARCH_TIME) average_time_today, count(SERVICE_NAME) search_count_today from " + DataCollectionUtil.getDataCollectionTableForDay("SearchChangesHourlyData", 0) + " where date(DATE_TIME) =  curdate()" + criteria; 
		String indexQryForToday = "select sum(INDEX_CHANGE_COUNT) index_count_today from " + DataCollectionUtil.getDataCollectionTableForDay("IndexChangesHourlyData", 0) + " where date(DATE_TIME) = curdate()" + criteria;
		
		// The day tables keep the service names encoded, the statistics tables decoded.
		List<Object> todayParams = new ArrayList<Object>();
		for (Object param : params) {
			todayParams.add(AnalyticsEncoder.getEncodedValue("service_name", (String) param));
		}
		// The queries run in order into the same object. Their aliases differ, so no query
		// overwrites another's keys. A null aggregate, e.g. no rows for today, removes that key,
		// because JSONObject.put with null removes it.
		resObject = getResultObject(searchQryForToday, todayParams, resObject);
		resObject = getResultObject(indexQryForToday, todayParams, resObject);
		resObject = getResultObject(searchQryForYesterday, params, resObject);
		resObject = getResultObject(indexQryForYesterday, params, resObject);

		return resObject;
	}

	private ArrayList getDocsServiceList(){
		// Reads the docs services system property and turns it into a list with
		// CommonUtils.getAsList. The list's order fixes the order of the bound parameters.
		String docsServicesStr = SearchGridUtil.getSearchSystemProperty("DOCS_CATEGORY_SERVICES");
		return CommonUtils.getAsList(docsServicesStr);
	}

	private String getDocsCriteria(){
		// Convenience form that reads the docs service list afresh.
		return getDocsCriteria(getDocsServiceList());
	}

	private String getDocsCriteria(ArrayList docsServiceList){

		// Builds one placeholder per service, so three services give " AND SERVICE_NAME IN
		// (?,?,?)". An empty list gives "", so no filter is added. The leading space lets it
		// follow the date condition directly.
		String criteria = "";
	
		int size = docsServiceList.size();
		if(size > 0){
			criteria += " AND SERVICE_NAME IN (";
			for(int i=0;i<size;i++){
				if(i != 0){
					criteria += ",";
				}
				criteria += "?";
			}
			criteria += ")";
		}
		return criteria;
	}

	private JSONObject getResultObject(String query, List<Object> params, JSONObject resObject) throws Exception {
		// Runs a parameterised query on the slave data source and copies every column of every row
		// into resObject by column label. With several rows, the last row's values win. SQL and
		// JSON errors are logged and the partly filled object is returned; other exceptions, such
		// as a failed bean lookup, propagate. Result set, statement and connection are closed in
		// that order in finally.
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = ((SlaveDataSource) BeanUtil.lookup("SlaveDataSource", "searchdb")).getConnection();
			stmt = con.prepareStatement(query);
			for (int i = 0; i < params.size(); i++) {
				stmt.setObject(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			// JDBC columns are 1-based, so the loop runs from 1 to the column count.
			int size = rsmd.getColumnCount();
			while (rs.next()) {
				for (int i = 1; i <= size; i++) {
					// getColumnLabel returns the alias, so "average_time_today" rather than the
					// expression text becomes the key.
					String key = rsmd.getColumnLabel(i);
					resObject.put(key, rs.getString(i));
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "SQLException while query execute in getResultObject method ", e);
		} catch (JSONException e) {
			LOGGER.log(Level.SEVERE, "JSONException while query execute in getResultObject method ", e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing resultSet in 'getResultObject' method ",e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing statement in 'getResultObject' method ",e);
				}
			}
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing connection in 'getResultObject' method ",e);
				}
			}
		}
		return resObject;
	}
	
	public JSONObject getResultObject(String query, JSONObject resObject) throws Exception  {
		// Runs raw SQL through the DB adapter on the slave and copies columns by column name into
		// resObject. The same null-removal and last-row-wins rules apply as in the prepared form.
		// No parameters are bound, so the query text must be complete.
		Connection con = null;
		Statement stmt = null;
		try {
			RelationalAPI api = RelationalAPI.getInstance();
			con = ((SlaveDataSource) BeanUtil.lookup("SlaveDataSource", "searchdb")).getConnection();
			stmt = con.createStatement();
			ResultSetAdapter rs = api.getDBAdapter().executeQuery(stmt, query);
			DataSet dataSet = new DataSet(rs, stmt);
			int size = dataSet.getColumnCount();
			while (dataSet.next()) {
				for (int i = 1; i <= size; i++) {
					String key = dataSet.getColumnName(i);
					resObject.put(key, dataSet.getString(key));
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "SQLException while query execute in getResultObject method ", e);
		} catch (JSONException e) {
			LOGGER.log(Level.SEVERE, "JSONException while query execute in getResultObject method ", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing statement in 'getResultObject' method ",e);
				}
			}
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing connection in 'getResultObject' method ",e);
				}
			}
		}
		return resObject;
	}

	@Override
	public void updateSearchStatisticsInfoTable() throws Exception {
		
		// Aggregates yesterday's search rows per service from yesterday's day table and copies
		// them into SearchStatisticsInfo. The four select expressions line up with the four column
		// names below.
		String searchQuery = "select date(DATE_TIME), SERVICE_NAME, count(SERVICE_NAME), avg(SEARCH_TIME) from "+DataCollectionUtil.getDataCollectionTableForDay("SearchChangesHourlyData",-1)+" where date(DATE_TIME) =  (date_sub(curdate(), interval 1 day)) group by SERVICE_NAME;";
		String colNames = "DATE,SERVICE_NAME,SEARCH_COUNT,SEARCH_AVERAGE_TIME";
		executeSlaveInsertInMain("SearchStatisticsInfo", searchQuery, colNames);
	}

	@Override
	public void updateIndexStatisticsInfoTable() throws Exception {
		
		// Yesterday's per-service index change totals, copied into IndexStatisticsInfo in the same
		// way.
		String indexQuery = "select date(DATE_TIME), SERVICE_NAME, sum(INDEX_CHANGE_COUNT) from "+DataCollectionUtil.getDataCollectionTableForDay("IndexChangesHourlyData",-1)+" where date(DATE_TIME) = (date_sub(curdate(), interval 1 day)) group by SERVICE_NAME;";
		String colNames = "DATE,SERVICE_NAME,INDEX_COUNT";
		executeSlaveInsertInMain("IndexStatisticsInfo", indexQuery, colNames);
	}
	
	private void executeSlaveInsertInMain(String tableName, String indexQuery, String colNames) throws SQLException {
		Connection dbConnection = null;
		// Reads rows from the slave as a ready VALUES list, then inserts them in one statement on
		// the master connection from RelationalAPI. An empty result writes nothing. Failures are
		// logged as warnings and not thrown; only closing the master connection can throw
		// SQLException. The table and column names are constants in the two callers.
		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			dbConnection = relAPI.getConnection();
			// getResutlsAsString embeds the values as quoted literals rather than binding them, so
			// the prepared statement has no parameters.
			String values = getResutlsAsString(indexQuery);
			if(values.length() != 0) {
			
			StringBuilder query = new StringBuilder();
			query.append("INSERT INTO "+tableName+" ");
			query.append("("+colNames+")");
			query.append(" values ");
			query.append(values);
			String queryStr = query.toString();
			// The full statement is logged at INFO before it runs.
			LOGGER.log(Level.INFO, "The query to execute is {0}", new Object[]{queryStr});
			try(PreparedStatement stmt = dbConnection.prepareStatement(queryStr)) {
				
				stmt.executeUpdate();
			}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failure during execute slave insert in main", e);
		}
		finally {
			if(dbConnection != null) {
				dbConnection.close();
			}
		}
	}

	private String getResutlsAsString(String indexQuery) {
		
		// Turns each result row into a parenthesised, comma-separated list of quoted values,
		// joined to the next row by a comma. For example, values svc, 12 and 3.5 give
		// ("svc","12","3.5"). Nulls become "-". Other values are first decoded by AnalyticsEncoder
		// using the lower-cased column name and then CSV-escaped. On any exception the text built
		// so far is returned and the error is logged.
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		StringBuilder valuesBuilder = new StringBuilder();
		try {
			long time = System.currentTimeMillis();
			conn = ((SlaveDataSource) BeanUtil.lookup("SlaveDataSource")).getConnection();
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(indexQuery);

			ResultSetMetaData rsmd = resultSet.getMetaData();
			int colCount = rsmd.getColumnCount();

			while (resultSet.next()) {
				valuesBuilder.append("(");
				for (int i = 1; i <= colCount; i++) {
					String value = resultSet.getString(i);
					if (value == null) {
						value = "-"; // No i18n
					} else {
						String columnName = resultSet.getMetaData().getColumnName(i);
						// Decoding here is what lets the statistics rows hold plain names. A null
						// from the encoder leaves the value as read.
						String decodedValue = AnalyticsEncoder.getDecodedValue(columnName.toLowerCase(), value);
						if (decodedValue != null) {
							value = decodedValue;
						}
						// escapeCsv wraps a value containing a comma, quote or line break in
						// quotes and doubles inner quotes, so a,b becomes "a,b" before the outer
						// quotes are added.
						value = StringEscapeUtils.escapeCsv(value);
					}
					valuesBuilder.append("\"");
					valuesBuilder.append(value);
					valuesBuilder.append("\"");
					
					if (i != colCount) {
						valuesBuilder.append(",");
					}
				}
				valuesBuilder.append("),");
			}
			// drop the trailing comma after the last row, if any rows were read
			if (valuesBuilder.length() > 0) {
				valuesBuilder.deleteCharAt(valuesBuilder.length()-1);
			}
			
			// The measured time covers the slave query and the row loop.
			long queryExecutionTime = System.currentTimeMillis() - time;
			LOGGER.log(Level.INFO, "Time taken for executing analytics query   === {0}  ===== {1}", new Object[]{indexQuery, queryExecutionTime});
			
			time = System.currentTimeMillis();

			long queryUploadTime = System.currentTimeMillis() - time;
			LOGGER.log(Level.INFO, "Time taken for uploading analytics data to reports   === {0}  ===== {1}", new Object[]{indexQuery, queryUploadTime});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "exception in dumpToCSVFile for query === "+ indexQuery, e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing resultSet", e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing stmt ", e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing connection ", e);
				}
			}
		}
		return valuesBuilder.toString();
	}

	@Override
	public void addSearchSupportUserRole(String zuid, String service) throws Exception {
		// Adds one SearchSupportUserServices row per call. The ZUID arrives as text here, though
		// getSearchSupportUserRoleInfo reads it back as a Long.
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		DataObject data = persistence.constructDataObject();
		Row rw = new Row("SearchSupportUserServices");
		rw.set("ZUID", zuid);
		rw.set("SERVICE_NAME", service);
		data.addRow(rw);
		persistence.add(data);
	}
	
	@Override
	public JSONObject getSearchSupportUserRoleInfo() throws Exception {		
		// Groups services per ZUID and adds user details. Services for one ZUID are joined with
		// commas in row order: rows (5, a) and (5, b) give "5" mapped to "a,b". Users that
		// SearchGridUtil.getUsers does not return are left out, and an empty table gives {}.
		HashMap resultMap = new HashMap();
		List<Long> zuidList = new ArrayList<Long>();
		ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchSupportUserServices"));
		selectQuery.addSelectColumn(new Column("SearchSupportUserServices", "*"));
		
		DataObject dataObject = persistence.get(selectQuery);
		if(!dataObject.isEmpty()){
			HashMap serviceMap = new HashMap();
			Row row;
			Iterator iter = dataObject.getRows("SearchSupportUserServices");
			while(iter.hasNext()){
				row = (Row) iter.next();
				long zuid = (Long) row.get("ZUID");
				String service =  (String) row.get("SERVICE_NAME");
				if(serviceMap.containsKey(""+zuid)){
					service = serviceMap.get(""+zuid)+","+service;
				}
				zuidList.add(zuid);
				serviceMap.put(""+zuid, service);
			}
			
			if(zuidList.size() > 0){
				// toArray keeps duplicates, one ZUID per stored row, so a user with two services
				// is passed twice.
				Long[] zuids = zuidList.toArray(new Long[0]);
				List<User> userList = SearchGridUtil.getUsers(zuids);
				if(userList != null){
					for(User user : userList){
						JSONObject rolesObj = new JSONObject();
						String zuidUser = ""+user.getZUID();
						if(serviceMap.containsKey(zuidUser)){
							rolesObj.put("service", serviceMap.get(zuidUser));
							rolesObj.put("primaryEmail",user.getPrimaryEmail());
							rolesObj.put("displayName", user.getDisplayName());
							resultMap.put(zuidUser, rolesObj);
						}
					}
				}
			}
		}	
		return  new JSONObject(resultMap);
	}
	
	@Override
	public void addAPIKeyAndQueryConfig(String apiKeyName, String[] services) throws Exception{
		// Creates the API key (validated, checked against existing names, then stored with its
		// services) and then adds its default query configuration.
		String apiKey = getAPIKey(apiKeyName, services);
		addQueryConfigTable(apiKey);
	}
	
	
	private void addQueryConfigTable(String apiKey) throws Exception
	{
		// For each APIKey row with this key, adds a QueryConfig row with QUERY_ID "default" and
		// empty CUSTOM_CRITERIA, plus one DefaultFieldsVsServices child with "all_fields". The
		// child's QID is read from the new QueryConfig row before the single add, so both rows are
		// linked when the data object is written. If no key matches, only an empty add runs.
		Persistence persistence = (Persistence) BeanUtil.lookup("Persistence","searchdb");
		DataObject dataObj = persistence.constructDataObject();
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("APIKey"));
		selectQuery.addSelectColumn(new Column("APIKey", "*"));
		Criteria criteria = new Criteria(new Column("APIKey", "API_KEY"), apiKey, 0);
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		Iterator iter = dataObject.getRows("APIKey");
		while (iter.hasNext())
		{
			Row row = (Row) iter.next();
			Row rowChild = new Row("QueryConfig");
			rowChild.set("API_KEY_ID", row.get("API_KEY_ID"));
			rowChild.set("QUERY_ID", "default");
			rowChild.set("CUSTOM_CRITERIA", "");
			String [] services = new String[]{"all_fields"};
			for(String service : services)
		    {
			Row rowChild1 = new Row("DefaultFieldsVsServices");
			rowChild1.set("QID", rowChild.get("QID"));
			rowChild1.set("DEFAULT_FIELDS", service);
			dataObj.addRow(rowChild1);
		    }    
			dataObj.addRow(rowChild);
		}
	    persistence.add(dataObj);
	}	
	
	@Override
	public String checkAndRemoveSearchSupportRole(long zuid, String[] serviceArr)
	{
		// Returns text status codes: "5" when no matching row exists, "7" after the delete, and
		// "6" when anything throws. Exceptions never reach the caller.
		try
		{
			int recordCount = checkIsSearchSupportRoleExist(zuid, serviceArr);
			if (recordCount <= 0)
			{
				return "5";
			}
			removeSearchSupportRole(zuid, serviceArr);
			return "7";
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE," Exception occured while removing search support user  {0}", e);
			return "6";
		}
	}
	
	public void removeSearchSupportRole(long zuid, String[] serviceArr) throws Exception
    { 
        // Deletes every row for this ZUID whose SERVICE_NAME matches an entry of serviceArr,
        // through the ZSPurePersistenceLite-NT bean.
        Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        Criteria criteria = new Criteria(new Column("SearchSupportUserServices", "ZUID"),zuid,0,false);
        criteria      = criteria.and(new Column("SearchSupportUserServices", "SERVICE_NAME"),serviceArr,8,false);
        persistence.delete(criteria);            
    }
	
	@Override
	public int checkIsSearchSupportRoleExist(long zuid, String [] serviceList) throws Exception
	{
		// Counts with the same ZUID and service-array conditions the delete uses, so a positive
		// count means the delete has rows to remove.
		Criteria criteria = new Criteria(new Column("SearchSupportUserServices", "ZUID"), zuid, 0, false);
		criteria = criteria.and(new Column("SearchSupportUserServices","SERVICE_NAME"), serviceList, 8, false);
		return SearchGridUtil.getNoOfRowsByCriteria("SearchSupportUserServices", criteria);
	} 
	
	@Override
	public boolean removeChangesFromQueue(String tableName, Criteria criteria, int delay, int perBatchLimit) throws Exception
	{
		// Deletes rows matching criteria in batches ordered by ID. Each pass reads the ID at
		// position min(perBatchLimit, remaining) in ascending order, deletes the matching rows
		// selected by an ID condition against it, sleeps delay ms and lowers the remaining count.
		// For 2500 rows and a limit of 1000, the positions are 1000, 1000 and 500, after which the
		// count drops to -1 and the loop stops. Returns true once any delete ran; a zero count
		// returns false.
		String colName = "ID";
		String sortColName = "ID";
		String criteriaColName = "ID";
		boolean isChangesMatched = false;
		try 
		{
			int totalRowCount = getNoOfRowsByCriteria(tableName, criteria);
			while(totalRowCount > 0)
			{
				Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
				SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
				Column col = new Column(tableName, colName);
				selectQuery.addSelectColumn(col);
				selectQuery.setCriteria(criteria);
				selectQuery.addSortColumn(new SortColumn(new Column(tableName, sortColName), true));
				int startIndex = Math.min(perBatchLimit, totalRowCount);
				// Range(startIndex, 1) fetches only the one boundary row.
				Range range = new Range(startIndex, 1);
				selectQuery.setRange(range);
				DataObject dataObject = persistence.get(selectQuery);
				if(dataObject.isEmpty())
				{
					// An empty read means no matching rows remain, so the loop ends early.
					break;
				}
				Row row = dataObject.getRow(tableName);
				long changeId 	= (Long) row.get(criteriaColName);
				Criteria removeCriteria =  criteria.and(new Column(tableName, criteriaColName), changeId, 6, false);
				persistence.delete(removeCriteria);
				// The delay is in milliseconds and is applied after each delete, including the
				// last.
				Thread.sleep(Integer.parseInt("" + delay));
				isChangesMatched = true;
				// Above the limit, the count drops by perBatchLimit. Otherwise it becomes -1,
				// ending the loop after this final partial batch.
				totalRowCount = (totalRowCount > perBatchLimit) ? totalRowCount - perBatchLimit : -1;
			}	
		} 
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception Occured while removing the changes {0}",e);
			throw e;
		}	
		return isChangesMatched;
	}
	
	@Override
	public void processCriteriaChanges(String tableName, String chunkOpType, Criteria criteria, String givenKey, String givenValue, int delay, int perBatchLimit, boolean skipMatchedRows, JSONObject resultObject) throws Exception
	{
		// Scans rows matching criteria in pages of perBatchLimit and tests each row's decompressed
		// change JSON for givenKey. For chunk operation type "4" the key is looked up inside
		// "update_criteria", otherwise at the top level. A row matches when the key is present and
		// givenValue is null or equal to its value. In skip mode each match gets
		// IS_PROCESSED_IN_MAIN = -1; otherwise up to 10 matching change objects are kept as
		// samples. rowsModified counts matches in both modes.
		int rowsModified = 0;
		int sampleRowsLimit = 10;
		JSONArray sampleRows = new JSONArray();
		int startIndex = 1;
		try
		{
			int criteriaMatchedRowCount = getNoOfRowsByCriteria(tableName, criteria);
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
			UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
			// One update query is reused; only its criteria changes per row.
			updateQuery.setUpdateColumn("IS_PROCESSED_IN_MAIN", -1);
			while(criteriaMatchedRowCount > 0)
			{
				SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
				selectQuery.setCriteria(criteria);
				selectQuery.addSelectColumn(new Column(tableName,"*"));
				// In skip mode every page is read from the first row. In count mode, startIndex
				// advances by perBatchLimit each pass.
				if(skipMatchedRows)
				{
					selectQuery.setRange(new Range(1, perBatchLimit));
				}
				else
				{
					selectQuery.setRange(new Range(startIndex, perBatchLimit));
					startIndex = startIndex + perBatchLimit;
				}
				SearchGridUtil.checkAndAppendSortColumn(selectQuery, tableName);
				DataObject dataObject = persistence.get(selectQuery);
				if (!dataObject.isEmpty())
				{
					Iterator iter = dataObject.getRows(tableName);
					while (iter.hasNext())
					{
						Row row = (Row) iter.next();
						// The decompressed CHANGE_DATA_BLOB text is parsed as JSON. A null blob
						// gives "", which fails to parse and aborts the whole scan.
						JSONObject changeObject = new JSONObject(getChangeData(row.get("CHANGE_DATA_BLOB")));
						JSONObject criteriaObject = chunkOpType.equals(String.valueOf(4)) ? (JSONObject) changeObject.get("update_criteria") : changeObject;
						for (String criteriaKey : criteriaObject.keySet())
						{
							if (criteriaKey.equals(givenKey))
							{
								// equals compares the JSON value object with a String, so only
								// string values can match: a stored number 5 does not equal "5".
								if (givenValue == null || criteriaObject.get(criteriaKey).equals(givenValue))
								{
									if(skipMatchedRows)
									{
										Criteria updateCriteria = new Criteria(new Column(tableName, "ID"), row.get("ID"),0);
										updateQuery.setCriteria(updateCriteria);
										persistence.update(updateQuery);
									}
									else if(sampleRowsLimit-- > 0)
									{
										sampleRows.put(changeObject);
									}
									rowsModified++;
								}
							}
						}
					}
				}
				// The loop runs once per page of the original count: 25 matches with a limit of 10
				// give passes at 25, 15 and 5. The delay is applied after each pass, including the
				// last.
				criteriaMatchedRowCount = criteriaMatchedRowCount - perBatchLimit;
				Thread.sleep(Integer.parseInt("" + delay));
			}
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE,"Exception inside skipCriteriaChanges / getCriteriaChangesCount : ",e);
			throw e;
		}
		if(!skipMatchedRows)
		{
			resultObject.put("sampleRows", sampleRows);
		}
		resultObject.put("rowsModified", rowsModified);
	}	
	
	private static String getChangeData(Object changeDataBlobObject) throws Exception 
	{
		// Reads all bytes of a ByteArrayInputStream blob (available() is the full remainder for
		// that class) and decompresses them with CompressorClient.deCompressAuto. Reading consumes
		// the stream, so the same blob object yields nothing on a second read. A null blob returns
		// "", and any other object type fails the cast.
		String changeObjStr = "";
		if (changeDataBlobObject != null)
		{
			java.io.ByteArrayInputStream bis = (java.io.ByteArrayInputStream) changeDataBlobObject;
			byte changeObjectArray[] = new byte[bis.available()];
			bis.read(changeObjectArray);
			CompressorClient compressorClient = ZSComponent.getCompressorClient();
			changeObjStr = compressorClient.deCompressAuto(changeObjectArray);
			LOGGER.log(Level.FINE,">>>>>>>>>>>>>>>>>>>>>>>>>> {0}  ",new Object []{changeObjStr});
		}
		return changeObjStr;
	}
	
	@Override
	public void addRecordInAdminAuditInfo(UserObject userObj, String operationName,HashMap<String,String> auditProp)
	{
		try
		{
			// Writes one AdminAuditInfo row and, for each property with a non-null key and value,
			// an AdminAuditProperties child linked through the parent's AUDIT_ID holder, all in
			// one add. A database failure is only logged and does not stop the push to the audit
			// log below. Neither failure reaches the caller.
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite","searchdb");
			java.util.Date date = new java.util.Date();
			Object dateObj = new Timestamp(date.getTime());
			String userRole = userObj.getUserRole();
			String userZUID = userObj.getUserId();
			String userEmail = userObj.getMailId();
			DataObject dataObject = new WritableDataObject();
			Row row = new Row("AdminAuditInfo");
			row.set("ROLE", userRole);
			row.set("ZUID", userZUID);
			row.set("PRIMARY_EMAIL", userEmail);
			row.set("DATE_TIME", dateObj);
			row.set("OPERATION_NAME", operationName);
			dataObject.addRow(row);
			if (auditProp != null)
			{
				for (Map.Entry<String, String> entry : auditProp.entrySet())
			    {
					if (entry.getKey() != null && entry.getValue() != null) 
					{
						Row rowChild = new Row("AdminAuditProperties");
						rowChild.set("AUDIT_ID", row.get("AUDIT_ID"));
						rowChild.set("PROP_NAME", entry.getKey());
						rowChild.set("PROP_VALUE",entry.getValue());
						dataObject.addRow(rowChild);
					}
				}
			}
			persistence.add(dataObject);
			
		}catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Failure during insert record in admin page audit table",e);
		}
		try{
			// Runs whether or not the database insert succeeded.
			AdminPageUtil.pushRecordToAuditLog(userObj, operationName, auditProp);	
		}catch(Exception e){
			LOGGER.log(Level.WARNING,"Exception while pushing record to audit log",e);
		}
	}
	
	/********* Failed Processed Data Popping Up **********************/	
	
	@Override
	public boolean poppingUpFailedProcessedData(JSONObject changeIdObj, int isProcessedInMain, int dr2State) throws Exception
	{
		// Moves a stuck change out of the queue. It reads the change by CHANGEID from the
		// service's index-operations table, records it in the failed lock details with its column
		// map as CHANGEDATA, deletes the change row, and then clears the store's locks. Recording
		// comes first, so the change data is kept before the row is removed. STORENAME goes
		// through ShardWiseIndexingUtil.getStoreName for the table lookups but is used unchanged
		// for lock removal. Any exception yields false.
		try
		{
			String serviceName  = changeIdObj.getString("SERVICE");
			String indexLockName = changeIdObj.getString("STORENAME");
			HashMap valueMap = SGMgmtBeanImpl.this.getChangeFromIndexOperationTable(serviceName, ShardWiseIndexingUtil.getStoreName(indexLockName), changeIdObj, isProcessedInMain);
			changeIdObj.put("CHANGEDATA",valueMap.toString());
			SGMgmtBeanImpl.this.addToFailedLockDetails(changeIdObj);
		
		    // ID comes from the fetched row. If no row matched, the map is empty and unboxing null
		    // throws here, after the failed lock entry was already added.
		    long Id = (Long) (valueMap.get("ID"));
		    String idxOprsTblName = SearchGridUtil.getIdxOprsTblName(serviceName);
		    SGMgmtBeanImpl.this.removeChangeFromIndexOprTable(serviceName, ShardWiseIndexingUtil.getStoreName(indexLockName), idxOprsTblName, Id, isProcessedInMain);
			SGMgmtBeanImpl.this.removeFromLockTableAndLockDetailsTable(serviceName, indexLockName, isProcessedInMain, dr2State);
			return true;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE,"Exception occured while popping changes from poppingUpFailedProcessedData method ",e);
			return false;
		}	
	}	
	
	private HashMap getChangeFromIndexOperationTable(String serviceName, String storeName, JSONObject changeIdObj,int isProcessedInMain) throws Exception
	{
		
		// Looks up the row by ID in the index-operations table of the scope's data source, as
		// chosen by ServiceQueueUtil.getScope. Returns an empty map when nothing matches.
		HashMap valueMap = new HashMap();
		String changeIdStr = changeIdObj.get("CHANGEID").toString(); 
		long id = Long.parseLong(changeIdStr);
		String idxOprsTblName = SearchGridUtil.getIdxOprsTblName(serviceName);
		Persistence persistence = (Persistence)BeanUtil.lookup("Persistence",ServiceQueueUtil.getScope(serviceName, storeName));
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(idxOprsTblName));
		selectQuery.addSelectColumn(new Column(idxOprsTblName, "*"));
		Criteria criteria = new Criteria(new Column(idxOprsTblName,"ID"), id, 0,false);      
        criteria.and(new Criteria(new Column(idxOprsTblName,"IS_PROCESSED_IN_MAIN"), isProcessedInMain, 0));
	    selectQuery.setCriteria(criteria);
	    DataObject dataObject = persistence.get(selectQuery);
	    Iterator iter = dataObject.getRows(idxOprsTblName);
		if (iter.hasNext())
		{
			Row tableRow = (Row)iter.next();
			valueMap = getValueMap(tableRow);
		}
		return valueMap;
	}
	
	private HashMap getValueMap(Row row) throws Exception
	{
		// Copies every column of the row into a map. CHANGE_DATA_BLOB is decompressed to text, and
		// a null blob leaves that key out.
		HashMap valueMap = new HashMap();
		List list = row.getColumns();
		for(int i=0;i<list.size();i++)
		{
			String colName = (String) list.get(i);
			if(colName.equals("CHANGE_DATA_BLOB"))
			{
				Object changeDataBlobObject = row.get("CHANGE_DATA_BLOB");
				if(changeDataBlobObject != null)
				{
					java.io.ByteArrayInputStream bis = (java.io.ByteArrayInputStream) changeDataBlobObject;
					byte changeObjectArray[] = new byte[bis.available()];
					bis.read(changeObjectArray);
					CompressorClient compressorClient = ZSComponent.getCompressorClient();
					valueMap.put(colName, compressorClient.deCompressAuto(changeObjectArray));
				}
			}
			else
			{
				valueMap.put(colName, row.get(colName));
			}	
		}
		return valueMap;
	}
	
	
	private void addToFailedLockDetails(JSONObject lockObj) throws Exception
	{
		// Delegates to FailedLockDetailsMgmtBean, which receives the whole lock object, including
		// CHANGEDATA.
		FailedLockDetailsMgmtBean failedLockDetailsMgmtBean = (FailedLockDetailsMgmtBean)BeanUtil.lookup("FailedLockDetailsMgmtBean","searchdb");
 	    failedLockDetailsMgmtBean.addToFailedLockDetails(lockObj);	
	}
	
	private void removeChangeFromIndexOprTable(String serviceName, String storeName,String tableName,long id,int isProcessedInMain) throws Exception
	{
			// Deletes the change row by ID in the scope's own data source.
			LOGGER.log(Level.FINER,"removing from index operation collector table");	
			String idxOprsTblName = tableName;
			Persistence persistence = (Persistence)BeanUtil.lookup("Persistence",ServiceQueueUtil.getScope(serviceName, storeName));
			Criteria criteriaIdxOprs = new Criteria(new Column(idxOprsTblName,"ID"), id, 0);
	  		criteriaIdxOprs.and(new Criteria(new Column(idxOprsTblName,"IS_PROCESSED_IN_MAIN"), isProcessedInMain, 0));
	  		persistence.delete(criteriaIdxOprs);
	}	
	
	private void removeFromLockTableAndLockDetailsTable(String serviceName, String storeName, int isProcessedInMain, int dr2State) throws Exception
	{
		// Chooses which locks to clear. When isProcessedInMain is 1, it clears the DR index lock
		// and its DRRetryIndexLockDetails row. Otherwise, when dr2State is 1, it clears the DR2
		// lock and DR2 retry row. Otherwise it clears the main index-operation lock, the
		// RetryIndexLockDetails row and the LockDetailsTable entry at stage 2. isProcessedInMain
		// takes precedence over dr2State.
		LOGGER.log(Level.FINER,"removing from  lock table and lock details table : {0}", storeName);	
		if(isProcessedInMain == 1)
		{
	        IndexBean drIndexBeanForGetScope = (IndexBean)BeanUtil.lookup("DRIndexBean", "searchdb");
	        String scopeName = drIndexBeanForGetScope.getScopeForLock(serviceName, storeName);
        	String drIndexLockTableName = SearchGridUtil.getDRIndexLockTableName(serviceName);
	        String drIndexLockRedisTableName = SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName);
	        IndexOperationLock.removeLock(serviceName, drIndexLockTableName, drIndexLockRedisTableName, storeName);
	        Lock.removeLockTable("DRRetryIndexLockDetails", storeName);
	    }
        else if(dr2State == 1)
        {
            Lock.removeLock("DR2IndexLockTable", "dr2_indexoperation_lock_table", storeName);
            Lock.removeLockTable("DR2RetryIndexLockDetails", storeName);
        }
        else 
        {
        	IndexBean indexBeanForGetLock = (IndexBean)BeanUtil.lookup("IndexBean", "searchdb");
	        String scopeName = indexBeanForGetLock.getScopeForLock(serviceName, storeName);
	        String indexOpLockTableName = SearchGridUtil.getIndexOperationsLockTableName(serviceName);
	        String indexOpLockRedisTableName = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
	        IndexOperationLock.removeLock(serviceName, indexOpLockTableName, indexOpLockRedisTableName, storeName);
	        Lock.removeLockTable("RetryIndexLockDetails", storeName);
	        Lock.removeFromLockDetailsTable("LockDetailsTable", storeName, (byte) 2);
		}
	}
	
	@Override
	public HashMap offlineReindexLatestZOIDView(String serviceName, String state,  boolean isFailed){
		// Lists up to ten OfflineProcessingState rows for a service, keyed by row ID text with
		// STORE_NAME, MODULE_ID and FAILED_STATE as strings. Without isFailed the rows are
		// filtered by processing state. With isFailed, FAILED_STATE is checked against 0, the
		// value retryOfflineFailedAccount writes. Rows are read sorted by ID, but the result is a
		// HashMap, so that order is lost. Any error, including a non-numeric state, is logged and
		// an empty or partial map is returned.
		HashMap<String,HashMap> accountVsModuleMap=new HashMap<String,HashMap>();
		try
		{
			Persistence  persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb") ;
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
			selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState","*"));
			Criteria criteria =  new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0);
			if(!isFailed)
			{
				// The parsing-start state also pulls in rows whose parsing is not involved, so
				// both appear under that one view.
				if(Integer.parseInt(state) == SearchGridConstants.PARSING_STAGE_START)
				{
					Criteria stateCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), SearchGridConstants.PARSING_STAGE_START, 0);
					stateCriteria = stateCriteria.or(new Criteria(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), SearchGridConstants.PARSING_NOT_INVOLVED, 0));
					criteria = criteria.and(stateCriteria);
				}
				else
				{
					criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), state, 0));
				}
			}
			else
			{
				criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "FAILED_STATE"), 0, 1));
			}
		    selectQuery.setCriteria(criteria);
			SortColumn sortColumn = new SortColumn("OfflineProcessingState", "ID", false);
			// Range(0, 10) limits the view to ten rows.
			Range range =  new Range(0, 10);
			selectQuery.setRange(range);
			selectQuery.addSortColumn(sortColumn);

			DataObject dataObject = persistence.get(selectQuery);
			if(!dataObject.isEmpty())
			{
				Iterator rows = dataObject.getRows("OfflineProcessingState");
				while(rows.hasNext())
				{
					Row row=(Row)rows.next();
					String recId=""+row.get("ID");
					String storeName=""+row.get("STORE_NAME");
					String moduleId=""+row.get("MODULE_ID");
					String errorCode=""+row.get("FAILED_STATE");		
						
					HashMap recordDetails=new HashMap();
				    recordDetails.put("STORE_NAME", storeName);
				    recordDetails.put("MODULE_ID", moduleId);
						
					recordDetails.put("FAILED_STATE",errorCode);
					accountVsModuleMap.put(recId, recordDetails);
				}
			}
			return accountVsModuleMap;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE,"Exception while executing the select query in offlineReindexLatestZOIDView method ",e);
		}
		return accountVsModuleMap;
	}

    /**
     * Reads dataObj from xml file and dump data to search db.
     * @param filePath - absolute file path
     * @return - result is returned in string.
     * success - if everything works fine
     * error message - if any exception occurs
     * invalid - if file not found in that path
     */
    @Override
    public String loadDataFromXMLToDB(String filePath) 
    {
        // Only an existing regular file is read. Any failure in conversion or insert returns the
        // full stack trace as text instead of throwing.
        StringBuilder statusMsg = new StringBuilder("");
        File file = new File(filePath);
        if(file.exists() && file.isFile()) 
        {
            try { 
                Persistence persistence = (Persistence)BeanUtil.lookup("Persistence", "searchdb");
                DataObject dataObj = Xml2DoConverter.transform(filePath);
                persistence.add(dataObj);
                statusMsg.append("success");
            }catch(Exception e) {
                StringWriter stringWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(stringWriter));
                statusMsg.append(stringWriter);
                LOGGER.log(Level.SEVERE, "exception while loadDataFromXMLToDB  ", e);
            }
        }
        else {
            statusMsg.append("invalid");
            LOGGER.log(Level.SEVERE, "Invalid File Path {0}", filePath);
        }
        return statusMsg.toString();
    }
    
    @Override
    public boolean retryOfflineFailedAccount(String recId){
        try
        {
            // Returns false only on an exception. An ID with no row still returns true after an
            // update that touches nothing. The ID is compared as text.
            Persistence pp = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("OfflineProcessingState");
            
            Criteria cri = new Criteria(new Column("OfflineProcessingState", "ID"), recId, 0, false);
            updateQuery.setCriteria(cri);
            // reset the failed state so the row is picked up again
            updateQuery.setUpdateColumn("FAILED_STATE", 0);
            pp.update(updateQuery);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while updating state for offline retry", e);
            return false;
        }
        return true;
    }
    
    @Override
    public boolean removeOfflineAccount(String recId) 
            {
        
        // Removes one offline processing entry and everything tied to it. Change type 31 is
        // refused by throwing, which the catch turns into false. Otherwise the steps are: remove
        // the offline stats, release offline-id locks through OfflineChangeBean, delete the queued
        // reindex change, remove the store lock if the bean did not, delete the state row, and for
        // type 7 update the reindex-started state with false. A missing row returns true without
        // doing anything.
        try {
            Persistence pp = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            SelectQueryImpl sQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
            sQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", ("*")));
            Criteria cri = new Criteria(Column.getColumn("OfflineProcessingState", "ID"), recId, 0);
            sQuery.setCriteria(cri);
            DataObject dObj = pp.get(sQuery);
            if (!dObj.isEmpty()) {
                Row row = dObj.getFirstRow("OfflineProcessingState");
                String serviceName = ("" + row.get("SERVICE_NAME"));
                String storeName = "" + row.get("STORE_NAME");
                String moduleId = "" + row.get("MODULE_ID");
                // CHANGE_TYPE is parsed from its text, so a null value fails the parse and the
                // call returns false.
                int changeType = Integer.parseInt("" + row.get("CHANGE_TYPE"));
                String changeID = "" + row.get("CHANGE_ID");
                String fileID = "" + row.get("FILE_ID");
                long offlineRowId = ((Long) row.get("ID")).longValue();
                int processingState = row.getInt("PROCESSING_STATE");
                if (changeType == 31) {
                    LOGGER.log(Level.WARNING, "Delete Operation is not allowed for storeName {0} serviceName {1} changeType {2}", new Object[] { storeName, serviceName, changeType });
                    throw new Exception("Delete Operation not allowed for storeName " + storeName + " serviceName " + serviceName + " changeType " + changeType);
                }
                OfflineDebugUtil.removeFromOfflineStatsInfo(serviceName, storeName, moduleId, changeType, null);
                IndexBean indexBean = (IndexBean) BeanUtil.lookup("IndexBean", ServiceQueueUtil.getScope(serviceName, storeName));
                // rows in a DR stage hold their locks in the DR lock tables
                boolean isDrLock = (processingState == SearchGridConstants.OFFLINE_INDEX_DR_STAGE) || (processingState == SearchGridConstants.OFFLINE_INDEX_DR_RENAME_STAGE);
                // The redis table name below follows the same DR-or-normal choice, so both halves
                // of the lock are looked up in the same family.
                String lockTableName = isDrLock ? SearchGridUtil.getDRIndexLockTableName(serviceName) : SearchGridUtil.getIndexOperationsLockTableName(serviceName);
                OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
                boolean isOfflineIdLockRemoved = offlineChangeBean.removeOfflineIdLockChangesAndLocks(serviceName, offlineRowId, lockTableName, isDrLock);
                // Types 41 and 45 are tied to a file. Their change is deleted with file and change
                // id, and their reindex token is removed as well.
                if((changeType == 41) || (changeType == 45)){
                    indexBean.deleteReindexChange(serviceName, storeName, moduleId, changeType, fileID, changeID);
                    OfflineIndexTokenMgmtBean offlineIndexTokenMgmtBean = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean", "searchdb");
                    offlineIndexTokenMgmtBean.deleteReIndexToken(storeName, serviceName, fileID, pp);
                }
                else {
                    indexBean.deleteReindexChange(serviceName, storeName, moduleId, changeType);
                }
                IndexBean indexBeanForGetLock = (IndexBean) BeanUtil.lookup("IndexBean", "searchdb");
                String scopeName = indexBeanForGetLock.getScopeForLock(serviceName, storeName);
                String redisLockTableName = isDrLock ? SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName) : SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
                // The store lock is removed here only when OfflineChangeBean reported that it had
                // not already removed it.
                if (!isOfflineIdLockRemoved) {
                    IndexOperationLock.removeLock(serviceName, lockTableName, redisLockTableName, storeName);
                }
                // The state row is deleted last, after its locks and changes, using the same ID
                // criteria that read it.
                pp.delete(cri);
                if (changeType == 7) {
                    LuceneMigrationUtil.checkAndUpdateReindexStartedState(serviceName, storeName, false);
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while removing offline account", e);
            return false;
        }
        return true;
    }
    
    @Override
    public boolean removeOfflineAccount(String recId, String fileId) throws Exception {
        // Variant driven by a caller-supplied fileId instead of the row's FILE_ID. Unlike the
        // one-argument form, it does not refuse change type 31, does not touch the offline stats,
        // and rethrows failures instead of returning false. The remaining steps and their order
        // are the same.
        try {
            Persistence pp = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            SelectQueryImpl sQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
            sQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", ("*")));
            Criteria cri = new Criteria(Column.getColumn("OfflineProcessingState", "ID"), recId, 0);
            sQuery.setCriteria(cri);
            DataObject dObj = pp.get(sQuery);
            if (!dObj.isEmpty()) {
                Row row = dObj.getFirstRow("OfflineProcessingState");
                String serviceName = ("" + row.get("SERVICE_NAME"));
                String storeName = "" + row.get("STORE_NAME");
                String moduleId = "" + row.get("MODULE_ID");
                int changeType = Integer.parseInt("" + row.get("CHANGE_TYPE"));
                String changeID = "" + row.get("CHANGE_ID");
                long offlineRowId = ((Long) row.get("ID")).longValue();
                int processingState = row.getInt("PROCESSING_STATE");
                IndexBean indexBean = (IndexBean) BeanUtil.lookup("IndexBean", ServiceQueueUtil.getScope(serviceName, storeName));
                // rows in a DR stage hold their locks in the DR lock tables
                boolean isDrLock = (processingState == SearchGridConstants.OFFLINE_INDEX_DR_STAGE) || (processingState == SearchGridConstants.OFFLINE_INDEX_DR_RENAME_STAGE);
                String lockTableName = isDrLock ? SearchGridUtil.getDRIndexLockTableName(serviceName) : SearchGridUtil.getIndexOperationsLockTableName(serviceName);
                OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
                boolean isOfflineIdLockRemoved = offlineChangeBean.removeOfflineIdLockChangesAndLocks(serviceName, offlineRowId, lockTableName, isDrLock);
                if((changeType == 41) || (changeType == 45)){
                    indexBean.deleteReindexChange(serviceName, storeName, moduleId, changeType, fileId, changeID);
                    OfflineIndexTokenMgmtBean offlineIndexTokenMgmtBean = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean", "searchdb");
                    offlineIndexTokenMgmtBean.deleteReIndexToken(storeName, serviceName, fileId, pp);
                }
                else {
                    indexBean.deleteReindexChange(serviceName, storeName, moduleId, changeType);
                }
                IndexBean indexBeanForGetLock = (IndexBean) BeanUtil.lookup("IndexBean", "searchdb");
                String scopeName = indexBeanForGetLock.getScopeForLock(serviceName, storeName);
                String redisLockTableName = isDrLock ? SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName): SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
                if (!isOfflineIdLockRemoved) {
                    IndexOperationLock.removeLock(serviceName, lockTableName, redisLockTableName, storeName);
                }
                pp.delete(cri);
                if (changeType == 7) {
                    LuceneMigrationUtil.checkAndUpdateReindexStartedState(serviceName, storeName, false);
                }
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while removing offline account for offline fileId : {0} :: {1}", new Object[] { fileId, e });
            throw e;
        }
        return true;
    }

    private String getModuleId(JSONObject pkColJSONObj){
        // Returns MODULE_ID as text, or null when the key is absent; a number such as 12 becomes
        // "12".
        String moduledId = null;
        if(pkColJSONObj.has("MODULE_ID")){
            moduledId = ""+ pkColJSONObj.get("MODULE_ID");
        }
        return moduledId;
    } 

    @Override
    public void getLatencyInfo(String serviceName, Map<String, Object> resultsMap) throws Exception {
	    // Fills resultsMap with latency data for one service across the crawl stage, the main
	    // index stage and, when DR is enabled, the DR index stage. A conf flag chooses the master
	    // connection over the slave, and ExecutionSource records which was used. Crawl and main
	    // thresholds default to 5 minutes, DR to 30. One connection serves every stage and is
	    // closed in finally. Per-stage query failures are recorded in resultsMap rather than
	    // thrown.
	    RelationalAPI relApi = null;
	    Connection connection = null;
	    try {
		    relApi = RelationalAPI.getInstance();
		    boolean callMasterForLatencyEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.callMasterForLatencyEnabled,"false").trim());
		    if(callMasterForLatencyEnabled){
			    connection = RelationalAPI.getInstance().getConnection();
			    resultsMap.put("ExecutionSource", "Queried from Master DB");
		    } else {
			    connection = ((SlaveDataSource)BeanUtil.lookup("SlaveDataSource")).getConnection();
			    resultsMap.put("ExecutionSource", "Queried from Slave DB");
		    }
		    
		    // non-positive thresholds fall back to the default
		    int latencyThreshold = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.crawlLatencyThresholdTime, "5"));
		    latencyThreshold = latencyThreshold <= 0?5:latencyThreshold;
		    fetchStageWiseLatency(serviceName, SearchGridConstants.QUEUETYPE.CRAWLINGQUEUE.name(), resultsMap, latencyThreshold, relApi, connection);
		    latencyThreshold = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.mainIndexLatencyThresholdTime, "5"));
		    latencyThreshold = latencyThreshold <= 0?5:latencyThreshold;
		    fetchStageWiseLatency(serviceName, SearchGridConstants.QUEUETYPE.MAIN_INDEXING_QUEUE.name(), resultsMap, latencyThreshold, relApi, connection);
		    if(SearchGridUtil.isDREnabled){
			    latencyThreshold = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.drIndexLatencyThresholdTime, "30"));
			    latencyThreshold = latencyThreshold <= 0?30:latencyThreshold;
			    fetchStageWiseLatency(serviceName, SearchGridConstants.QUEUETYPE.DR_INDEXING_QUEUE.name(), resultsMap, latencyThreshold, relApi, connection);
		    }
	    } catch (Exception e) {
		    LOGGER.log(Level.SEVERE,"Exception occurred while getting latency info for service : {0} , {1} ",new Object[]{serviceName,e});
		    throw e;
	    }
	    finally{
		    try {
			    if(connection!=null){connection.close();}
		    }
		    catch(Exception e) {
                LOGGER.log(Level.SEVERE,"Exception while closing connection [in latency report generation] ",e);
            }
	    }
    }

    private void fetchStageWiseLatency(String serviceName, String stage, Map<String, Object> resultsMap, int latencyThresholdInMin, RelationalAPI relApi, Connection connection) throws Exception {
	    // For one stage, finds stores whose oldest pending change is older than the threshold,
	    // oldest first, limited to rowsToFetchPerStageForLatency (default 10). A threshold of 5
	    // minutes gives a cutoff of now minus 300000 ms. Results go under "store//service": the
	    // stage name maps to the oldest change time, and stage + "_count" maps to the pending
	    // count. An unknown stage leaves dataSet null; like any query error, that is logged and
	    // recorded as service_stage in the "exception" set.
	    int limitRows;
	    DataSet dataSet = null;
	    try {
		    String tableName;
		    String storeNameKey = "";
		    limitRows = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.rowsToFetchPerStageForLatency, "10"));
		    long latencyThresholdInMs =  System.currentTimeMillis() - latencyThresholdInMin * 60 * 1000;
		    if (stage.equals(SearchGridConstants.QUEUETYPE.CRAWLINGQUEUE.name())) {
			    tableName = SearchGridUtil.getChgCollTblName(serviceName);
			    // The crawl table names its store column per service, taken from the index helper
			    // config, so the grouping column differs between services.
			    storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.storeNameKey);
			    dataSet = relApi.executeQuery("SELECT "+storeNameKey+",min(RECEIVED_TIME) as RECEIVED_TIME,count(*) as count FROM " + tableName + " WHERE RECEIVED_TIME<"+latencyThresholdInMs+" GROUP BY "+storeNameKey+" order by RECEIVED_TIME LIMIT " + limitRows, connection);
		    } else if(stage.equals(SearchGridConstants.QUEUETYPE.MAIN_INDEXING_QUEUE.name())){
			    tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
			    storeNameKey = "STORE_NAME";
			    // The main and DR stages share the index-operations table and are split by
			    // IS_PROCESSED_IN_MAIN: 0 for main, 1 for DR.
			    dataSet = relApi.executeQuery("SELECT "+storeNameKey+",IS_PROCESSED_IN_MAIN,min(RECEIVED_TIME) as RECEIVED_TIME,count(*) as count FROM " + tableName + " WHERE RECEIVED_TIME<"+latencyThresholdInMs+" AND IS_PROCESSED_IN_MAIN=0 GROUP BY "+storeNameKey+" ORDER BY RECEIVED_TIME LIMIT " + limitRows, connection);
		    } else if(stage.equals(SearchGridConstants.QUEUETYPE.DR_INDEXING_QUEUE.name())) {
			    tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
			    storeNameKey = "STORE_NAME";
			    dataSet = relApi.executeQuery("SELECT "+storeNameKey+",IS_PROCESSED_IN_MAIN,min(RECEIVED_TIME) as RECEIVED_TIME,count(*) as count FROM " + tableName + " WHERE RECEIVED_TIME<"+latencyThresholdInMs+" AND IS_PROCESSED_IN_MAIN=1 GROUP BY "+storeNameKey+" ORDER BY RECEIVED_TIME LIMIT " + limitRows, connection);
		    }
		    while(dataSet.next()){
			    String storeName = dataSet.getString(storeNameKey);
			    long queueCount = dataSet.getLong("count");
			    long changeTime = dataSet.getLong("RECEIVED_TIME");
			    @SuppressWarnings("unchecked")
				    ConcurrentHashMap<String, Object> storeNameMap = (ConcurrentHashMap<String, Object>)resultsMap.computeIfAbsent(storeName+"//"+serviceName, k->new ConcurrentHashMap<String, Object>());
			    @SuppressWarnings("unchecked")
				    ConcurrentHashMap<String, Long> overallLatencyMap = (ConcurrentHashMap<String, Long>)resultsMap.computeIfAbsent("overallLatencyMap",k->new ConcurrentHashMap<String, Long>());
			    // keep the oldest pending change time per store across all stages
			    long prevChangeTime = overallLatencyMap.getOrDefault(storeName+"//"+serviceName, 0L);
			    if(prevChangeTime == 0l || prevChangeTime>changeTime){
				    overallLatencyMap.put(storeName+"//"+serviceName, changeTime);
			    }
			    if(changeTime<=latencyThresholdInMs){
				    storeNameMap.put(stage, changeTime);
				    storeNameMap.put(stage + "_count",queueCount);
			    }
		    }
	    } catch (Exception e) {
		    LOGGER.log(Level.WARNING,"Exception occurred while calculating latency ",e);
		    @SuppressWarnings("unchecked")
			    Set<String> exception = (Set<String>)resultsMap.computeIfAbsent("exception",k->ConcurrentHashMap.newKeySet());
		    exception.add(serviceName+"_"+stage);
		    return;
	    } finally {
		    if(dataSet != null) {
			    dataSet.close();
		    }
	    }
    }

    private String getValue(JSONObject pkColJSONObj, String key) {
        // Reads key as a string with getString, or returns null when the key is absent.
        String value = null;
        if(pkColJSONObj.has(key)){
            value = pkColJSONObj.getString(key);
        }
        return value;
    }

    @Override
    public JSONObject getDebugObj(String serviceName, JSONObject pkColJSONObj) throws Exception{
        // Pulls MODULE_ID, STORE_NAME, DOCUMENT_ID and INDEX_TYPE from the primary-key JSON;
        // absent keys pass null to DiagnosticsUtil.
        DiagnosticsUtil diagnosticsUtil = new DiagnosticsUtil();
        String moduleId = getModuleId(pkColJSONObj);
        String storeName = getValue(pkColJSONObj,  "STORE_NAME");
        String documentId = getValue(pkColJSONObj, "DOCUMENT_ID");
        String indexKeyVal = getValue(pkColJSONObj,"INDEX_TYPE"); 
        return diagnosticsUtil.getDebugObj(serviceName, storeName, documentId, moduleId, indexKeyVal);
    }

    @Override
    public boolean sendDebugInfoViaMail(String serviceName, JSONObject pkColJSONObj, String debugParam, UserObject userObj){
        // Same key extraction as getDebugObj, without INDEX_TYPE. The mail result from
        // DiagnosticsUtil is returned as is.
        DiagnosticsUtil diagnosticsUtil = new DiagnosticsUtil();
        String  moduleId = getModuleId(pkColJSONObj);
        String storeName = getValue(pkColJSONObj, "STORE_NAME");
        String documentId = getValue(pkColJSONObj, "DOCUMENT_ID");
        return diagnosticsUtil.sendMail(serviceName,storeName, documentId, moduleId, debugParam, userObj);
    }

    @Override
    public boolean resendValidationCall(String serviceName, JSONObject pkColJSONObj, JSONObject retryObj) throws Exception {
        // Retries validation from the latest recorded validation failure for the store and
        // document. With no stored SEARCH_RESULT nothing is retried and true is returned. ZUID is
        // read from retryObj as text, and a missing ZUID throws JSONException to the caller.
        DiagnosticsUtil diagnosticsUtil = new DiagnosticsUtil();
        String storeName = getValue(pkColJSONObj, "STORE_NAME");
        String docId = getValue(pkColJSONObj, "DOCUMENT_ID");
        JSONObject validationObj =  getResultObjectFromSearchValidationTable(serviceName, storeName, docId);
        String valResult = null;
        if(validationObj.has("SEARCH_RESULT")){
            valResult = ""+validationObj.get("SEARCH_RESULT");
        }
        String ZUID =""+retryObj.get("ZUID");
        boolean response = true;
        if(valResult!=null){
            response = diagnosticsUtil.retryValidation(serviceName, storeName, valResult, ZUID);
        }
        return response;
    }



    @Override
    public JSONObject getResultObjectFromSearchValidationTable(String serviceName, String storeName, String docId) {
        Connection con = null;
        DataSet dataSet = null;
        // Reads SEARCH_RESULT and INVALIDATION_RESULT of the single latest failure (sorted on
        // ERROR_TIME, Range(0, 1)) for this service and store. A non-blank docId narrows it with a
        // "*docId*" pattern on INVALIDATION_RESULT. Errors are logged and an empty object is
        // returned. A null column value leaves its key out.
        JSONObject resObject = new JSONObject();
        try {
            RelationalAPI api = RelationalAPI.getInstance();
            con = ((SlaveDataSource) BeanUtil.lookup("SlaveDataSource", "searchdb")).getConnection();
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchValidationFailedDetails"));
            selectQuery.addSelectColumn(new Column("SearchValidationFailedDetails", "SEARCH_RESULT"));
            selectQuery.addSelectColumn(new Column("SearchValidationFailedDetails", "INVALIDATION_RESULT"));
            Criteria criteria = null;
            Criteria serviceCriteria = new Criteria(new Column("SearchValidationFailedDetails", "SERVICE_NAME"), serviceName, 0, false);
            Criteria storeNameCriteria = new Criteria(new Column("SearchValidationFailedDetails", "STORE_NAME"), storeName, 0, false);
            criteria = serviceCriteria.and(storeNameCriteria);
            if (docId != null && !docId.trim().equals("")) {
                Criteria docValueCriteria = new Criteria(new Column("SearchValidationFailedDetails", "INVALIDATION_RESULT"), "*" + docId + "*", 2, false);
                criteria = criteria.and(docValueCriteria);
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("SearchValidationFailedDetails", "ERROR_TIME"), false));
            Range range = new Range(0, 1);
            selectQuery.setRange(range);
            dataSet = api.executeQuery(selectQuery, con);
            int size = dataSet.getColumnCount();
            while (dataSet.next()) {
                for (int i = 1; i <= size; i++) {
                    String key = dataSet.getColumnName(i);
                    resObject.put(key, dataSet.getString(key));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting vaidation object", e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING,"exception while closing connection in 'getResultObject' method ", e);
                }
            }
        }
        return resObject;
    }

    @Override
    public String getThreadPoolName(String repetionName) throws Exception {
        // Returns the thread pool of the first SearchGridJobs row with this repetition name, or
        // null when there is none. A row with a null pool also returns null; only
        // getSearchGridJobsList substitutes a default.
        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchGridJobs"));
        selectQuery.addSelectColumn(new Column("SearchGridJobs", "*"));
        Criteria criteria = new Criteria(new Column("SearchGridJobs", "REPETITION_NAME"), repetionName, 0);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getRow("SearchGridJobs");
            return (String) row.get("THREAD_POOLNAME");
        }
        return null;
    }

    @Override
    public String getThreadPoolName(long jobId) throws Exception {
        // Same lookup by JOB_ID, for callers that hold only the task-engine job id.
        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchGridJobs"));
        selectQuery.addSelectColumn(new Column("SearchGridJobs", "*"));
        Criteria criteria = new Criteria(new Column("SearchGridJobs", "JOB_ID"), jobId, 0);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getRow("SearchGridJobs");
            return (String) row.get("THREAD_POOLNAME");
        }
        return null;
    }


    @Override
    public void cleanupStaleDataInConfiguredTables() throws Exception {
        // Deletes old rows from each table named in "stale-cleanup-tables-list", one table at a
        // time. Names are split on commas without trimming, so " FailedRows" with a leading space
        // is not recognised, and only that entry's failure is logged. Each table's retention in
        // months comes from "<table in lower case>-old-data-validity-in-months". A failure for one
        // table does not stop the rest.
        String tablesListPropVal = SearchGridUtil.getConfValue("stale-cleanup-tables-list", "");
        if (tablesListPropVal == null || tablesListPropVal.equals("")) {
            return;
        }
        String[] tablesList = tablesListPropVal.split(",");
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        for (String table : tablesList) {
            try {
                int validityInMonths = Integer.parseInt(SearchGridUtil.getConfValue(table.toLowerCase()
                                + "-old-data-validity-in-months",
                        "" + SearchGridConstants.oldDataValidityInMonths));
                Calendar validFrom = Calendar.getInstance();
                // The cutoff steps back whole calendar months from now in the default time zone; a
                // validity of 3 gives a cutoff three calendar months before this moment.
                validFrom.add(Calendar.MONTH, -validityInMonths);
                LOGGER.log(Level.INFO, "Going to cleanup {0} months old data in table : {1}", new Object[]{validityInMonths, table});
                String timeField = getLastModifiedTimeField(table);
                // FailedRows is a logical name. The real tables are per service category and are
                // cleaned only for services with failed-row processing on in both the index config
                // and the per-service conf flag (default "true"). All of them use the FAILED_TIME
                // column.
                if (table.equals("FailedRows")) { // No I18N
                    List serviceList = SearchGridUtil.getIndexingEnabledServices();
                    for (int i = 0; i < serviceList.size(); i++) {
                        String failedRowsTblName = null;
                        String service = (String) serviceList.get(i);
                        try {
                            boolean failedRowsProcessingEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(service + SearchGridUtil.failedRowsProcessingEnabled, "true")); // No I18N
                            if (IndexConfigManager.processFailedRowsEnabled(service) && failedRowsProcessingEnabled) {
                                failedRowsTblName = SearchGridUtil.getFailedTblName(SearchGridUtil.getServiceCategoryName(service));
                                batchDeleteOldData(persistence, failedRowsTblName, timeField, validFrom.getTimeInMillis());
                            }
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, "Exception during old data cleanup in FailedRows table: " + failedRowsTblName + " for service : " + service, e);
                        }
                    }
                } else {
                    batchDeleteOldData(persistence, table, timeField, validFrom.getTimeInMillis());
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception during old data cleanup in table:" + table, e);
            }
        }
    }

    private void batchDeleteOldData(Persistence persistence, String table, String timeField, long validFrom) throws Exception {
        // Deletes rows selected by the time-field condition against validFrom, at most
        // oldDataDeleteBatchSize per statement, with a sort column added where SearchGridUtil
        // applies one. With a batch size of 1000 and 2500 such rows, the deletes return 1000, 1000
        // and 500, then stop. An exact multiple ends with one delete that returns 0. The sleep
        // between batches is reread from conf each time, so a change takes effect mid-run.
        Criteria criteria = new Criteria(new Column(table, timeField), validFrom, 7, false);
        DeleteQuery deleteQuery = new DeleteQueryImpl(table);
        deleteQuery.setCriteria(criteria);
        deleteQuery.setLimit(SearchGridConstants.oldDataDeleteBatchSize);
        SearchGridUtil.checkAndAppendSortColumn(deleteQuery, table);

        // Delete in batches until a batch comes back smaller than the limit
        while (true) {
            int noOfRowsDeleted = persistence.delete(deleteQuery);
            LOGGER.log(Level.INFO, "Stale data deleted in table: {0}, No. of rows:{1}", new Object[]{table, noOfRowsDeleted});
            if (noOfRowsDeleted < SearchGridConstants.oldDataDeleteBatchSize) {
                break;
            }
            int oldDataDeleteBatchSleepTime = Integer.parseInt(SearchGridUtil.getConfValue("search-stale-data-delete-sleep-time",
                    String.valueOf(SearchGridConstants.oldDataDeleteBatchSleepTime)));
            Thread.sleep(oldDataDeleteBatchSleepTime);
        }
    }

    private String getLastModifiedTimeField(String tableName) throws Exception {
        // Maps each supported table to its age column. Any other name throws, which the caller
        // logs for that table alone.
        if (tableName.equals("DFSBlockIDStore")) {
            return "CREATED_TIME"; // No I18N
        } else if (tableName.equals("DFSCachedFileBlockIDStore")) {
            return "CREATED_TIME"; // No I18N
        }else if (tableName.equals("SearchValidationFailedDetails")) {
            return "ERROR_TIME"; // No I18N
        } else if (tableName.equals("UnknownErrorDetails")) {
            return "ERROR_TIME"; // No I18N
        } else if (tableName.equals("DRUnknownErrorDetails")) {
            return "ERROR_TIME"; // No I18N
        } else if (tableName.equals("FailedRows")) {
            return "FAILED_TIME"; // No I18N
        } else {
            throw new Exception("Time field not configured for table: " + tableName); // No I18N
        }
    }

    @Override
    public void upsertStoreNameModifiedInfo(List<GeneratedMessageV3> lmTimeInfos) throws Exception
    {
        // Upserts modified-time rows into DFSIndexModifiedTimeDetails in one statement. It adds
        // one (service, store, module, time) tuple per module id of each message whose store name
        // passes the storename-modifiedinfo-collection-modvalue check. Every value is bound as a
        // string. A message with modules [1, 2] adds "(?,?,?,?),(?,?,?,?)" and eight parameters.
        // Nothing is executed when no message passes. Errors propagate after the statement and
        // connection are closed.
        Connection connection   = null;
        PreparedStatement preparedStatement = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            StringBuilder stringBuilder = new StringBuilder();
            List<String> params = new ArrayList<>();
            int numberOfRowsUpdated = 0;

            for(int i = 0 ; i < lmTimeInfos.size() ; i++)
            {
                // Each message must be an IndexLMTimeInfo; any other type fails the cast.
                StoreNameModifiedInfo.IndexLMTimeInfo indexLMTimeInfo = (StoreNameModifiedInfo.IndexLMTimeInfo) lmTimeInfos.get(i);
                boolean isUpsertEnabledForStoreName = SearchGridUtil.checkStoreNameEnabled(indexLMTimeInfo.getStoreName(), "storename-modifiedinfo-collection-modvalue");   //No i18n
                if(isUpsertEnabledForStoreName) {
                    List<Long> moduleIdsList = indexLMTimeInfo.getModuleIdsList();

                    for (int j = 0; j < moduleIdsList.size(); j++) {
                        stringBuilder.append("(");
                        stringBuilder.append("?");
                        params.add(String.valueOf(indexLMTimeInfo.getServiceName()));
                        stringBuilder.append(",");
                        stringBuilder.append("?");
                        params.add(String.valueOf(indexLMTimeInfo.getStoreName()));
                        stringBuilder.append(",");
                        stringBuilder.append("?");
                        params.add(String.valueOf(moduleIdsList.get(j)));
                        stringBuilder.append(",");
                        stringBuilder.append("?");
                        params.add(String.valueOf(indexLMTimeInfo.getModifiedTime()));
                        stringBuilder.append(")");
                        stringBuilder.append(",");
                    }
                    numberOfRowsUpdated++;
                }
            }

            if(numberOfRowsUpdated != 0) {
                // Drops the comma after the last tuple before the statement is built.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                String values = stringBuilder.toString();
                preparedStatement = connection.prepareStatement("insert into DFSIndexModifiedTimeDetails (service_name,store_name,module_id,modified_time) values " + values +
                        " on duplicate key  update modified_time=values(modified_time)"); //no i18n
                for (int k = 0; k < params.size(); k++) {
                    preparedStatement.setString(k + 1, params.get(k));
                }
                preparedStatement.execute();
            }
        }finally {
            if(preparedStatement != null)
            {
                preparedStatement.close();
            }
            if(connection != null)
            {
                connection.close();
            }
        }
    }

    @Override
    public void insertSearchUsedTimeInfo(List<GeneratedMessageV3> messageList) throws Exception{
        // Upserts search-used times into DFSIndexStoreNameDetails, one (service, index key, time)
        // tuple per SearchStatMessage, with the index key stored as store_name. An existing row
        // gets its search_used_time replaced. An empty list fails at the trailing-comma removal
        // and, like any other error, is only logged.
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            StringBuilder stringBuilder = new StringBuilder();
            List<String> params = new ArrayList<>();
            for (int i = 0; i < messageList.size(); i++) {
                SearchStat.SearchStatMessage searchStatMessage = (SearchStat.SearchStatMessage) messageList.get(i);
                stringBuilder.append("(");
                stringBuilder.append("?");
                params.add(String.valueOf(searchStatMessage.getServiceName()));
                stringBuilder.append(",");
                stringBuilder.append("?");
                params.add(String.valueOf(searchStatMessage.getIndexKey()));
                stringBuilder.append(",");

                stringBuilder.append("?");
                params.add(String.valueOf(searchStatMessage.getDateTime()));
                stringBuilder.append(")");
                stringBuilder.append(",");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            String values = stringBuilder.toString();
            preparedStatement = connection.prepareStatement("insert into DFSIndexStoreNameDetails (service_name,store_name,search_used_time) values " + values + " on duplicate key update search_used_time=values(search_used_time)"); //no i18n
            for (int k = 0; k < params.size(); k++) {
                preparedStatement.setString(k + 1, params.get(k));
            }
            preparedStatement.execute();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while processing messages", e);
        } finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if(connection != null){
                connection.close();
            }
        }
    }

    @Override
    public void insertENUMAccountDetails(List<GeneratedMessageV3> messageList, DataProcessorHelper dataProcessorHelper) throws Exception {
        // Upserts LAST_SEARCH_TIME into ENUMAccountDetails for each GSSearchStat message that has
        // a store name. Messages without one are skipped, and if none remain nothing is executed.
        // Errors propagate after the statement and connection are closed.
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            StringBuilder stringBuilder = new StringBuilder();
            List<String> params = new ArrayList<>();
            for (int i = 0; i < messageList.size(); i++) {
                GSSearchStat.GSSearchStatSubMessage message = (GSSearchStat.GSSearchStatSubMessage) messageList.get(i);
                if(message.hasStoreName()) {
                    stringBuilder.append("(");
                    stringBuilder.append("?");
                    params.add(String.valueOf(message.getServiceName()));
                    stringBuilder.append(",");
                    stringBuilder.append("?");
                    params.add(String.valueOf(message.getStoreName()));
                    stringBuilder.append(",");
                    stringBuilder.append("?");
                    params.add(String.valueOf(message.getDateTime()));
                    stringBuilder.append(")");
                    stringBuilder.append(",");
                }
            }
            if(stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                String values = stringBuilder.toString();
                preparedStatement = connection.prepareStatement("insert into ENUMAccountDetails (SERVICE_NAME,STORE_NAME,LAST_SEARCH_TIME) values " + values + " on duplicate key update LAST_SEARCH_TIME=values(LAST_SEARCH_TIME)"); //no i18n
                for (int k = 0; k < params.size(); k++) {
                    preparedStatement.setString(k + 1, params.get(k));
                }
                preparedStatement.execute();
            }
        } finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    @Override
    public void upsertENUMDataSyncInfo(String serviceName, String storeName) throws Exception {
        // Upserts ENUM_DATA_SYNC_TIME for one service and store with the current epoch
        // milliseconds. Only the two names are bound; the time is written into the SQL as a quoted
        // literal. The connection is opened before the try, so a failure to open it propagates
        // with nothing to close.
        Connection connection = RelationalAPI.getInstance().getConnection();
        PreparedStatement preparedStatement = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(");
            stringBuilder.append("?");
            stringBuilder.append(",");
            stringBuilder.append("?");
            stringBuilder.append(",");
            stringBuilder.append("'").append(System.currentTimeMillis()).append("'"); //No I18N
            stringBuilder.append(")");
            stringBuilder.append(",");
            if(stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                String values = stringBuilder.toString();
                preparedStatement = connection.prepareStatement("insert into ENUMAccountDetails (SERVICE_NAME,STORE_NAME,ENUM_DATA_SYNC_TIME) values " + values + " on duplicate key update ENUM_DATA_SYNC_TIME=values(ENUM_DATA_SYNC_TIME)"); //no i18n
                preparedStatement.setString(1, String.valueOf(serviceName));
                preparedStatement.setString(2, String.valueOf(storeName));
                preparedStatement.execute();
            }
        } finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    @Override
    public int getConfigurationsCount(String tableName, String searchQuery, boolean findMismatchValue, String service) {
        // Like the three-argument count, but with a search text, PROP_NAME must also match
        // "*service*". Without a search text, the service argument is not applied at all. Errors
        // give 0.
        int sgConfPropCount=0;
        Connection conn = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            Column column = new Column(null, "*").count();
            column.setColumnAlias("count");
            selectQuery.addSelectColumn(column);
            Criteria criteria = null;
            if(searchQuery != null) {
                criteria = new Criteria(new Column(tableName, "PROP_NAME"), "*" + searchQuery + "*", 2, false);
                criteria = criteria.and(new Column(tableName, "PROP_NAME"), "*" + service + "*", 2, false);
                criteria = criteria.and(new Criteria(new Column(tableName, "PROP_VAL"), null, 1));
                criteria = criteria.and(new Criteria(new Column(tableName, "DEFAULT_VAL"), null, 1));
            }else{
                criteria =  new Criteria(new Column(tableName, "PROP_VAL"), null, 1);
                criteria = criteria.and(new Criteria(new Column(tableName, "DEFAULT_VAL"), null, 1));
            }
            if(findMismatchValue){
                criteria = criteria.and(new Column(tableName, "PROP_VAL"), new Column(tableName, "DEFAULT_VAL"), 1);
            }
            selectQuery.setCriteria(criteria);
            DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
            if (dataSet.next()) {
                sgConfPropCount = dataSet.getInt("count");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting sgConf Count ", e);
        }finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception while closing statement in getConfigurationsCount method ", ex);
                }
            }
        }
        return sgConfPropCount;
    }

    @Override
    public int getDBTableCount(String tableName,String serviceName) throws Exception {
        // Counts rows of tableName for one service on a slave connection; the table must have a
        // SERVICE_NAME column. Errors are logged and 0 is returned.
        int Count=0;
        Connection conn = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            Column column = new Column(null, "*").count();
            column.setColumnAlias("count");
            selectQuery.addSelectColumn(column);
            Criteria criteria =  new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0, false);
            selectQuery.setCriteria(criteria);
            DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
            if (dataSet.next()) {
                Count = dataSet.getInt("count");
            }
        } catch (Exception e) {
            String log="Exception while getting "+ tableName +" Count ";
            LOGGER.log(Level.SEVERE,log, e);
        }finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception while closing statement in getDBTableCount method ", ex);
                }
            }
        }
        return Count;
    }



  @Override
  public String logChangeData(String serviceName, String storeName, String tableName, String changeDataColumn, long changeID) throws Exception {
    // Reads one change row by ID on a slave connection, decompresses the given column with
    // getChangeData, logs it at INFO with service and store, and returns it. A missing row throws,
    // and the column must hold the blob as a ByteArrayInputStream.
    Connection connection = null;
    try {
      RelationalAPI relationalAPI = RelationalAPI.getInstance();
      connection = SearchGridUtil.getSlaveQueryConnection(relationalAPI);
      SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
      Criteria criteria = new Criteria(new Column(tableName, "ID"), changeID, 0);
      selectQuery.addSelectColumn(new Column(tableName, "*"));
      selectQuery.setCriteria(criteria);
      DataSet dataset = relationalAPI.executeQuery(selectQuery, connection);
      String changeData = "";
      if (dataset.next()) {
        Object obj = dataset.getValue(changeDataColumn);
        changeData = getChangeData(obj);
      } else {
        throw new Exception("Change data is not available for given ChangeID-" + changeID);
      }
      LOGGER.log(Level.INFO, "logChangeData for the Service - {0}   StoreName - {1}  ChangeID - {2}  ChangeData - {3}", new Object[]{serviceName, storeName, changeID, changeData});
      return changeData;
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Exception while getting the change data: ", ex);
      throw ex;
    } finally {
      if (connection != null) {
        try {
          connection.close();
        } catch (Exception ex) {
          LOGGER.log(Level.WARNING, "Exception while closing connection", ex);
        }
      }
    }
  }

  @Override
  public JSONObject getServiceOfflineHistory(String service, Long timeIntervalEnd, Long timeIntervalStart, int startRow, int endRow, String storeName, String orderByCriteria, String operationType) throws Exception {
    // Builds a page of offline audit history for a service. The filters are: service, optional
    // store name, optional operation type, fixed CHUNK_OP_TYPE conditions on 31 and 5, and the
    // CHANGE_TIME window. Each row becomes [store, date text, type label, change count, index
    // time]. totalCount counts all rows for the same criteria. totalRowsCount counts only by
    // service, type conditions and time window, without the store and operation filters.
    JSONObject serviceInfo = new JSONObject();
    JSONObject response = new JSONObject();
    Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
    Criteria criteria = new Criteria(Column.getColumn("OfflineAuditTable", "SERVICE_NAME"), service, 0);
    if(storeName != null && !storeName.equals("")){
      criteria = criteria.and(new Criteria(Column.getColumn("OfflineAuditTable", "STORE_NAME"), storeName, 10));
    }
    // Operation "1" maps to 7 and "2" to 16, and only those two add a CHUNK_OP_TYPE filter. "3"
    // maps to 41 but adds none, so it lists the same rows as no operation filter.
    if(operationType != null && !operationType.equals("0")){
      // Map the requested operation type to its chunk operation type
      int reindexType=0;
      if (operationType.equals("1")) {
        reindexType=7;
      } else if (operationType.equals("2")) {
        reindexType=16;
      } else if (operationType.equalsIgnoreCase("3")) {
        reindexType=41;
      }
      if(reindexType==7 || reindexType==16)
      criteria = criteria.and(new Criteria(Column.getColumn("OfflineAuditTable", "CHUNK_OP_TYPE"), reindexType, 0));
    }
    criteria = criteria.and(new Criteria(Column.getColumn("OfflineAuditTable", "CHUNK_OP_TYPE"), 31, 1));
    criteria = criteria.and(new Criteria(Column.getColumn("OfflineAuditTable", "CHUNK_OP_TYPE"), 5, 1));
    // The time window is given as {timeIntervalEnd, timeIntervalStart}, in that order.
    criteria = criteria.and(new Criteria(new Column("OfflineAuditTable", "CHANGE_TIME"), new long[]{timeIntervalEnd, timeIntervalStart}, 14));
    SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("OfflineAuditTable"));
    selectQuery.setCriteria(criteria);
    // Page size is a fixed 15 rows starting at startRow.
    selectQuery.setRange(new Range(startRow, 15));
    Column column = new Column(null, "*");
    selectQuery.addSelectColumn(column);
    // orderByCriteria must be non-null; "" or "0" keeps the default CHANGE_TIME order.
    if (!orderByCriteria.isEmpty() && !orderByCriteria.equals("0")) {
      String columnToSort = getColumnToSort(orderByCriteria);
      boolean sorting = typeOfSortForColumn(orderByCriteria);
      SortColumn sortColumn = new SortColumn(new Column("OfflineAuditTable", columnToSort), sorting);
      selectQuery.addSortColumn(sortColumn);
    } else {
      SortColumn defaultSortColumn = new SortColumn(new Column("OfflineAuditTable", "CHANGE_TIME"), false);
      selectQuery.addSortColumn(defaultSortColumn);
    }
    DataObject dataObject = persistence.get(selectQuery);
    Iterator iterator = dataObject.getRows("OfflineAuditTable");
    int rowsCount = 0;
    while (iterator.hasNext()) {
      Row rw = (Row) iterator.next();
      Long id = (Long) rw.get("ID");
      Long changeTime = (Long) rw.get("CHANGE_TIME");
      Date date = new Date(changeTime);
      String dateInString = date.toString();
      String storename = (String) rw.get("STORE_NAME");
      String serviceName = (String) rw.get("SERVICE_NAME");
      int chunkOpType = (Integer) rw.get("CHUNK_OP_TYPE");
      int changesCount = (Integer) rw.get("CHANGES_COUNT");
      String filePath = (String) rw.get("FILE_PATH");
      int state = (Integer) rw.get("STATE");
      int indexTime = (Integer) rw.get("INDEX_TIME");
      ArrayList<String> rows = new ArrayList<String>();
      // Types 7, 16, 41 and 45 get labels; any other type leaves a null label in the row.
      String reindexType = null;
      if (chunkOpType == 7) {
        reindexType = "Full reindex";
      } else if (chunkOpType == 16) {
        reindexType = "Module reindex";
      } else if (chunkOpType == 41) {
        reindexType = "Append Index";
      } else if (chunkOpType == 45) {
        reindexType = "Criteria reindex";
      }
      long indexTimeInMs = Long.parseLong("" + indexTime);
      String indexTimeTaken = getIndexingTimeTaken(indexTimeInMs);
      rows.add(storename);
      rows.add("" + dateInString);
      rows.add(reindexType);
      rows.add("" + changesCount);
      rows.add(indexTimeTaken);
      // Rows are keyed "0", "1", and so on, in read order.
      serviceInfo.put(String.valueOf(rowsCount), rows);
      rowsCount++;
    }
    int totalCount = 0;
    Connection conn = null;
    try {
      RelationalAPI relAPI = RelationalAPI.getInstance();
      conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
      // Uses the same criteria object as the page query but without its range, so this is the
      // total for the pager.
      SelectQueryImpl selectQueryCount = new SelectQueryImpl(new Table("OfflineAuditTable"));
      Column columnCount = new Column(null, "*").count();
      columnCount.setColumnAlias("count");
      selectQueryCount.setCriteria(criteria);
      selectQueryCount.addSelectColumn(columnCount);
      DataSet dataSet = relAPI.executeQuery(selectQueryCount, conn);
      if (dataSet.next()) {
        totalCount = dataSet.getInt("count");
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while getting retrieving maximum value ( Total count ) from table", e);
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          LOGGER.log(Level.WARNING, "Exception while closing statement in getServiceOfflineHistory method ", e);
        }
      }
    }
    int totalRowsCount = 0;
    Connection connTwo = null;
    // Built separately from the page criteria so that the store and operation filters are left out
    // of this second total.
    Criteria criteriaTwo = new Criteria(Column.getColumn("OfflineAuditTable", "SERVICE_NAME"), service, 0);
    criteriaTwo = criteriaTwo.and(new Criteria(Column.getColumn("OfflineAuditTable", "CHUNK_OP_TYPE"), 31, 1));
    criteriaTwo = criteriaTwo.and(new Criteria(Column.getColumn("OfflineAuditTable", "CHUNK_OP_TYPE"), 5, 1));
    criteriaTwo = criteriaTwo.and(new Criteria(new Column("OfflineAuditTable", "CHANGE_TIME"), new long[]{timeIntervalEnd, timeIntervalStart}, 14));
    try {
      RelationalAPI relAPI = RelationalAPI.getInstance();
      connTwo = SearchGridUtil.getSlaveQueryConnection(relAPI);
      SelectQueryImpl selectQueryCount = new SelectQueryImpl(new Table("OfflineAuditTable"));
      Column columnCount = new Column(null, "*").count();
      columnCount.setColumnAlias("count");
      selectQueryCount.setCriteria(criteriaTwo);
      selectQueryCount.addSelectColumn(columnCount);
      DataSet dataSet = relAPI.executeQuery(selectQueryCount, connTwo);
      if (dataSet.next()) {
        totalRowsCount = dataSet.getInt("count");
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while retrieving maximum value from table", e);
    } finally {
      if (connTwo != null) {
        try {
          connTwo.close();
        } catch (Exception e) {
          LOGGER.log(Level.WARNING, "Exception while closing statement in getServiceOfflineHistory method ", e);
        }
      }
    }
    response.put("rows", serviceInfo);
    response.put("totalCount", totalCount);
    response.put("totalRowsCount", totalRowsCount);
    return response;
  }

  /**
   * Formats milliseconds as days, hours, minutes, seconds and milliseconds, omitting zero units
   * and leaving a trailing space. 90061001 ms is 1 day (86400000) with 3661001 left, then 1 h, 1
   * m, 1 s and 1 ms, giving "1d 1h 1m 1sec 1ms ". 60000 gives "1m ", and zero or less gives "0ms".
   */
  private static String getIndexingTimeTaken(long indexTimeInMs) {
    String indexTimeTaken = "";
    if (indexTimeInMs > 0) {
      long days = indexTimeInMs / (24 * 60 * 60 * 1000);
      long remainingMilliseconds = indexTimeInMs % (24 * 60 * 60 * 1000);
      long hours = remainingMilliseconds / (60 * 60 * 1000);
      remainingMilliseconds %= 60 * 60 * 1000;
      long minutes = remainingMilliseconds / (60 * 1000);
      remainingMilliseconds %= 60 * 1000;
      long seconds = remainingMilliseconds / 1000;
      long milliseconds = remainingMilliseconds % 1000;
      indexTimeTaken = days != 0 ? indexTimeTaken + days + "d " : indexTimeTaken;
      indexTimeTaken = hours != 0 ? indexTimeTaken + hours + "h " : indexTimeTaken;
      indexTimeTaken = minutes != 0 ? indexTimeTaken + minutes + "m " : indexTimeTaken;
      indexTimeTaken = seconds != 0 ? indexTimeTaken + seconds + "sec " : indexTimeTaken;
      indexTimeTaken = milliseconds != 0 ? indexTimeTaken + milliseconds + "ms " : indexTimeTaken;
    } else {
      indexTimeTaken = "0ms";
    }
    return indexTimeTaken;
  }

  /**
   * Sort codes come in pairs per column: "1"/"2" for CHANGE_TIME, "3"/"4" for CHANGES_COUNT,
   * "5"/"6" for INDEX_TIME. Any other code gives "".
   */
  private static String getColumnToSort(String type) {
    String columnToSort = "";
    if (type.equals("1") || type.equals("2")) {
      columnToSort = "CHANGE_TIME";
    } else if (type.equals("3") || type.equals("4")) {
      columnToSort = "CHANGES_COUNT";
    } else if (type.equals("5") || type.equals("6")) {
      columnToSort = "INDEX_TIME";
    }
    return columnToSort;
  }

  /**
   * Gives the flag passed to SortColumn for each code: true for "2", "3" and "6", false for "1",
   * "4", "5" and anything else. The pairs are not in the same order: for CHANGE_TIME the true code
   * is "2", for CHANGES_COUNT it is "3".
   */
  private static boolean typeOfSortForColumn(String type) {
    boolean columnToSort = false;
    if (type.equals("1")) {
      columnToSort = false;
    } else if (type.equals("2")) {
      columnToSort = true;
    } else if (type.equals("3")) {
      columnToSort = true;
    } else if (type.equals("4")) {
      columnToSort = false;
    } else if (type.equals("5")) {
      columnToSort = false;
    } else if (type.equals("6")) {
      columnToSort = true;
    }
    return columnToSort;
  }

  @Override
  public JSONObject getDetailsForGivenStoreName(String storeName) throws Exception {
    // Lists every service row for a store from the slave persistence as [service, store name type,
    // modified time text or "-", last searched text or "-", active flag]. The active flag is the
    // negation of IS_INACTIVE_ACCOUNT as text, so an inactive row shows "false". Rows are keyed
    // from "1", unlike the other listings here, which start at "0". IS_INACTIVE_ACCOUNT must be
    // non-null for the boolean cast.
    JSONObject storeNameDataForService = new JSONObject();
    JSONObject resObj = new JSONObject();
    Persistence persistence = (Persistence) BeanUtil.lookup("ZSSlavePersistenceNT", "searchdb");
    Criteria criteria = new Criteria(Column.getColumn("DFSIndexStoreNameDetails", "STORE_NAME"), storeName, 0);
    SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DFSIndexStoreNameDetails"));
    selectQuery.setCriteria(criteria);
    Column column = new Column(null, "*");
    selectQuery.addSelectColumn(column);
    DataObject dataObject = persistence.get(selectQuery);
    Iterator iterator = dataObject.getRows("DFSIndexStoreNameDetails");
    int rowsCount = 1;
    while (iterator.hasNext()) {
      Row rw = (Row) iterator.next();
      String serviceName = (String) rw.get("SERVICE_NAME");
      String storeNameType = (String) rw.get("STORENAME_TYPE");
      boolean isInActiveAccount = (boolean) rw.get("IS_INACTIVE_ACCOUNT");
      ArrayList<String> rows = new ArrayList<String>();
      String lastModifiedTimeInStr= "-";
      Object lastModifiedTimeObj = rw.get("MODIFIED_TIME");
      if(lastModifiedTimeObj != null && lastModifiedTimeObj instanceof Long) {
        Long modifiedTimeUsed = (Long) rw.get("MODIFIED_TIME");
        Date lastModifiedData = new Date(modifiedTimeUsed);
         lastModifiedTimeInStr = lastModifiedData.toString();
      }
      String lastSearchedTime = "-";
      Object searchUsedTimeObj = rw.get("SEARCH_USED_TIME");
      if(searchUsedTimeObj != null && searchUsedTimeObj instanceof Long){
        Long searchTimeUsed = (Long) rw.get("SEARCH_USED_TIME");
        Date lastSearchedDate = new Date(searchTimeUsed);
        lastSearchedTime = lastSearchedDate.toString();
      }
      rows.add(serviceName);
      rows.add(storeNameType);
      rows.add(lastModifiedTimeInStr);
      rows.add(lastSearchedTime);
      rows.add("" + (!isInActiveAccount));
      storeNameDataForService.put("" + rowsCount, rows);
      rowsCount++;
    }
    resObj.put("rows", storeNameDataForService);
    return resObj;
  }

  @Override
  public JSONObject getFullStoreNamesDetailsForGivenService(String service) throws Exception {
    // Returns a header row under "0" with the lower-cased column names, then one row per store
    // from "1". Times are raw epoch values as text, not formatted dates. A null modified time
    // becomes "null", while a null search time stays null in the row.
    ArrayList<String> rows = new ArrayList<String>();
    JSONObject storeNameSDataForService = new JSONObject();
    Persistence persistence = (Persistence) BeanUtil.lookup("ZSSlavePersistenceNT", "searchdb");
    Criteria criteria = new Criteria(Column.getColumn("DFSIndexStoreNameDetails", "SERVICE_NAME"), service, 0);
    SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DFSIndexStoreNameDetails"));
    selectQuery.setCriteria(criteria);
    Column column = new Column(null, "*");
    selectQuery.addSelectColumn(column);
    selectQuery.setCriteria(criteria);
    DataObject dataObject = persistence.get(selectQuery);
    Iterator iterator = dataObject.getRows("DFSIndexStoreNameDetails");
    int index = 0;
    rows.add("STORE_NAME".toLowerCase());
    rows.add("MODIFIED_TIME".toLowerCase());
    rows.add("SEARCH_USED_TIME".toLowerCase());
    rows.add("IS_INACTIVE_ACCOUNT".toLowerCase());
    storeNameSDataForService.put("" + index, rows);
    index++;
    while (iterator.hasNext()) {
      Row rw = (Row) iterator.next();
      String storeNameStr = (String) rw.get("STORE_NAME");
      String searchUsedTime = rw.get("SEARCH_USED_TIME") == null ? null : String.valueOf(rw.get("SEARCH_USED_TIME"));
      Long modifiedTime = (Long) rw.get("MODIFIED_TIME");
      boolean isInActiveAccountStr = (boolean) rw.get("IS_INACTIVE_ACCOUNT");
      rows = new ArrayList<String>();
      rows.add(storeNameStr);
      rows.add("" + modifiedTime);
      rows.add(searchUsedTime);
      rows.add("" + isInActiveAccountStr);
      storeNameSDataForService.put("" + index, rows);
      index++;
    }
    return storeNameSDataForService;
  }

  @Override
  public JSONObject getServiceVsStoreNameCount() throws Exception {
    // Counts stores per service in DFSIndexStoreNameDetails with a GROUP BY on SERVICE_NAME and
    // sorts by that count with the false flag. Each result is [service, count text] under
    // "serviceVsCount". The slave connection is opened before the try, so a failure to open it
    // propagates; query errors give an empty list.
    JSONObject resObj = new JSONObject();
    ArrayList allRowsData = new ArrayList();
    String tableName="DFSIndexStoreNameDetails";
    Connection conn = null;
    RelationalAPI relAPI = RelationalAPI.getInstance();
    conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
    try {
      SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DFSIndexStoreNameDetails"));
      Column columnService = new Column(tableName, "SERVICE_NAME");
      selectQuery.addSelectColumn(columnService);
      Column columnCount = new Column("DFSIndexStoreNameDetails", "STORE_NAME").count();
      columnCount.setColumnAlias("CHANGE_COUNT");
      selectQuery.addSelectColumn(columnCount);
      GroupByColumn groupByColumn = new GroupByColumn(Column.getColumn(tableName, "SERVICE_NAME"), false);
      List listForGroupBy = new ArrayList();
      listForGroupBy.add(groupByColumn);
      GroupByClause gbc = new GroupByClause(listForGroupBy);
      selectQuery.setGroupByClause(gbc);
      selectQuery.addSortColumn(new SortColumn(columnCount, false));
      DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
      while (dataSet.next()) {
        String serviceName = (String) dataSet.getValue("SERVICE_NAME");
        int count = (Integer) dataSet.getValue("CHANGE_COUNT");
        ArrayList rows = new ArrayList();
        rows.add(serviceName);
        rows.add("" + count);
        allRowsData.add(rows);
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while getting retrieving maximum value ( Total count ) from table in getServiceVsStoreNameCount method", e);
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          LOGGER.log(Level.WARNING, "Exception while closing statement in getServiceVsStoreNameCount method ", e);
        }
      }
    }
    resObj.put("serviceVsCount", allRowsData);
    return resObj;
  }

  @Override
  public JSONObject getInactiveAccountsCountForAnTimeRange(SelectQueryImpl selectQuery) throws Exception {
    // Runs a query built by the caller, which must return SERVICE_NAME and an integer column
    // aliased "count". The result is wrapped as {"result": {"serviceVsCount": [[service, count],
    // ...]}}. The connection is opened before the try, and query errors are logged and give an
    // empty list.
    JSONObject resObject = new JSONObject();
    ArrayList allRowsData = new ArrayList();
    Connection conn = null;
    RelationalAPI relAPI = RelationalAPI.getInstance();
    conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
    JSONObject resultWrapper=new JSONObject();
    try {
      DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
      while (dataSet.next()) {
        String serviceName = (String)dataSet.getValue("SERVICE_NAME");
        int count = (Integer) dataSet.getValue("count");
        ArrayList<String> rows = new ArrayList<String>();
        rows.add(serviceName);
        rows.add("" + count);
        allRowsData.add(rows);
      }
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Exception while retrieving maximum value ( Total inactive accounts count ) from table in getInactiveAccountsCountForAnTimeRange method", ex);
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          LOGGER.log(Level.WARNING, "Exception while closing statement in getInactiveAccountsCountForAnTimeRange method ", e);
        }
      }
    }
    resObject.put("serviceVsCount", allRowsData);
    resultWrapper.put("result", resObject);
    return resultWrapper;
  }

  @Override
  public JSONObject getDataFromDFSIndexStoreNameDetailsTable(SelectQueryImpl selectQuery) {
    // Runs a caller-built query on the slave persistence and returns [service, store] pairs under
    // "result" for rows with a non-empty store name. On error, "error" is set and "result" is left
    // out.
    ArrayList<Object> allRows = new ArrayList<Object>();
    JSONObject storeNameSDataForService = new JSONObject();
    try {
      Persistence persistence = (Persistence) BeanUtil.lookup("ZSSlavePersistenceNT", "searchdb");
      DataObject dataObject = persistence.get(selectQuery);
      Iterator iterator = dataObject.getRows("DFSIndexStoreNameDetails");
      while (iterator.hasNext()) {
        Row rw = (Row) iterator.next();
        String serviceName = (String) rw.get("SERVICE_NAME");
        String storeNameStr = (String) rw.get("STORE_NAME");
        if(storeNameStr!=null && !storeNameStr.isEmpty()){
          ArrayList<String> row=new ArrayList<String>();
          row.add(serviceName);
          row.add(storeNameStr);
          allRows.add(row);
        }
      }
      storeNameSDataForService.put("result",allRows);
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Exception while getting data from DFSIndexStoreNameDetails table in getDataFromDFSIndexStoreNameDetailsTable method", ex);
      storeNameSDataForService.put("error", "Unable to get the data");
    }
    return storeNameSDataForService;
  }

	@Override
	public JSONObject deleteDataFromServiceFieldTypes(String serviceName, String fieldName) throws Exception {
		// Deletes ServiceFieldTypes rows for a known service, or only one field's rows when
		// fieldName is non-empty, and reports the outcome in "response". Service names are checked
		// against SearchGridUtil.getServicesList; an unknown or null name returns the invalid
		// message without deleting. JSONObject.put returns the object itself, so the last line
		// returns operationRes.
		JSONObject operationRes = new JSONObject();
		ArrayList indexingEnabledServicesList = SearchGridUtil.getServicesList();
		if (indexingEnabledServicesList.contains(serviceName) && serviceName != null) {
			String resMessage = "Old Fields value has been removed from ServiceFieldTypes table for " + serviceName + " service";
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			Criteria criteria = new Criteria(new Column("ServiceFieldTypes", "SERVICE_NAME"), serviceName, 0, true);
			if (fieldName != null && !fieldName.isEmpty()) {
				criteria = criteria.and(new Criteria(new Column("ServiceFieldTypes", "FIELD_NAME"), fieldName, 0, true));
				resMessage = "Old Field " + fieldName + " value has been removed from ServiceFieldTypes table for " + serviceName + " service";
			}
			persistence.delete(criteria);
			operationRes.put("response", resMessage);
			return operationRes;
		}
		return operationRes.put("response", "Invalid serviceName " + serviceName + " given");
	}

	@Override
	public ArrayList<String> getServicesForIndexedStoreName(String storeName) throws Exception {
		// Returns the names of every service that has a DFSIndexStoreNameDetails row for the
		// store. Errors are logged, and the list read so far is returned.
		ArrayList<String> serviceList = new ArrayList<>();
		try {
			LOGGER.log(Level.INFO, "In getServicesForStoreName DB for storeName : {0}", storeName);
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DFSIndexStoreNameDetails"));
			selectQuery.addSelectColumn(new Column("DFSIndexStoreNameDetails", "SERVICE_NAME"));
			Criteria criteria = new Criteria(new Column("DFSIndexStoreNameDetails", "STORE_NAME"), storeName, 0, false);
			selectQuery.setCriteria(criteria);
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			DataObject  dataObj = persistence.get(selectQuery);
			for (Iterator iter = dataObj.getRows("DFSIndexStoreNameDetails"); iter.hasNext();) {
				Row row = (Row) iter.next();
				String serviceName = (String) row.get("SERVICE_NAME");
				serviceList.add(serviceName);
			} 
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting servicename from 'getServicesForStoreName' method ", e);
		} 
		return serviceList;
	}

	@Override
	public HashMap updateServiceUrl(String serviceName, String serviceUrl) throws Exception {
		// Updates SERVICE_URL through the cached ServicesConf persistence and echoes the pair
		// back. The map is returned even when no row matched.
		HashMap<String, String> serviceVsURLMap = new HashMap<>();
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("ServicesConf");
		updateQuery.setUpdateColumn("SERVICE_URL", serviceUrl);
		Criteria criteria = new Criteria(new Column("ServicesConf", "SERVICE_NAME"), serviceName, 0, false);
		updateQuery.setCriteria(criteria);
		((Persistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb")).update(updateQuery);
		serviceVsURLMap.put(serviceName, serviceUrl);
		return serviceVsURLMap;
	}

	@Override
	public String getServiceURL(String serviceName) throws Exception {
		// Returns SERVICE_URL of the matching ServicesConf row, read through the cached
		// persistence, or null with a SEVERE log when the service is unknown.
		LOGGER.log(Level.FINER, "cgCache Enabled for services conf");
		Persistence persistence = (Persistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb");
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesConf"));
		selectQuery.addSelectColumn(new Column("ServicesConf", "*"));
		Criteria criteria = new Criteria(new Column("ServicesConf", "SERVICE_NAME"), serviceName, 0, false);
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if (dataObject != null && !dataObject.isEmpty()) {
			Row row = dataObject.getRow("ServicesConf");
			String serviceURL = (String) row.get("SERVICE_URL");
			return serviceURL;
		} 
		LOGGER.log(Level.SEVERE, "serviceUrl not available for serviceName: {0}", serviceName);
		return null;
	}

	@Override
	public ServicesConfInfo loadServicesConf() throws Exception {
		// Builds the full services configuration. Every ServicesConf row from the database fills
		// the per-service maps first. Then services-conf.xml under the server home is read, and
		// each service it names that the database lacks is inserted and added to the same maps.
		// Delta services are indexed by parent and type, and an unsupported type aborts with an
		// exception. After sorting the service list, each delta's parent must be a known service
		// or loading fails. The maps are then packed into ServicesConfInfo.
		HashMap serviceVsURLMap = new HashMap<>();
		ArrayList servicesList = new ArrayList<>();
		HashMap<String, HashMap<String, String>> parentServiceVsDeltaServiceCategoryMap = new HashMap<>();
		HashMap<String, ArrayList<String>> parentServiceVsDeltaServiceList = new HashMap<>();
		HashSet<String> deltaServicesList = new HashSet<>();
		HashMap<String, String> deltaServiceVsParentServiceMap = new HashMap<>();
		new HashMap<>();
		HashMap serviceMetaData = new HashMap<>();
		HashMap serviceVsIsCommonIndexCheckMap = new HashMap<>();
		HashMap serviceVsFailTblMap = new HashMap<>();
		HashMap serviceVsIndexHelperMap = new HashMap<>();
		HashMap serviceVsChgCollClassMap = new HashMap<>();
		HashMap serviceVsParserMap = new HashMap<>();
		HashMap serviceVsChgCollTblMap = new HashMap<>();
		HashMap serviceVsIdxOprsTblMap = new HashMap<>();
		HashMap serviceVsParserCollTblMap = new HashMap<>();
		HashMap isIndexingEnabledMap = new HashMap<>();
		HashMap serviceVsFailedRowsChgDataTblMap = new HashMap<>();
		HashMap serviceMultiGridEnabledMap = new HashMap<>();
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesConf"));
		selectQuery.addSelectColumn(new Column("ServicesConf", "*"));
		Persistence persistence = (Persistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb");
		DataObject dataObject = persistence.get(selectQuery);
		for (Iterator iter = dataObject.getRows("ServicesConf"); iter.hasNext(); ) {
			Row row = (Row) iter.next();
			String serName = (String) row.get("SERVICE_NAME");
			String serviceURL = (String) row.get("SERVICE_URL");
			String changeCollTableName = (String) row.get("CHANGE_COLL_TABLE_NAME");
			String parserName = (String) row.get("PARSER_CLASS_NAME");
			String indexHelperClass = (String) row.get("INDEX_HELP_CLASS_NAME");
			String changeCollClass = (String) row.get("CHANGE_COLL_CLASS_NAME");
			String failedRowTableName = (String) row.get("FAILED_ROWS_TABLE_NAME");
			// The boolean columns are unboxed, so a row with a null META_DATA_ONLY,
			// IS_COMMON_INDEX_SERVICE, IS_INDEXING_ENABLED or MULTI_DFS_GRID_ENABLED fails the
			// whole load.
			boolean metaData = ((Boolean) row.get("META_DATA_ONLY")).booleanValue();
			String indexOperationsTableName = (String) row.get("INDEX_OPERATIONS_TABLE_NAME");
			String parserCollTableName = (String) row.get("PARSER_COLL_TABLE_NAME");
			boolean isCommonIndexService = ((Boolean) row.get("IS_COMMON_INDEX_SERVICE")).booleanValue();
			boolean isIndexingEnabled = ((Boolean) row.get("IS_INDEXING_ENABLED")).booleanValue();
			String failedRowsChangeDataTableName = (String) row.get("FAILED_DATA_TABLE_NAME");
			String deltaServiceType = (String) row.get("DELTA_SERVICE_TYPE");
			String parentServiceName = (String) row.get("PARENT_SERVICE_NAME");
			boolean isMultiGirdEnabled = ((Boolean) row.get("MULTI_DFS_GRID_ENABLED")).booleanValue();
			servicesList.add(serName);
			serviceVsURLMap.put(serName, serviceURL);
			serviceVsChgCollTblMap.put(serName, changeCollTableName);
			serviceVsParserCollTblMap.put(serName, parserCollTableName);
			serviceVsFailTblMap.put(serName, failedRowTableName);
			serviceVsParserMap.put(serName, parserName);
			serviceVsIndexHelperMap.put(serName, indexHelperClass);
			serviceVsChgCollClassMap.put(serName, changeCollClass);
			serviceMetaData.put(serName, Boolean.valueOf(metaData));
			serviceVsIdxOprsTblMap.put(serName, indexOperationsTableName);
			serviceVsIsCommonIndexCheckMap.put(serName, Boolean.valueOf(isCommonIndexService));
			isIndexingEnabledMap.put(serName, Boolean.valueOf(isIndexingEnabled));
			serviceVsFailedRowsChgDataTblMap.put(serName, failedRowsChangeDataTableName);
			serviceMultiGridEnabledMap.put(serName, Boolean.valueOf(isMultiGirdEnabled));
			// Any non-null DELTA_SERVICE_TYPE from the database marks a delta service. The parent
			// lists grow by appending, and the type map keeps the last service seen for each type
			// under one parent.
			if (deltaServiceType != null) {
				if (!DeltaServiceUtil.isSupportedDeltaServiceType(deltaServiceType)) {
					String errMsg = "Unsupported delta service type: " + deltaServiceType + " configured for service: " + serName;
					throw new Exception(errMsg);
				} 
				parentServiceVsDeltaServiceList.putIfAbsent(parentServiceName, new ArrayList());
				parentServiceVsDeltaServiceList.get(parentServiceName).add(serName);
				parentServiceVsDeltaServiceCategoryMap.putIfAbsent(parentServiceName, new HashMap());
				parentServiceVsDeltaServiceCategoryMap.get(parentServiceName).put(deltaServiceType, serName);
				deltaServicesList.add(serName);
				deltaServiceVsParentServiceMap.put(serName, parentServiceName);
			} 
		} 
		DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
		String serverHome = ServerUtil.getServerHomeURL();
		File xmlfile = new File(serverHome, "conf/zohosearch/services-conf.xml");
		Document doc = docBuilder.parse(xmlfile);
		doc.getDocumentElement().normalize();
		NodeList servicesConfElementList = doc.getElementsByTagName("ServicesConf");
		ArrayList servicesInXMl = new ArrayList();
		if (servicesConfElementList.getLength() > 0) {
			for (int i = 0; i < servicesConfElementList.getLength(); i++) {
				Element servicesConf = (Element) servicesConfElementList.item(i);
				String serviceName = servicesConf.getAttribute("SERVICE_NAME");
				servicesInXMl.add(serviceName);
				// Services already in the database are only noted; XML values never override
				// database rows.
				if (!servicesList.contains(serviceName)) {
					String serviceUrl = servicesConf.getAttribute("SERVICE_URL");
					String parserClassName = servicesConf.getAttribute("PARSER_CLASS_NAME");
					String changeCollClassName = servicesConf.getAttribute("CHANGE_COLL_CLASS_NAME");
					String indexHelpClassName = servicesConf.getAttribute("INDEX_HELP_CLASS_NAME");
					String changeCollTableName = servicesConf.getAttribute("CHANGE_COLL_TABLE_NAME");
					String failedRowsTableName = servicesConf.getAttribute("FAILED_ROWS_TABLE_NAME");
					// getAttribute returns "" for a missing attribute, so the defaults follow from
					// the checks below. META_DATA_ONLY, IS_COMMON_INDEX_SERVICE and
					// MULTI_DFS_GRID_ENABLED default to false, while IS_INDEXING_ENABLED defaults
					// to true because only "false" turns it off.
					String metaDataOnly = servicesConf.getAttribute("META_DATA_ONLY");
					String indexOperationsTableName = servicesConf.getAttribute("INDEX_OPERATIONS_TABLE_NAME");
					String isCommonIndexService = servicesConf.getAttribute("IS_COMMON_INDEX_SERVICE");
					String drIndexState = servicesConf.getAttribute("DR_INDEX_STATE");
					String failedDataTableName = servicesConf.getAttribute("FAILED_DATA_TABLE_NAME");
					String parserCollTableName = servicesConf.getAttribute("PARSER_COLL_TABLE_NAME");
					String isIndexingEnabled = servicesConf.getAttribute("IS_INDEXING_ENABLED");
					String deltaServiceType = servicesConf.getAttribute("DELTA_SERVICE_TYPE");
					String parentServiceName = servicesConf.getAttribute("PARENT_SERVICE_NAME");
					String multiGridEnabled = servicesConf.getAttribute("MULTI_DFS_GRID_ENABLED");
					Persistence DBpersistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
					DataObject DBdataObject = DBpersistence.constructDataObject();
					Row row = new Row("ServicesConf");
					row.set("SERVICE_NAME", serviceName);
					row.set("SERVICE_URL", serviceUrl);
					row.set("PARSER_CLASS_NAME", parserClassName);
					row.set("CHANGE_COLL_CLASS_NAME", changeCollClassName);
					row.set("FAILED_ROWS_TABLE_NAME", failedRowsTableName);
					row.set("INDEX_HELP_CLASS_NAME", indexHelpClassName);
					row.set("CHANGE_COLL_TABLE_NAME", changeCollTableName);
					boolean isMetaDataOnlyBoolValue = metaDataOnly.equalsIgnoreCase("true");
					row.set("META_DATA_ONLY", Boolean.valueOf(isMetaDataOnlyBoolValue));
					row.set("INDEX_OPERATIONS_TABLE_NAME", indexOperationsTableName);
					boolean isCommonIndexServiceBoolValue = isCommonIndexService.equalsIgnoreCase("true");
					row.set("IS_COMMON_INDEX_SERVICE", Boolean.valueOf(isCommonIndexServiceBoolValue));
					row.set("DR_INDEX_STATE", drIndexState);
					row.set("FAILED_DATA_TABLE_NAME", failedDataTableName);
					row.set("PARSER_COLL_TABLE_NAME", parserCollTableName);
					boolean isIndexingEnabledBoolValue = !isIndexingEnabled.equalsIgnoreCase("false");
					row.set("IS_INDEXING_ENABLED", Boolean.valueOf(isIndexingEnabledBoolValue));
					boolean isMultiGridEnabledBooleanValue = multiGridEnabled.equalsIgnoreCase("true");
					row.set("MULTI_DFS_GRID_ENABLED", Boolean.valueOf(isMultiGridEnabledBooleanValue));
					servicesList.add(serviceName);
					serviceVsURLMap.put(serviceName, serviceUrl);
					serviceVsChgCollTblMap.put(serviceName, changeCollTableName);
					serviceVsParserCollTblMap.put(serviceName, parserCollTableName);
					serviceVsFailTblMap.put(serviceName, failedRowsTableName);
					serviceVsParserMap.put(serviceName, parserClassName);
					serviceVsIndexHelperMap.put(serviceName, indexHelpClassName);
					serviceVsChgCollClassMap.put(serviceName, changeCollClassName);
					serviceMetaData.put(serviceName, Boolean.valueOf(isMetaDataOnlyBoolValue));
					serviceVsIdxOprsTblMap.put(serviceName, indexOperationsTableName);
					serviceVsIsCommonIndexCheckMap.put(serviceName, Boolean.valueOf(isCommonIndexServiceBoolValue));
					isIndexingEnabledMap.put(serviceName, Boolean.valueOf(isIndexingEnabledBoolValue));
					serviceVsFailedRowsChgDataTblMap.put(serviceName, failedDataTableName);
					serviceMultiGridEnabledMap.put(serviceName, Boolean.valueOf(isMultiGridEnabledBooleanValue));
					// Unlike the database path, an empty DELTA_SERVICE_TYPE attribute counts as no
					// delta type.
					if (deltaServiceType != null && !deltaServiceType.isEmpty()) {
						if (!DeltaServiceUtil.isSupportedDeltaServiceType(deltaServiceType)) {
							String errMsg = "Unsupported delta service type: " + deltaServiceType + " configured for service: " + serviceName;
							throw new Exception(errMsg);
						} 
						row.set("DELTA_SERVICE_TYPE", deltaServiceType);
						row.set("PARENT_SERVICE_NAME", parentServiceName);
						parentServiceVsDeltaServiceList.putIfAbsent(parentServiceName, new ArrayList());
						parentServiceVsDeltaServiceList.get(parentServiceName).add(serviceName);
						parentServiceVsDeltaServiceCategoryMap.putIfAbsent(parentServiceName, new HashMap());
						parentServiceVsDeltaServiceCategoryMap.get(parentServiceName).put(deltaServiceType, serviceName);
						deltaServicesList.add(serviceName);
						deltaServiceVsParentServiceMap.put(serviceName, parentServiceName);
					} 
					DBdataObject.addRow(row);
					DBpersistence.add(DBdataObject);
					LOGGER.log(Level.INFO, "New Service configuration for {0} is added from xml to ServicesConf table", new Object[] { serviceName });
				} 
			} 
		} 
		// Sorted after both sources are merged, so callers see one ordered list regardless of
		// where a service came from.
		Collections.sort(servicesList);
		// Every delta service's parent must be in the merged list. The check runs after the XML
		// merge, so a parent defined only in XML is accepted.
		for (Iterator<String> iterator = deltaServiceVsParentServiceMap.keySet().iterator(); iterator.hasNext(); ) {
			String deltaService = iterator.next();
			String parentService = deltaServiceVsParentServiceMap.get(deltaService);
			if (!servicesList.contains(parentService)) {
				throw new Exception("Un-configured serviceName:" + parentService + " configured as parent service for the deltaService: " + deltaService);
			} 
		} 
		ServicesConfInfo servicesConfInfo = new ServicesConfInfo();
		servicesConfInfo.setServiceVsURLMap(serviceVsURLMap);
		servicesConfInfo.setServicesList(servicesList);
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
		servicesConfInfo.setServiceMultiGridEnabledMap(serviceMultiGridEnabledMap);
		return servicesConfInfo;
	}

	@Override
	public List getServicesFromDB() throws Exception {
		// Returns service names from ServicesConf through the cached persistence, in the order
		// rows are returned; no XML merge happens here.
		ArrayList services = new ArrayList();
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesConf"));
		selectQuery.addSelectColumn(new Column("ServicesConf", "*"));
		Persistence persistence = (Persistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb");
		DataObject dataObject = persistence.get(selectQuery);
		for (Iterator iter = dataObject.getRows("ServicesConf"); iter.hasNext(); ) {
			Row row = (Row) iter.next();
			String serName = (String) row.get("SERVICE_NAME");
			services.add(serName);
		} 
		return services;
	}

	@Override
	public String getDRIndexStateFromDB(String serviceName, String defaultValue) {
		// Returns DR_INDEX_STATE of the service's ServicesConf row. defaultValue is returned when
		// there is no row or on any error, but a row whose state is null returns null.
		try {
			LOGGER.log(Level.FINER, "getting drindexstate from services conf table");
			String tableName = "ServicesConf";
			ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb");
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			selectQuery.addSelectColumn(new Column(tableName, "*"));
			Criteria criteria = new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0, false);
			selectQuery.setCriteria(criteria);
			DataObject dataObject = persistence.get(selectQuery);
			if (dataObject == null || dataObject.isEmpty()) {
				return defaultValue;
			} 
			Row row = dataObject.getRow(tableName);
			return (String) row.get("DR_INDEX_STATE");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting dr change status. returning default value ", e);
			LOGGER.log(Level.SEVERE, "exception - returning default value {0}", defaultValue);
			return defaultValue;
		} 
	}

    @Override
    public void updateDRIndexState(String serviceName) throws Exception {
        // Copies the DC_STATE system property, "0" when unset, into the service's DR_INDEX_STATE.
        // Failures are logged and rethrown.
        String dcState = SearchGridUtil.getSearchSystemProperty("DC_STATE", "0");
        try
        {
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("ServicesConf");
            updateQuery.setUpdateColumn("DR_INDEX_STATE", dcState);
            Criteria criteria = new Criteria(new Column("ServicesConf", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
            updateQuery.setCriteria(criteria);
            ((Persistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb")).update(updateQuery);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while updating DR Index State, Normal Processing will be stopped", e);
            throw e;
        }
    }

    @Override
    public HashMap getExtraQueryAndDefaultFieldsFromDB() throws Exception {

        // Joins APIKey, QueryConfig and DefaultFieldsVsServices and builds "<key name>_<query id>"
        // mapped to {extraQuery, defaultFieldsVsBoostMap}; key name "alpha" with query "default"
        // gives "alpha_default". Because the joins are inner joins, query configs without
        // default-field rows, and keys without query configs, do not appear. An empty join gives
        // an empty map.
        HashMap extraQueryVsDefaultFieldsMap = new HashMap();
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("APIKey"));
        selectQuery.addSelectColumn(new Column("APIKey", "*"));
        selectQuery.addSelectColumn(new Column("QueryConfig", "*"));
        selectQuery.addSelectColumn(new Column("DefaultFieldsVsServices", "*"));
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
                String serviceVsQueryId = serviceName+"_"+queryId;
                extraQueryAndDefaultFields.put("extraQuery",customCriteria);
                // getRows with the QueryConfig row returns the DefaultFieldsVsServices rows tied
                // to it within the joined result.
                Iterator dfIter = dataObj.getRows("DefaultFieldsVsServices", qcRow);
                HashMap defaultFieldVsBoostMap = new HashMap();
                while (dfIter.hasNext()) {

                    Row dfRow = (Row) dfIter.next();
                    String defaultField = (String) dfRow.get("DEFAULT_FIELDS");
                    Float boost = (Float) dfRow.get("BOOST");
                    defaultFieldVsBoostMap.put(defaultField,boost);
                }

                // The inner map is stored before the boost map is added to it. It is the same
                // object, so the stored entry still ends up complete.
                extraQueryVsDefaultFieldsMap.put(serviceVsQueryId,extraQueryAndDefaultFields);
                extraQueryAndDefaultFields.put("defaultFieldsVsBoostMap",defaultFieldVsBoostMap);
            }

            LOGGER.log(Level.FINER,"extraQueryVsDefaultFields Map>>>>>{0}",extraQueryVsDefaultFieldsMap);

        }
        return extraQueryVsDefaultFieldsMap;
    }

    @Override
    public ArrayList getFileFormatsFromDB() throws Exception{

        // Returns the FILE_FORMAT values of every FileFormatSupported row, in read order.
        ArrayList fileFormatSupportedList =new ArrayList();
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("FileFormatSupported"));
        selectQuery.addSelectColumn(new Column("FileFormatSupported", "*"));
        DataObject dataObject = ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery);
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

        // Returns the CRITERIA_FIELD values of every SpecialCategory row, in read order.
        ArrayList specialCategCriteriaList =new ArrayList();
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SpecialCategory"));
        selectQuery.addSelectColumn(new Column("SpecialCategory", "*"));
        DataObject dataObject = ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery);

        Iterator iter = dataObject.getRows("SpecialCategory");
        while(iter.hasNext()){

            Row row = (Row)iter.next();
            String criteriaField = (String)row.get("CRITERIA_FIELD");
            specialCategCriteriaList.add(criteriaField);
        }
        LOGGER.log(Level.FINER,"Special Categories  List from the DB is >>>>{0}",specialCategCriteriaList);
        return specialCategCriteriaList;
    }

    /**
     * Stores one APIKey row and one APIKeyVsServices child per service in a single add. Each child
     * takes API_KEY_ID from the parent row before the add, so the generated id links them when
     * written.
     */
    private  void setAPIKeyIntoDB(String name, String[] services, String apikey) throws Exception {

        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
        DataObject dataObj = persistence.constructDataObject();
        Row row = new Row("APIKey");
        row.set("NAME", name);
        row.set("API_KEY", apikey);
        dataObj.addRow(row);

        for (int i = 0; i < services.length; i++) {
            Row rowChild = new Row("APIKeyVsServices");
            rowChild.set("API_KEY_ID", row.get("API_KEY_ID"));
            rowChild.set("SERVICE_NAME", services[i]);
            dataObj.addRow(rowChild);
        }
        persistence.add(dataObj);
    }

    private  boolean checkIfAPIKeyExists(String name) throws Exception {

        // Returns true when at least one APIKey row has exactly this NAME.
        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
        Criteria crit = new Criteria(new Column("APIKey", "NAME"), name, QueryConstants.EQUAL);
        DataObject dObj = persistence.get("APIKey", crit);
        boolean exists = dObj.containsTable("APIKey");
        return exists;
    }

    @Override
    public APIKeyInfo readAPIKeyVsServices() throws Exception{
        // Builds three maps from the APIKey–APIKeyVsServices inner join: key to name, name to key,
        // and key to its services. For each key, all child rows are scanned and those with the
        // same API_KEY_ID are kept, so the work grows with keys times links. Keys with no services
        // are not in the join, and so not in any map.
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("APIKey"));
        selectQuery.addSelectColumn(new Column("APIKey", "*"));
        selectQuery.addSelectColumn(new Column("APIKeyVsServices", "*"));
        Criteria criteria = new Criteria(new Column("APIKey", "API_KEY_ID"), new Column("APIKeyVsServices", "API_KEY_ID"), QueryConstants.EQUAL);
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
            nameVsApiKeyMap.put(name, apiKey);

            ArrayList serviceList = new ArrayList();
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

        APIKeyInfo apiKeyInfo = new APIKeyInfo(apiKeyVsServicesMap, nameVsApiKeyMap, apiKeyVsNameMap);
        return apiKeyInfo;
    }

    @Override
    public void readFromAPIKeyXMLAndLoadToDB(HashMap apiKeyVsNameMap, HashMap nameVsApiKeyMap, HashMap apiKeyVsServicesMap) throws Exception{
        // Reads apikeyname-services.xml and creates a key for each APIKeyConfig whose name is not
        // already in nameVsApiKeyMap, adding it to all three maps the caller passed in. Each
        // Service element's SERVICE_NAME goes into an array sized by the number of Service
        // elements. A name that exists in the database but not in the map makes getAPIKey throw,
        // which stops the remaining entries.
        DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
        String serverHome = ServerUtil.getServerHomeURL();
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

                if (!nameVsApiKeyMap.containsKey(apikeyName)) {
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

        // Validates and stores a new API key. A blank name or empty services throws, as does a
        // name that already exists. The key is APIKeyUtil.getEncrypted applied to the name alone,
        // so it depends only on the name.
        if (name == null || name.trim().equals("")) {
            throw new Exception("name should not be null");
        }
        if (services == null || services.length == 0) {
            throw new Exception("services should not be null ");
        }
        if (checkIfAPIKeyExists(name)) {
            throw new Exception("APIKey exists for the given userName " + name);
        }
        String key = APIKeyUtil.getEncrypted(name);
        setAPIKeyIntoDB(name, services, key);
        return key;
    }

    @Override
    public HashMap getFieldsForServicesFromDB() throws Exception {

        // Maps each APIKey NAME to the FIELD_NAMES rows joined to it. Keys without fields are
        // dropped by the inner join, and an empty result gives an empty map. If two keys share a
        // NAME, the later one read replaces the earlier list.
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("APIKey"));
        selectQuery.addSelectColumn(new Column("APIKey", "*"));
        selectQuery.addSelectColumn(new Column("FieldsToFetchForServices", "*"));
        Criteria criteria = new Criteria(new Column("APIKey", "API_KEY_ID"), new Column("FieldsToFetchForServices", "API_KEY_ID"), QueryConstants.EQUAL);
        Join join = new Join("APIKey", "FieldsToFetchForServices", criteria, Join.INNER_JOIN);
        selectQuery.addJoin(join);

        DataObject dataObj = ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery);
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
            serviceVsFieldsMap.put(serviceName, serviceFieldsList);
            LOGGER.log(Level.FINER,"extraQueryVsDefaultFields Map>>>>>{0}",serviceVsFieldsMap);
        }

        return serviceVsFieldsMap;
    }

    @Override
    public HashMap readIdxConfEnabledServiceModules() throws Exception{

            // Loads every IdxConfEnabledServiceModule row into a map whose key IndexUtil builds
            // from the service and module, with the module id as the value.
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("IdxConfEnabledServiceModule"));
            selectQuery.addSelectColumn(new Column("IdxConfEnabledServiceModule", "*"));
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            DataObject dataObject = persistence.get(selectQuery);
            Iterator rowIter = dataObject.getRows("IdxConfEnabledServiceModule");
            HashMap<String, String> idxConfEnabledServiceModuleMap = new HashMap();
            while(rowIter.hasNext()){

                Row rowObj = (Row)rowIter.next();
                String serviceName = rowObj.get("SERVICE_NAME").toString();
                String moduleId = rowObj.get("MODULE_ID").toString();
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
            // Inserts a service/module pair only when it is not stored yet, then writes propName
            // to moduleId in the CONFIG group through FrameworkRedisUtil and returns that one
            // pair. An existing pair returns an empty map with no write. Any error is logged and
            // also gives an empty map.
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("IdxConfEnabledServiceModule"));
            selectQuery.addSelectColumn(new Column("IdxConfEnabledServiceModule", "*"));
            Criteria criteria = new Criteria(new Column("IdxConfEnabledServiceModule", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
            criteria = criteria.and((new Column("IdxConfEnabledServiceModule", "MODULE_ID")), moduleId, QueryConstants.EQUAL, false);
            selectQuery.setCriteria(criteria);
            Persistence persistence1 = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            DataObject dataObj = persistence1.get(selectQuery);
            HashMap<String, String> idxConfEnabledServiceModuleMap = new HashMap();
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

        // Sets a ServicesConf column named by the caller to a string value for one service,
        // through the cached persistence.
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("ServicesConf");
        updateQuery.setUpdateColumn(column, value);
        Criteria criteria = new Criteria(new Column("ServicesConf", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
        updateQuery.setCriteria(criteria);
        ((Persistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb")).update(updateQuery);
    }

    @Override
    public void getGridAbnormalityInfo(String serviceName, JSONObject abnormalityInfo) {
        // Collects queue abnormality figures for the crawl stage (1), the main index stage (3)
        // and, with DR enabled, the DR index stage (4). The master or slave connection is chosen
        // by the same conf flag as getLatencyInfo. Errors are logged and never thrown, and the
        // connection is closed in finally.
        RelationalAPI relApi = null;
        Connection connection = null;
        try {
            relApi = RelationalAPI.getInstance();
            boolean callMasterForLatencyEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.callMasterForLatencyEnabled, "false").trim());
            if(callMasterForLatencyEnabled) {
                connection = RelationalAPI.getInstance().getConnection();
            } else {
                connection = ((SlaveDataSource) BeanUtil.lookup("SlaveDataSource")).getConnection();
            }
            fetchAbnormalityInfo(serviceName,1, relApi, connection, abnormalityInfo);
            fetchAbnormalityInfo(serviceName,3, relApi, connection, abnormalityInfo);
            if(SearchGridUtil.isDREnabled) {
                fetchAbnormalityInfo(serviceName,4, relApi, connection, abnormalityInfo);
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while getting latency info for service : {0} , {1} ", new Object[]{serviceName, e});
        }
        finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while closing connection [in latency report generation]", ex);
            }
        }
    }


  private JSONObject fetchAbnormalityInfo(String serviceName, int stage, RelationalAPI relApi, Connection connection,
      JSONObject abnormalityInfo) throws SQLException {
    // Runs one query that returns the total pending changes and the number of distinct stores for
    // the stage. It then adds the count of stores with changes older than the threshold and
    // appends {unique_accounts, total_changes, latency_accounts} under the stage's name. The
    // filled object is also returned.
    DataSet dataSet = null;
    JSONObject abnormality = new JSONObject();
    try {
      String tableName = "";
      String storeNameKey = "";
      String queryToFindAbnormality = "";
      int uniqueAccountsCount = 0;
      int totalChangesCount = 0;
      String abnormalityName = null;
      if (stage == 1) {
        tableName = SearchGridUtil.getChgCollTblName(serviceName);
        storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        // The crawl table's store column comes from the index helper config, so distinct stores
        // are counted on a column that differs by service.
        queryToFindAbnormality = "SELECT " + "(SELECT COUNT(*) FROM " + tableName + ") AS total_changes, "
            + "(SELECT COUNT(*) FROM (SELECT " + storeNameKey + " FROM " + tableName + " GROUP BY " + storeNameKey
            + ") AS t) AS unique_accounts;";
        abnormalityName = "crawling_abnormalities";

      } else if (stage == 3) {
        tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        storeNameKey = "STORE_NAME";
        queryToFindAbnormality = "SELECT " + "(SELECT COUNT(*) FROM " + tableName + " WHERE IS_PROCESSED_IN_MAIN=0) AS total_changes, "
            + "(SELECT COUNT(*) FROM (SELECT " + storeNameKey + " FROM " + tableName + " WHERE IS_PROCESSED_IN_MAIN=0 GROUP BY "
            + storeNameKey + ") AS t) AS unique_accounts;";
        abnormalityName = "index_abnormalities";
      } else if (stage == 4) {
        tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        storeNameKey = "STORE_NAME";
        queryToFindAbnormality = "SELECT " + "(SELECT COUNT(*) FROM " + tableName + " WHERE IS_PROCESSED_IN_MAIN=1) AS total_changes, "
            + "(SELECT COUNT(*) FROM (SELECT " + storeNameKey + " FROM " + tableName + " WHERE IS_PROCESSED_IN_MAIN=1 GROUP BY "
            + storeNameKey + ") AS t) AS unique_accounts;";
        abnormalityName = "dr_index_abnormalities";
      }
      dataSet = relApi.executeQuery(queryToFindAbnormality, connection);
      while (dataSet.next()) {
        uniqueAccountsCount = dataSet.getInt("unique_accounts");
        totalChangesCount = dataSet.getInt("total_changes");
        abnormality.put("unique_accounts", uniqueAccountsCount);
        abnormality.put("total_changes", totalChangesCount);
        int latencyAccounts = fetchLatencyAccountInfo(stage, relApi, connection, tableName, storeNameKey);
        abnormality.put("latency_accounts", latencyAccounts);
        addToAbnormalityArray(abnormalityInfo, abnormalityName, abnormality);
      }
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "Exception occurred while fetching raw abnormality info", e);
    } finally {
      if (dataSet != null) {
        dataSet.close();
      }
    }
    return abnormality;
  }

  private void addToAbnormalityArray(JSONObject abnormalityInfo, String key, JSONObject values) {
    // Appends to the array for key, creating it on first use, so calls for several services build
    // one array per stage; two services give two entries under "index_abnormalities".
    if (abnormalityInfo.has(key)) {
      abnormalityInfo.getJSONArray(key).put(values);
    } else {
      abnormalityInfo.put(key, new JSONArray().put(values));
    }
  }

  /**
   * Counts distinct stores with pending changes older than the stage's threshold. All three
   * thresholds are read on each call, but only the stage's one is used. A threshold of 5 gives a
   * cutoff of now minus 300000 ms, and the multiplication uses long values. Here the DR default is
   * "5" and non-positive values are used as they are, unlike getLatencyInfo. Errors give 0.
   */
  public int fetchLatencyAccountInfo(int stage, RelationalAPI relApi, Connection connection, String tableName,
      String storeNameKey) {
    DataSet dataSet = null;
    int latencyAccounts = 0;
    try {
      // latency thresholds (in minutes) for the crawl, main index and DR index stages
      int latencyThresholdInMin = Integer
          .parseInt(
              SearchGridUtil.getConfValue(SearchGridConstants.crawlLatencyThresholdTime, "5")
                  .trim());
      int indexLatencyThresholdInMin = Integer.parseInt(SearchGridUtil
          .getConfValue(SearchGridConstants.mainIndexLatencyThresholdTime, "5").trim());
      int drLatencyThresholdInMin = Integer.parseInt(SearchGridUtil
          .getConfValue(SearchGridConstants.drIndexLatencyThresholdTime, "5").trim());

      long latencyThresholdInMs = System.currentTimeMillis() - latencyThresholdInMin * 60L * 1000L;
      long indexLatencyThresholdInMs = System.currentTimeMillis() - indexLatencyThresholdInMin * 60L * 1000L;
      long drLatencyThresholdInMs = System.currentTimeMillis() - drLatencyThresholdInMin * 60L * 1000L;
      String fetchLatencyAccountsQuery = "";
      if (stage == 1) {
        fetchLatencyAccountsQuery = "SELECT COUNT(*) AS latency_accounts FROM ( SELECT 1 FROM " + tableName
            + " WHERE RECEIVED_TIME <  " + latencyThresholdInMs + "    GROUP BY " + storeNameKey + ") AS sub";
      } else if (stage == 3) {
        fetchLatencyAccountsQuery = "SELECT COUNT(*) AS latency_accounts FROM ( SELECT 1 FROM " + tableName
            + "  WHERE RECEIVED_TIME < " + indexLatencyThresholdInMs + " AND IS_PROCESSED_IN_MAIN = 0 GROUP BY "
            + storeNameKey + ") AS sub";
      } else if (stage == 4) {
        fetchLatencyAccountsQuery = "SELECT COUNT(*) AS latency_accounts FROM ( SELECT 1 FROM " + tableName
            + " WHERE RECEIVED_TIME < " + drLatencyThresholdInMs + " AND IS_PROCESSED_IN_MAIN = 1 GROUP BY "
            + storeNameKey + ") AS sub";
      }
      dataSet = relApi.executeQuery(fetchLatencyAccountsQuery, connection);
      if (dataSet.next()) {
        latencyAccounts = dataSet.getInt("latency_accounts");
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception occurred while calculating latency accounts ", e);
      return latencyAccounts;
    } finally {
      if (dataSet != null) {
        try {
          dataSet.close();
        } catch (Exception ignored) {
          LOGGER.log(Level.SEVERE, "Exception occurred while close conection ", ignored);
        }
      }
    }
    return latencyAccounts;
  }

  /**
   * Get the total number of delta indexed accounts per service.
   *
   * @param days filter accounts added within the last given number of days (at most 30). if 0 or less is given, all the accounts are given as a result
   * @return timeTaken -time taken to execute query, accountDetails -on which parent service the accounts are indexed, sortedOrder -the order of parent service in the json
   * @throws Exception
   */
  @Override
  public JSONObject getTotalDeltaEnabledAccountsStats(int days) throws Exception {
    // Counts DeltaIndexEnabledAccounts rows per DELTA_SERVICE_NAME, sorted by the count alias with
    // the false flag. For days above 0 the window is capped at 30 days, so 45 becomes 30, a cutoff
    // of now minus 2592000000 ms compared against ADDED_TIME. sortedOrder lists service names in
    // result order and is absent when there are no rows. timeTaken covers the query and the loop
    // over its rows.
    Connection conn = null;
    try {
      RelationalAPI relAPI = RelationalAPI.getInstance();
      conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
      SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DeltaIndexEnabledAccounts"));
      Column column = Column.getColumn(null, "*").count();
      column.setColumnAlias("COUNT");
      selectQuery.addSelectColumn(column);
      selectQuery.addSelectColumn(Column.getColumn("DeltaIndexEnabledAccounts",
          "DELTA_SERVICE_NAME"));
      List groupByColumns = new ArrayList();
      groupByColumns.add(new GroupByColumn(Column.getColumn("DeltaIndexEnabledAccounts",
          "DELTA_SERVICE_NAME"), false));
      GroupByClause gbc = new GroupByClause(groupByColumns);
      selectQuery.setGroupByClause(gbc);
      selectQuery.addSortColumn(new SortColumn(new Column(null, "COUNT"), false));
      if (days > 0) {
        days = Math.min(days, 30);
        long currentTimeInMillis = System.currentTimeMillis();
        long pastTimeInMillis = currentTimeInMillis - ((long) days * 24 * 60 * 60 * 1000);

        Criteria criteria = new Criteria(new Column("DeltaIndexEnabledAccounts", "ADDED_TIME"), Long.valueOf(pastTimeInMillis), 4);
        selectQuery.setCriteria(criteria);
      }
      long startTime = System.currentTimeMillis();
      DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
      // new JSONObject to return the parent service name and the respective delta indexed accounts count
      JSONObject accountDetails;
      JSONObject deltaEnabledAccountsAndCountList = new JSONObject();
      accountDetails = new JSONObject();
      while (dataSet.next()) {
        String deltaServiceName = (String) dataSet.getValue("DELTA_SERVICE_NAME");
        int count = (Integer) dataSet.getValue("COUNT");
        accountDetails.put(deltaServiceName, count);
        deltaEnabledAccountsAndCountList.append("sortedOrder", deltaServiceName);
      }
      deltaEnabledAccountsAndCountList.put("timeTaken", System.currentTimeMillis() - startTime);
      deltaEnabledAccountsAndCountList.put("accountDetails", accountDetails);
      return deltaEnabledAccountsAndCountList;
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while getting total delta enabled accounts group by parent service ", e);
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          LOGGER.log(Level.WARNING, "Exception while closing connection in getTotalDeltaEnabledAccountsGroupByParentService method ", e);
        }
      }
    }
  }

  @Override
  public int getShardSwitchStateValue(int value) {
    // Returns its argument unchanged.
    return value;
  }

  /**
   * Checks if multi DFS grid check is enabled for a particular service
   *
   * @param serviceName
   * @return multi DFS grid check for a particular service
   */
  @Override
  public boolean isMultiGridCheckEnabled(String serviceName) throws Exception {
    // Reads MULTI_DFS_GRID_ENABLED from the service's ServicesConf row through the cached
    // persistence; an unknown service gives false.
    Persistence persistence = (Persistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb");
    SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesConf"));
    selectQuery.addSelectColumn(new Column("ServicesConf", "*"));
    Criteria criteria = new Criteria(Column.getColumn("ServicesConf",
            "SERVICE_NAME"), serviceName, 0);
    selectQuery.setCriteria(criteria);
    DataObject dataObject = persistence.get(selectQuery);
    if (!dataObject.isEmpty()) {
      Row row = dataObject.getRow("ServicesConf");
      boolean multiGridCheck = row.getBoolean("MULTI_DFS_GRID_ENABLED");
      return multiGridCheck;
    }
    return false;
  }
}
