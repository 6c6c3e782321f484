/*
 * Serves as the HTTP entry point for change collection; POST is handled the same way as GET. A
 * bulkChgArr parameter sends a JSON array to the bulk database insert. Without it, a single change
 * is checked against sharding rules. A reindex change is then written to DFS, and any other change
 * is mapped by the service's collector and inserted. With version "v1", a payload is
 * Base64url-decoded, decompressed, then URL-decoded. A failure is logged, and it is returned as a
 * 500 only when the DB-failure setting is true, which is the default.
 */
package com.adventnet.zoho.search.changecollector;

import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.offline.OfflineIndexUtil;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.ChangeCollectorUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LogChanges;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

/**
 * This servlet is used to collect changes for a particular
 * service.
 */

public class ChangeCollectorServlet extends HttpServlet
{
	private static final Logger LOGGER = Logger.getLogger(ChangeCollectorServlet.class.getName());

	/**
	 * This flag is passed to getLogMessageString when a failed request is logged.
	 */
	public static boolean isAllLogValuesNeeded=false;
	
    /**
     * A failure to send the error, such as an IllegalStateException from an already committed
     * response, is only logged, so the error path itself never throws.
     */
    private void sendError(HttpServletResponse response, String errorMsg) {
        try {
            response.setContentType("text/html");
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorMsg);
        }
        catch (Exception e) {
        	LOGGER.log(Level.WARNING,"unable to send error ", e);
        }
    }
    
	/**
	 * Accepts HTTP(s) POST requests for updating the
	 * change collector table; handled the same way as GET.
	 * @throws ServletException 
	 * @throws IOException 
	 */
	
    
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		doGet(request, response);
	}
	
	/**
	 * Collects either a bulk change array or a single change from the request.
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try	
		{
			long start = System.currentTimeMillis();
			
		    
			String collectorVersionID = request.getParameter("version");//"v1" marks a compressed request
		    String bulkPushAction = request.getParameter("bulkChgArr");
            String serviceName = request.getParameter("service");
            
            JSONArray bulkChangesArray = null;
            
			// Whether bulkChgArr is present picks the path here and again in the inner try.
			if(bulkPushAction != null) {
				if("v1".equalsIgnoreCase(collectorVersionID)){
					
					// These steps undo the sender's encoding in reverse order: URL-safe Base64,
					// then decompression, then URL decoding. Invalid Base64 throws
					// IllegalArgumentException, which the outer catch handles.
					byte[] decodedBytes = Base64.getUrlDecoder().decode(bulkPushAction);
					CompressorClient compressClient = ZSComponent.getCompressorClient();
					bulkPushAction = compressClient.deCompressAuto(decodedBytes);
					
					bulkPushAction = URLDecoder.decode(bulkPushAction, StandardCharsets.UTF_8);
				}
				
            	long startTime = System.currentTimeMillis();
            	// Parsing happens before the inner try, so malformed JSON skips the detailed
            	// request log and goes straight to the outer catch.
            	bulkChangesArray = new JSONArray(bulkPushAction);
            	int size = bulkChangesArray.length();
            	LOGGER.log(Level.FINEST,"Time taken for Validating  {0} rows is::::::::{1}", new Object[] {size,(System.currentTimeMillis()-startTime)});
            }
            // For single changes, bulkChangesArray is still null here.
            LogChanges.logChanges(serviceName, request, bulkChangesArray);
            LOGGER.log(Level.FINEST,"serviceName in changeCollector Servlet ::::::::::{0}",serviceName);
           
            try {
				
				if(bulkPushAction != null) {
					
					ChangeCollectorUtil.insertBulkChangesToDB(serviceName, bulkChangesArray);
				}
				else {
					String changeType = request.getParameter("CHANGE_TYPE");
				        // The store name for the reindex and trash check comes from the ZID
				        // parameter. The check just below instead reads the parameter named by the
				        // configured store-name key.
				        String storeName = request.getParameter("ZID");
				        String moduleId = request.getParameter("MODULE_ID");
					String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
				        // Module ID -1 is not allowed for sharding enabled users
				        if ("40".equalsIgnoreCase(changeType) || "42".equalsIgnoreCase(changeType)) {
				        	// This sharding check runs only for change types "40" and "42", and it
				        	// rejects a module ID of -1.
				        	if (IndexShardUtil.isShardEnabled(request.getParameter(storeNameKey), serviceName) && moduleId.equalsIgnoreCase("-1")) {
				        		throw new Exception("User has been enabled for sharding, so Module ID -1 is blacklisted");
				        	}
				        }
					// Reindex and trash-index change types are rejected for stores that have
					// sharding enabled.
					if((SearchDFSConstants.CHANGE_TYPE.REINDEX_CHANGE+"").equalsIgnoreCase(changeType) || (SearchDFSConstants.CHANGE_TYPE.TRASH_INDEX_CHANGE+"").equalsIgnoreCase(changeType)) {
						if(IndexShardUtil.isShardEnabled(storeName,serviceName)){
							throw new Exception("User has been enabled to sharding, so operation is blacklisted");
						}
					}
					
					// Reindex changes bypass the database and are written to DFS along with the
					// offline append token.
					if(OfflineIndexUtil.isReindexChange(changeType)) {
						
						String reindexChange = request.getParameter("reindexChange");
						// The reindexChange payload is decoded only when it is present and the
						// version is "v1"; otherwise the raw parameter is parsed as JSON.
						if(reindexChange != null && "v1".equalsIgnoreCase(collectorVersionID)){
							byte[] decodedBytes = Base64.getUrlDecoder().decode(reindexChange);
							CompressorClient compressClient = ZSComponent.getCompressorClient();
							reindexChange = compressClient.deCompressAuto(decodedBytes);
							reindexChange = URLDecoder.decode(reindexChange, StandardCharsets.UTF_8);
						}
						String reIndexToken = request.getParameter("OFFLINE_APPEND_INDEX_UUID");
						JSONArray changeObjArray =new JSONArray(reindexChange);
						LogChanges.logChanges(serviceName, request, changeObjArray);
						
						DFSUtil.writeChangesInDFS(serviceName,storeName,moduleId,changeObjArray, changeType, reIndexToken);
					}
					else
					{
						// Here the collector is used only to build the change map; the insert
						// itself, keyed by change type, is done by ChangeCollectorUtil.
						ChangeCollector changeCollector = ChangeCollectorFactory.getChangeCollector(serviceName);
						HashMap changeValMap = changeCollector.getChangeMap(request,serviceName);
						ChangeCollectorUtil.insertSingleChangeToDB(serviceName, changeValMap, changeType);
					}
				}
			}
			catch(Exception e) {
				// The inner catch logs the request details and rethrows, leaving the outer catch
				// to decide the response.
				String requestStr = SearchGridUtil.getLogMessageString(serviceName, request, bulkChangesArray, isAllLogValuesNeeded);
				LOGGER.log(Level.SEVERE,"Exception while adding change to db. request object is : {0}", requestStr);
				throw e;
			}

			LOGGER.log(Level.FINE, "Time taken for collecting change for service {0} is {1} ms", new Object[] {serviceName,(System.currentTimeMillis() - start)});
			// On success only the content type is set; no body is written.
			response.setContentType("text/html");
		}
		catch(Throwable th){
			LOGGER.log(Level.SEVERE, "Exception while getting change and adding it for processing ", th);
			boolean dbfailedEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.isDBFailureEnabled, "true"));
            if(dbfailedEnabled){
                this.sendError(response, th.getMessage());
            }
            
		}
	}
}
