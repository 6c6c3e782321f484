/*
 * Serves admin HTTP requests for search index statistics. Most public handlers read serviceName,
 * storeName and clientType, and sometimes blockID, from the request. Each then builds a fresh
 * IndexStats for the parsed clientType, calls one query on it and writes the outcome as JSON
 * through AdminPageUtil, wrapped under a "result" key. Calls share no state apart from the logger,
 * so the handlers can run in any order. The summary handler first regroups "service-store" pairs
 * by service in a private helper, and the services handler queries SGMgmtBean instead and writes a
 * bare array.
 */
package admin.com.adventnet.zoho.search.admin;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.migration.IndexStats;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexStatsRequestHandler
{
    private static final Logger LOGGER = Logger.getLogger(IndexStatsRequestHandler.class.getName());
    /**
     * Returns store-wide index statistics, or statistics for a single document when an ldId
     * parameter is present.
     */
    public void showIndexDetails(HttpServletRequest request, HttpServletResponse response, String action) throws Exception
    {
        String service = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        String ldId = request.getParameter("ldId");
        // clientType must be a parseable integer; if it is missing or non-numeric, Integer.valueOf
        // throws before any statistics are fetched.
        Integer clientType = Integer.valueOf(request.getParameter("clientType"));
        JSONObject resultObj=new JSONObject();
        JSONObject resultJson = new JSONObject();
        IndexStats indexStats = new IndexStats(clientType);
        // An absent ldId parameter arrives as null and selects the store-wide path; any supplied
        // value, even an empty one, takes the per-document path.
        if(ldId==null){
            resultObj=indexStats.indexStats(service, storeName);
        }else{
            resultObj=indexStats.perDocIndexStats(service, storeName, ldId);
        }
        resultJson.put("result", resultObj);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultJson, action);
    }

    /**
     * Builds one index summary for a comma-separated list of accounts, each written as
     * service-store.
     */
    public void getIndexSummary(HttpServletRequest request, HttpServletResponse response, String action) throws Exception
    {
        String accounts = request.getParameter("accounts");
        // Splitting on commas keeps any spaces around each entry; getServiceWiseAccounts trims
        // each part later. A missing accounts parameter makes split throw.
        JSONArray accountsArray = new JSONArray(accounts.split(","));
        Integer clientType = Integer.valueOf(request.getParameter("clientType"));
        JSONObject resultJson = new JSONObject();
        IndexStats indexStats = new IndexStats(clientType);
        JSONObject serviceWiseAccounts = getServiceWiseAccounts(accountsArray);
        JSONObject resultObj = indexStats.getIndexSummaryForAccounts(serviceWiseAccounts);
        // A null summary is replaced by an object holding only a message, so the response always
        // carries a "result" object.
        if(null == resultObj)
        {
            resultObj = new JSONObject();
            resultObj.put("message", "EMPTY RESULT"); 
        }
        resultJson.put("result", resultObj);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultJson, action);
    }
    
    /**
     * Groups "service-store" strings into an object keyed by service, whose values are arrays of
     * store names in input order; for example "mail-s1, mail-s2,docs-x" gives
     * {"mail":["s1","s2"],"docs":["x"]}.
     */
    private JSONObject getServiceWiseAccounts(JSONArray accountsArray)
    {
        JSONObject serviceWiseAccounts = new JSONObject();
        for(int i=0;i<accountsArray.length();i++)
        {
            String account = accountsArray.getString(i);
            // Only the first two pieces are read, so "a-b-c" files store "b" under service "a"; an
            // entry without a hyphen has no second piece, and indexing it throws.
            final String[] parts = account.split("-"); 
            final String serviceName = parts[0].trim();
            final String storeName = parts[1].trim();
            // Repeated pairs are not deduplicated, so the same store name is appended again.
            if(serviceWiseAccounts.has(serviceName))
            {
                JSONArray storeNames = serviceWiseAccounts.getJSONArray(serviceName); 
                storeNames.put(storeName);
            }
            else
            {
                JSONArray storeNames = new JSONArray();
                storeNames.put(storeName);
                serviceWiseAccounts.put(serviceName, storeNames);
            }
        }
        return serviceWiseAccounts;
    }

    /**
     * Parses clientType with parseInt, which fails the same way as valueOf when the parameter is
     * missing.
     */
    public void showModuleWiseDocs(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        String service = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        int clientType = Integer.parseInt(request.getParameter("clientType"));
        // The replication choice comes from server configuration, not from the request, and is
        // read with false as the default.
        boolean useMaxDocsReplication = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.useMaxDocsReplicationForIndexStats, String.valueOf(false)));
        JSONObject resultJson = new JSONObject();
        IndexStats indexStats = new IndexStats(clientType);
        resultJson.put("result", indexStats.getModuleWiseDocs(service, storeName, useMaxDocsReplication));
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultJson, action);
    }
    
    /**
     * Returns statistics for one named field within the block given by blockID.
     */
    public void showFieldDetails(HttpServletRequest request,HttpServletResponse response, String action)throws Exception
    {
        String service = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        String field = request.getParameter("field");
        Integer clientType = Integer.valueOf(request.getParameter("clientType"));
        String blockID = request.getParameter("blockID");
        JSONObject resultJson = new JSONObject();
        IndexStats indexStats = new IndexStats(clientType);
        resultJson.put("result",indexStats.fieldStats(service, storeName, field, blockID));
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultJson, action);
    }
    
    /**
     * Returns statistics for every index file in the given block.
     */
    public void showAllIndexFiles(HttpServletRequest request,HttpServletResponse response, String action)throws Exception
    {
        String service = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        Integer clientType = Integer.valueOf(request.getParameter("clientType"));
        String blockID = request.getParameter("blockID");
        JSONObject resultJson = new JSONObject();
        IndexStats indexStats = new IndexStats(clientType);
        resultJson.put("result", indexStats.indexFileStats(service, storeName,blockID));
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultJson, action);
    }
    
    /**
     * Returns statistics for all fields of the given block in one response.
     */
    public void showAllFieldDetails(HttpServletRequest request,HttpServletResponse response, String action)throws Exception
    {
        String service = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        Integer clientType = Integer.valueOf(request.getParameter("clientType"));
        String blockID = request.getParameter("blockID");
        JSONObject resultJson = new JSONObject();
        IndexStats indexStats = new IndexStats(clientType);
        resultJson.put("result", indexStats.allFieldStats(service, storeName, blockID));
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultJson, action);
        
    }
    
    /**
     * Returns the block's metadata with its segment breakdown left out.
     */
    public void getIndexMetrics(HttpServletRequest request,HttpServletResponse response, String action)throws Exception
    {
        String service = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        Integer clientType = Integer.valueOf(request.getParameter("clientType"));
        String blockID = request.getParameter("blockID");
        JSONObject resultJson = new JSONObject();
        IndexStats indexStats = new IndexStats(clientType);
        JSONObject indexMetaInfo = indexStats.getBlockMetaInfo(service, storeName, blockID, null);
        // Dropping "Segment Detail" leaves only the summary metrics; remove does nothing if the
        // key is absent.
        indexMetaInfo.remove("Segment Detail");
        resultJson.put("result",indexMetaInfo);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultJson, action);
    }
    /**
     * Returns the field list of the given block.
     */
    public void getFieldsList(HttpServletRequest request,HttpServletResponse response, String action)throws Exception
    {
        String service = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        Integer clientType = Integer.valueOf(request.getParameter("clientType"));
        String blockID = request.getParameter("blockID");
        JSONObject resultJson = new JSONObject();
        IndexStats indexStats = new IndexStats(clientType);
        resultJson.put("result",indexStats.getBlockFields(service, storeName, blockID)); 
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultJson, action);
    }
    
    /**
     * Lists the services that have an index for the given store name; this handler ignores
     * clientType.
     */
    public void showServices(HttpServletRequest request,HttpServletResponse response, String action)throws Exception {
        String storeName = request.getParameter("storeName");
        // The management bean is looked up on each request rather than kept in a field.
        SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        List<String> servicesList = sgMgmtBean.getServicesForIndexedStoreName(storeName);
        JSONArray resultObj=new JSONArray();
        for(String service: servicesList){
            resultObj.put(service);
        }
        LOGGER.log(Level.INFO,resultObj.toString());
        // Unlike the other handlers, this one writes the array directly, with no "result" wrapper.
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObj, action);
    }    
}
