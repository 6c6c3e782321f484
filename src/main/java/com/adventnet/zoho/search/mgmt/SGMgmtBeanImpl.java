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

/**
 * Management bean for the search grid. It reads per-service change flags from configuration, posts
 * operations to each service's callback endpoint and reports lock and retry table counts.
 */
public class SGMgmtBeanImpl implements SGMgmtBean {

    private static final Logger LOGGER = Logger.getLogger(SGMgmtBeanImpl.class.getName());

    /**
     * Returns a new list on each call, so a caller may change it without affecting later calls.
     * The codes stay in the order they were added and are not sorted.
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
        return SearchGridUtil.getNoOfRowsByCriteria(tableName, criteria );
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int getTableRowCount(String tableName) throws Exception
    {
        // A null criteria counts every row in the table.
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
        // The delta services are copied into an ArrayList because the shared overload reads its
        // input by index with get(i).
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
        // Services whose value is "false" in any letter case are left out, and so are services
        // with no value, since the lookup defaults to "false". An empty map therefore means no
        // service has the flag set.
        HashMap serviceProcessChangeMap = new HashMap();
        for(int i = 0; i < servicesList.size(); i++)
        {
            String  serviceName = (String) servicesList.get(i);
            // The key is built with no separator between grid id and service name. For example,
            // grid "g1" and service "mail" give "g1mail-process-changes".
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
        HashMap serviceProcessChangeMap = new HashMap();
        for(int i = 0; i < servicesList.size(); i++)
        {
            String  serviceName = (String) servicesList.get(i);
            // Unlike the process-changes key, this key has no grid id. Service "mail" reads
            // "mail-crawl-changes".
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
        HashMap serviceProcessChangeMap = new HashMap();
        for(int i = 0; i < servicesList.size(); i++)
        {
            String  serviceName = (String) servicesList.get(i);
            // The DR key is the crawl pattern with a "dr-" prefix. Service "mail" reads
            // "dr-mail-process-changes".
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
        return this.reIndexingForUser(serviceName, userName, "-1");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean reIndexingForUser(String serviceName,String userName,String moduleId) throws Exception
    {
        // Returns true only for HTTP 200. Any other status, and any exception, is logged and turns
        // into false, so callers never see the exception. A null moduleId also ends up as false,
        // because the equals call below throws inside the try.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        try
        {
            paramMap.put("user_name", userName);
            // service_name is sent only when this per-service flag is set to true in
            // configuration.
            if(Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-"+SearchGridConstants.includeServicNameInAgentParams, "false")))
            {
                paramMap.put("service_name", serviceName);
            }
            // "-1" means no module. The two-argument overload passes it so that module_id is left
            // out.
            if(!moduleId.equals("-1"))
            {
                paramMap.put("module_id",moduleId);
            }
            // The user name is passed as the store name. It therefore chooses the callback URL and
            // becomes the value of the optional custom header.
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
        // Joins the ids with commas in the set's iteration order. With one element there is no
        // comma. An empty set leaves docIds null.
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
        reIndexDocument(serviceNameIn, docInfoArr.toString(), indexType, "send_doc_details_new");
    }

    /**
     * Sends the request on a new thread and returns at once, so callers never learn whether it
     * succeeded. A non-200 response or an exception is recorded through addReindexFailedToDB. If
     * that write also fails, the failure is only logged.
     */
    private void reIndexDocument(String serviceNameIn,String docInfoStr,String indexType,String operName) throws Exception
    {
        // The final copies let the anonymous thread below capture these values.
        final String serviceName = serviceNameIn;
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("document_list", docInfoStr);
        final String docIdString = docInfoStr;
        final String typeStr = indexType;
        final String opName = operName;
        Thread thread = new Thread()
                {
            @Override
            public void run()
            {
                try
                {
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
        return this.doOperationInService(serviceName, operationName, paramMap, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpResponseHolder doOperationInService(String serviceName, String operationName, HashMap<String, String> paramMap, String storeName) throws Exception
    {
        return this.doOperationInService(serviceName, operationName, paramMap, storeName, null);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public HttpResponseHolder doOperationInService(String serviceName, String operationName, HashMap<String, String> paramMap, String storeName, String dynamicCallbackDomainUrl) throws Exception 
    {
        String serviceURL = CallbackUtil.getCallBackServiceURL(serviceName, storeName, dynamicCallbackDomainUrl);
        return doOperation(operationName, paramMap, serviceURL , serviceName, storeName);
    }

    /**
     * Builds key=value pairs joined by "&" in HashMap iteration order, which is not insertion
     * order. Values are inserted as they are. An empty map gives "". A null value is written as
     * the text "null".
     */
    protected String getParamString(HashMap<String,String> paramMap)
    {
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
    /**
     * Posts the form-encoded parameters to serviceURL + "/sgawebapi" and returns the status code
     * together with the response body when one could be read.
     */
    private HttpResponseHolder doOperation(String operationName,HashMap<String,String> paramMap,String serviceURL,String service, String storeName) throws Exception
    {
        serviceURL = serviceURL+"/sgawebapi";
        LOGGER.log(Level.FINER, " doOperationInService serviceURL {0} operationName {1}", new Object[]{serviceURL, operationName});
        String parameterString = getParamString(paramMap);
        // The operation name and signature are always added after the caller's parameters. With an
        // empty paramMap the string starts with "&operation=".
        parameterString = parameterString+"&operation="+operationName;
        parameterString = parameterString+"&iscsignature="+SecurityUtil.sign();
        HttpURLConnection httpConnection = null;
        URL url = new URL(serviceURL);
        URLConnection connection = url.openConnection();
        if (connection instanceof HttpURLConnection)
        {
            httpConnection = (HttpURLConnection) connection;
            int  connTimeOut = SearchGridConstants.servicesConnTimeOut;
            // The read timeout comes from configuration in milliseconds and defaults to 5000. A
            // non-numeric value throws NumberFormatException here.
            int readTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.servicesDocReadTimeOut, "5000"));
            String callbackHeader = IndexConfigManager.getIndexHelperConfig(service, SearchGridConstants.customHeadersInCallback);
            httpConnection.setConnectTimeout(connTimeOut);
            httpConnection.setReadTimeout(readTimeOut);
            httpConnection.setRequestMethod("POST");
            // Content-Length is taken from the same byte array that is written below, so the
            // declared length and the body always match.
            byte[] bytes = parameterString.getBytes();
            httpConnection.setRequestProperty("Content-Length", ""+ Integer.toString(bytes.length));
            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The custom header is sent only when a header name is configured for the service and
            // the global flag is true. Its value is storeName, which may be null.
            if(callbackHeader != null && Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.includeCustomHeadersInCallback, "false")))
            {
                httpConnection.setRequestProperty(callbackHeader, storeName);
            }
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            DataOutputStream printout = null;
            try
            {
                printout = new DataOutputStream(new BufferedOutputStream(httpConnection.getOutputStream()));
                printout.write(bytes);
                printout.flush();
                printout.close();
            }
            finally
            {
                // Closes the stream when writing throws before the close inside the try has run.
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
                    // getInputStream throws IOException for error statuses. The error stream is
                    // read instead, so the body of an error response is still returned with its
                    // status code.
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
                return new HttpResponseHolder(httpConnection.getResponseCode(),toJSONString(stream));
            }
            // No body was available. The status code is still read, and that can throw if the
            // connection failed.
            return new HttpResponseHolder(httpConnection.getResponseCode());
        }
        // Only HTTP(S) URLs are supported. Any other connection type is rejected before anything
        // is sent.
        throw new Exception("connection is not of type HttpURLConnection " );
    }

    /**
     * Concatenates all lines with their line breaks removed. Returns "" for an empty body. If
     * reading fails partway, it returns the lines read up to that point.
     */
    private static String toJSONString(InputStream errorStream)
    {
        InputStreamReader inReader = null;
        BufferedReader buffReader =  null;
        String jsonStr = "";
        try
        {
            // Uses the platform default charset to decode the response.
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
    /**
     * Writes one SearchValReIndexFailed row with the time, service, type and the document list
     * string as given, which is either a comma-joined id list or a JSON array.
     */
    private void addReindexFailedToDB(String serviceName, String typeStr, String docIdString) throws Exception
    {
        Transaction t = null;
        TransactionManager tm = DataAccess.getTransactionManager();
        try
        {
            // Suspends the caller's transaction so that this row commits or rolls back by itself.
            // The caller's transaction is resumed in finally on every path.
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
            // Rolls back the inner transaction before rethrowing, so no partial row is kept.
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
        // Queues every scope of every indexing-enabled service for crawling, service by service
        // and then scope by scope. An exception from any service stops the remaining ones.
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
        Criteria criteria = AdminPageUtil.getCurrentQueueServicesFilterCriteria(currentQueue, "RetryIndexLockDetails", "SERVICE_NAME");
        return getTableRowCount("RetryIndexLockDetails",criteria);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList getLockedDetails(String serviceName,int noOfRowsRequired) throws Exception
    {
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
        return getTableRowCount("LockDetailsTable");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLockDetailsTableCount(String currentQueue) throws Exception
    {
        Criteria criteria = AdminPageUtil.getCurrentQueueServicesFilterCriteria(currentQueue, "LockDetailsTable", "SERVICE_NAME");
        return getTableRowCount("LockDetailsTable",criteria);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList getRetryIndexLockDetailsTable(String sName,int rowsRequired) throws Exception
    {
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
        return this.getRetryIndexLockTableDetails("RetryIndexLockDetails",rowsRequired);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public long getIndexLockTableCount(String lockTableName, String redisLockTableName)
            throws Exception
    {
        return Lock.getLockCount(lockTableName, redisLockTableName);
    }
}
