/*
 * Servlet that answers GET requests with the grid name for a service and store, as JSON under the
 * key GRID_NAME, resolved through MultiDFSGridConfigUtil.getGridNameInfo. On failure it first
 * tries SearchGridUtil.sendError with status 500. Only if that also throws does it fall back to
 * the local sendError, which sends a plain-text 500 carrying the exception message.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.util.MultiDFSGridConfigUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/*
* This Servlet provides the grid information as json
*/
public class SearchGridNameHandler extends HttpServlet {
    
    private static final Logger LOGGER = Logger.getLogger(SearchGridNameHandler.class.getName());

    /**
     * Last-resort error path: a failure here is only logged, because nothing else remains to try.
     */
    private void  sendError(HttpServletResponse response, int errorCode, String errorMsg)
    {
        try
        { 
            response.setContentType("text/plain");
            response.sendError(errorCode,"Grid name error : "+errorMsg);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Exception while sending error message",e);
        }
    }
    protected void doGet(HttpServletRequest request, HttpServletResponse response){
        
        try
        {
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            // Missing serviceName or storeName parameters are passed on as null; the lookup
            // decides what they resolve to.
            String gridName = MultiDFSGridConfigUtil.getGridNameInfo(serviceName,storeName,2);
            JSONObject resultObj = new JSONObject();
            resultObj.put("GRID_NAME",gridName);

            String jsonString = resultObj.toString();
            SearchGridUtil.writeToStream(response,jsonString);
        }
        catch(Exception ex){
            LOGGER.log(Level.WARNING,"Exception while sending search gridName for offline ",ex);
            try
            {
                // If this throws, the local sendError below still attempts a plain 500, which the
                // container may refuse if the response is already committed.
                SearchGridUtil.sendError(request,response,HttpServletResponse.SC_INTERNAL_SERVER_ERROR ,"Example Search Internal Error",10001);
            }
            catch(Exception e)
            {
                LOGGER.log(Level.SEVERE,"unable to send error message ",e);
                sendError(response,500,e.getMessage());
            }
        }
    }
}
