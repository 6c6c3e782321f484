/*
 * Handles POST requests that trash every index of a store. Before TrashIndexHandler.handleAllIndex
 * runs, three checks must pass: the caller's API key must map to the named service, the store must
 * belong to that service, and the current user must be allowed to trash it. Requests for the docs
 * and wsdocs services take a short path in doPost that writes nothing on success. All other
 * services go through doPostTrashIndexServlet, which reports the handler's result as JSON or as a
 * 403 with code 10707. Every failure is logged and sent through SearchGridUtil.sendError, and the
 * plain-text sendError here is the fallback when that call itself throws.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.iam.IAMUtil;
import com.adventnet.zoho.search.authorization.SearchAuthorization;
import com.adventnet.zoho.search.mgmt.TrashIndexHandler;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class TrashIndexServlet extends HttpServlet
{
    private static final Logger LOGGER = Logger.getLogger(TrashIndexServlet.class.getName());

    /**
     * Last-resort reply, used when SearchGridUtil.sendError fails: it writes a plain-text error
     * with the given status and a TRASH_ERROR prefix. If this also throws, for example because the
     * response is already committed, the failure is only logged.
     */
    private void sendError(HttpServletResponse response, int errorCode, String errorMsg)
    {
        try
        {
            response.setContentType("text/plain");
            response.sendError(errorCode," TRASH_ERROR : "+errorMsg);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"excpetin while sending error message",e);
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        // Format name handed to SearchGridUtil.sendError for every error body written by this
        // method.
        String resultType = "json";
        String serviceName = request.getParameter("service_name");
        String storeName = request.getParameter("index_key");
        // The docs and wsdocs services, matched in any case, get a shorter flow. All three checks
        // share one 403 with code 10706, and a successful trash writes no body.
        if(serviceName.equalsIgnoreCase("docs") || serviceName.equalsIgnoreCase("wsdocs"))
        {
            try
            {
                // The API key decides which services the caller may act on, and the named service
                // must be among them.
                List serviceList = SearchGridUtil.getServicesForKey(request.getParameter("api_key"));
                String callbackDomainUrl = request.getParameter("callback_domain");
                // The current user's ZUID is turned into a string, the form the trash
                // authorization check takes.
                String zuid = ""+IAMUtil.getCurrentUser().getZUID();
                SearchAuthorization searchAuthorization = new SearchAuthorization();
                // The checks short-circuit in this order, so the two SearchAuthorization lookups
                // run only if the key-to-service check passes.
                if(!serviceList.contains(serviceName) || !searchAuthorization.isStoreNameInService(storeName,serviceName,callbackDomainUrl)
                        || !searchAuthorization.authorizeUserToTrashIndex(serviceName,storeName,zuid,callbackDomainUrl))
                {
                    LOGGER.log(Level.SEVERE," In trash index servlet, authorization failure storename : {0} , servicename : {1} ",new Object[]{storeName, serviceName});
                    response.setStatus(403);
                    SearchGridUtil.sendError(request, response,403,"INVALID_ACCESS. Authorization Failed",resultType,10706);
                    return ;
                }
                // The boolean result is ignored here, while the general path turns false into a
                // 403.
                TrashIndexHandler.handleAllIndex(serviceName, storeName);
            }
            catch(Throwable t)
            {
                // Catching Throwable means even Errors become a 500 with code 10001 rather than
                // reaching the container.
                LOGGER.log(Level.SEVERE,"Exception thrown while trashing index ",t);
                try
                {
                    SearchGridUtil.sendError(request, response, 500, "Zoho Search Internal Error", resultType, 10001);
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.SEVERE,"unable to send trash failed error message ",e);
                    // This fallback carries the original failure's message, not the message from
                    // the failed send.
                    sendError(response, 500, t.getMessage());
                }
            }
            // Returning here keeps the docs path from falling through to the general handler.
            return ;
        }
        
        doPostTrashIndexServlet(request,response);
    }
    
    /**
     * General trash path. It checks the key-service match, then store membership and user
     * permission inside an inner try that turns any failure into a 403 with code 10706, and
     * finally reports whether the handler trashed the store.
     */
    protected void doPostTrashIndexServlet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException 
    {
        String resultType = "json";
        try
        {
            LOGGER.log(Level.INFO," In trash index servlet ");
            String apiKey = request.getParameter("api_key");
            List serviceList = SearchGridUtil.getServicesForKey(apiKey);
            String serviceName = request.getParameter("service_name");
            String callbackDomainUrl = request.getParameter("callback_domain");
            if(!serviceList.contains(serviceName))
            {
                // This check sits outside the inner try, so a mismatch reaches the outer Exception
                // handler and becomes a 500 with code 10001, not a 403.
                throw new Exception("service name and apikey do not match");
            }
            String storeName = request.getParameter("index_key");
            LOGGER.log(Level.INFO," In trash index servlet for storeName"+storeName);
            String zuid = ""+IAMUtil.getCurrentUser().getZUID();
            try
            {
                // The start time is used only for the authorization timing log below.
                long start = System.currentTimeMillis();
                SearchAuthorization searchAuthorization = new SearchAuthorization();
                boolean isStoreNameExists = searchAuthorization.isStoreNameInService(storeName,serviceName,callbackDomainUrl);
                if(!isStoreNameExists)
                {
                    String message = "Authorization Failed. storename "+storeName+" is not present in service "+serviceName;
                    throw new Exception(" Exception while renaming  :  "+message);
                }
                boolean isZuidAuthorizedToTrash = searchAuthorization.authorizeUserToTrashIndex(serviceName,storeName,zuid,callbackDomainUrl);
                if(!isZuidAuthorizedToTrash)
                {
                    String message = "Authorization Failed. zuid "+zuid+" does not have access to trash index for "+storeName+"in service "+serviceName;
                    throw new Exception(" Exception while renaming  :  "+message);
                }
                LOGGER.log(Level.INFO,"  In trash index servlet, time taken for authorization "+(System.currentTimeMillis() - start));
            }
            catch(Exception e)
            {
                LOGGER.log(Level.SEVERE," In trash index servlet, authorization failure storename : {0} , servicename : {1} ",new Object[]{storeName, serviceName});
                response.setStatus(403);
                SearchGridUtil.sendError(request, response,403,"INVALID_ACCESS. "+e.getMessage(),resultType,10706);
                // Rethrowing passes the failure to the outer catch blocks, which log it again.
                throw e;
            }
            // A false result is reported as a 403 with code 10707; its message ties that case to
            // the service having no separate DFS path on the search servers.
            boolean isTrashed = TrashIndexHandler.handleAllIndex(serviceName, storeName);
            if(isTrashed){
               writeResponse(response,Boolean.TRUE);
            } 
            else {
                LOGGER.log(Level.SEVERE," In trash index servlet, separate path not enabled for storename : {0} , servicename : {1} ",new Object[]{storeName, serviceName});
                response.setStatus(403);
                SearchGridUtil.sendError(request, response,403,"INVALID_ACCESS. As your service does not have separate dfs path in search servers, your service is not allowed "
                        + "to call this trash api ",resultType,10707);
            }
        }
        catch(SearchException searchException)
        {
            // This catch comes ahead of the general Exception handler, so the exception's own
            // error code reaches the reply instead of 10001.
            LOGGER.log(Level.SEVERE, "Search Exception . error code : {0}, message : {1} ", new Object[]{searchException.getErrorCode(), searchException.getMessage()});
            LOGGER.log(Level.SEVERE,"Search Exception is ",searchException);
			try
			{
				// This overload takes no result type, unlike the other sendError calls in this
				// class.
				SearchGridUtil.sendError(request,response,500,searchException.getMessage(),searchException.getErrorCode());
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.SEVERE,"Error while sending response ",ex);
                sendError(response,500,ex.getMessage());
			}
        }
        catch(Exception e)
        {
			LOGGER.log(Level.SEVERE,"unable to trash index",e);
			try
			{
                response.setStatus(500);
                SearchGridUtil.sendError(request,response,500,e.getMessage(),resultType,10001);
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.SEVERE,"unable to send trash failed error message ",ex);
                sendError(response,500,ex.getMessage());
			}
		}
        catch(Throwable t)
        {
            // This catches Errors and other Throwables that are not Exceptions, so they too end as
            // a 500 reply with code 10001.
            LOGGER.log(Level.SEVERE,"Exception thrown while trashing index ",t);
			try {
				SearchGridUtil.sendError(request,response,500,"Zoho Search Internal Error", resultType,10001);
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE,"unable to send trash failed error message ",e);
				sendError(response,500,t.getMessage());
			}
        }
    }

    /**
     * The success body is a JSON object with the single key is_index_renamed. The only caller
     * passes true, so a trash reply always reads true.
     */
    private void writeResponse(HttpServletResponse response, boolean isRenamed) throws Exception{
        JSONObject renameObject = new JSONObject();
        renameObject.put("is_index_renamed", isRenamed);
        response.setContentType("text");
        String jsonString = renameObject.toString();
        SearchGridUtil.writeToStream(response, jsonString);
    }
}
