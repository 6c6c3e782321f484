/*
 * Returns record-count statistics for a store as JSON on GET. doGet reads service_name, index_key,
 * api_key, operation and query, checks that the API key covers the service and that index_key is
 * present, then dispatches on operation. Only get_total_records_count produces output: it runs a
 * one-result search through SearchAdminBean and reports the total count. Errors become HTTP 500
 * responses, structured for SearchException and plain text otherwise.
 */
package com.adventnet.zoho.search;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.SearchAdminBean;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**This servlet class is used to get statistics of users data
 */
public class StatisticsServlet extends HttpServlet {

	private static final Logger LOGGER = Logger.getLogger(ServiceQueueDetailsServlet.class.getName());
	
	private static final String GET_TOTAL_RECORDS_COUNT_OPERATION = "get_total_records_count";
	
	private void sendError(HttpServletResponse response, int errorCode, String errorMsg){
		try{
			response.setContentType("text/plain");
			response.sendError(errorCode," SEARCH_ERROR : "+errorMsg);
		}
		catch(Exception e){
			LOGGER.log(Level.WARNING, "excpetin while sending error message", e);
		}
	}
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try{
			String serviceName                      = request.getParameter("service_name");
			String storeName 						= request.getParameter("index_key");
			String apiKey               			= request.getParameter("api_key");
			String operation						= request.getParameter("operation");
			String query 							= request.getParameter("query");
			// clientType defaults to 2 and module_id to an empty string when absent. A non-numeric
			// clientType throws NumberFormatException and ends in a plain-text 500.
			int clientType	= 2;
			if(request.getParameterMap().containsKey("clientType")){
				clientType 							= Integer.parseInt(request.getParameter("clientType"));
			}
			String moduleId							= "";
			if(request.getParameterMap().containsKey("module_id")){
				moduleId							= request.getParameter("module_id");
			}
			ArrayList serviceNames					= (ArrayList) SearchGridUtil.getServicesForKey(apiKey);
            // The key check runs before the store check, so a request failing both reports error
            // 10702.
            if(!serviceNames.contains(serviceName)){
                throw new SearchException(10702,"The services provided does not match with the api key. services "+serviceName);
            }
            if(storeName == null){
            	throw new SearchException(10701," storename is null. check the parameters");
            }
            String statsStr = "";
            // A missing operation makes this String switch throw NullPointerException, which is
            // handled as a plain 500. Any other unknown operation writes an empty body.
            switch(operation){
            case GET_TOTAL_RECORDS_COUNT_OPERATION : 
            	statsStr = getRecordCount(serviceName,storeName, moduleId, query,clientType);
            	break;
            default:
            	break;
            }
            response.setContentType("text");
            SearchGridUtil.writeToStream(response, statsStr);
		}
		catch (SearchException searchException){
			LOGGER.log(Level.SEVERE,"Search Exception . error code : {0}, message : {1} ",new Object[]{searchException.getErrorCode(),searchException.getMessage()});
			LOGGER.log(Level.SEVERE,"Search Exception is ", searchException);
			try{
				// This call passes "json" as an extra argument to SearchGridUtil.sendError, unlike
				// the call in the other servlets.
				SearchGridUtil.sendError(request, response, 500, searchException.getMessage(),"json", searchException.getErrorCode());
			}
			catch(Exception ex){
				LOGGER.log(Level.SEVERE, "Error while sending response ", ex);
				sendError(response, 500, ex.getMessage());
			}
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE, "unable to send error message ", e);
			sendError(response, 500, e.getMessage());
		}
		catch (Throwable t) {
			LOGGER.log(Level.SEVERE, "Exception thrown while searching ", t);
			try{
				SearchGridUtil.sendError(request, response, 500, "Zoho Search Internal Error","json", 10001);
			}
			catch(Exception e){
				LOGGER.log(Level.SEVERE, "unable to send error message ", e);
				sendError(response, 500, t.getMessage());
			}
		}
	}
	/**This method is used to get total records count of users data
	 */
	private String getRecordCount(String serviceName, String storeName, String moduleId,String query,int clientType)
			throws Exception, NumberFormatException, JSONException {
		// Only one result is requested, from offset 0, because the search is used just for its
		// total count.
		int start 						= 0;
		int numberOfResults 			=1;;
		boolean isSearchValidation 		= false;
		JSONObject recordCountJson 		=new JSONObject();
		boolean isSortDescending 		= false;
		String sortField = "";
		SearchAdminBean searchAdminBean 	= (SearchAdminBean)BeanUtil.lookup("SearchAdminBean", "searchdb");
		HashMap searchResultMap 		= searchAdminBean.getSearchResultAsMap(serviceName, storeName, query, start,numberOfResults, null, isSearchValidation, "", "", moduleId, sortField, "", isSortDescending, SearchQueryObject.SORT_RELEVANCE, clientType);

		int recordCount = 0;
		// Example: a totalResultCount of 42 gives {"total_records_count":42}, and an errorMessage
		// becomes {"error": message}. With neither key the result is {}.
		if(searchResultMap.containsKey("totalResultCount")) {
			// The count is parsed from its text form, so a value that is not a plain integer, or
			// one beyond int range, throws NumberFormatException.
			recordCount = Integer.parseInt(""+searchResultMap.get("totalResultCount"));
			recordCountJson.put("total_records_count",recordCount);
		}
		else if(searchResultMap.containsKey("errorMessage")){
			String message = ""+searchResultMap.get("errorMessage");
			recordCountJson.put("error", message);
		}
		return recordCountJson.toString();
	}
}
