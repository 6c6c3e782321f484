/*
 * Answers a GET with JSON holding the document and deleted-document counts of a store's index for
 * a service, read through IndexStats with client type 2. It first checks that the service is
 * indexed under that store. Failures are reported under an "exception" key rather than as an HTTP
 * error.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.bean.SGMgmtBean;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class DFSDocsCountServlet extends HttpServlet{


    private static final Logger LOGGER = Logger.getLogger(DFSDocsCountServlet.class.getName());

    /**
     * Both parameters must be present and non-empty; otherwise the response is an empty JSON
     * object. Each early exit writes its own response before returning, and every other path
     * writes once at the end.
     */
    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response) throws IOException {

        String storeName = request.getParameter("storename");
        String serviceName = request.getParameter("servicename");
        JSONObject resJson = new JSONObject();
        try {

            if (storeName != null && !storeName.isEmpty() && serviceName != null && !serviceName.isEmpty()) {
                if (!isValidStoreName(storeName, serviceName)) {
                    resJson.put("exception", "Invalid store name / service does not belong to store name");
                    AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resJson, "getDFSDocsCount");
                    return;
                }

                IndexStats indexStats = new IndexStats(2);

                JSONObject indexStatsObj = indexStats.indexStats(serviceName, storeName);
                // A null stats result is reported as the store having no blocks.
                if(indexStatsObj == null){
                    resJson.put("exception", "No blocks found for store name");
                    AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resJson, "getDFSDocsCount");
                    return;
                }

                // Counts are sent as strings, with "No Data" in place of a missing key.
                String noOfDocs = indexStatsObj.has("No of Docs") ? String.valueOf(indexStatsObj.getLong("No of Docs")) : "No Data";
                String noOfDelDocs = indexStatsObj.has("No of Deleted Docs") ? String.valueOf(indexStatsObj.getLong("No of Deleted Docs")) :"No Data";

                resJson.put("no_of_docs_in_dfs",noOfDocs);
                resJson.put("no_of_deleted_docs_in_dfs",noOfDelDocs);

            }
        }catch(Exception ex){
            // Logged only at FINE; the caller gets the message in the response.
            LOGGER.log(Level.FINE,"Exception while getting indexstats for store name: {0} service name:{1} exception message :: {2}",new Object[]{storeName,serviceName,ex.getMessage()});
            resJson.put("exception", ex.getMessage());
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resJson, "getDFSDocsCount");
    }

    /**
     * Valid only when the service appears among the services indexed for this store name.
     */
    private boolean isValidStoreName(String storeName,String serviceName) throws Exception{
        SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        List<String> servicesList = sgMgmtBean.getServicesForIndexedStoreName(storeName);
        return servicesList.contains(serviceName);
    }
}
