/*
 * Serves synonym administration requests over HTTP: GET and POST both go to execute, which
 * resolves the store name, checks the data space and dispatches on the "action" parameter. The
 * reserveScope action creates the data space, and every other action needs it to exist already.
 * GET supports only getSynonyms, handled in doGetAction. POST handles adding, uploading, updating
 * and deleting synonyms and their entries in doPostAction, through the AccountSynonymBean looked
 * up for the store. The response body is JSON for both success and failure.
 */
package com.adventnet.zoho.search.synonym;

import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.results.SearchResObjMarshaller;
import com.adventnet.zoho.search.util.ScopeInfo;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynonymServlet extends HttpServlet {

	private static final Logger LOGGER = Logger.getLogger(SynonymServlet.class.getName());
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		execute(request, response, true);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		execute(request, response, false);
	}
	
	/**
	 * isDoGet picks the read or write path. Writing the body in the finally block means success
	 * and error both emit exactly one response, since the return inside the catch still runs
	 * finally.
	 */
	private void execute(HttpServletRequest request, HttpServletResponse response, boolean isDoGet) {
		
		String service = request.getParameter("service");
		String storeNameFromRequest = request.getParameter("store_name");
		String action = request.getParameter("action");
		String responseStr = "";
		try {
			// A failure here is caught below and turned into an error response.
			String storeName = SynonymConfigUtil.validateAndGetStoreName(service, storeNameFromRequest);
			String status = "success";
			
			JSONObject finalJSON;
			// A missing "action" parameter makes this throw NullPointerException, which the catch
			// turns into a 500 error response.
			if (action.equals("reserveScope")) {
				if (SearchGridUtil.isDataSpaceExists(storeName)) {
					throw new Exception("Dataspace already exists");
				}
				// If creation returns false, the reply is a normal JSON body with status "failed",
				// not an error response.
				boolean isSuccess = SearchGridUtil.createDataSpaceForUser(storeName);
				finalJSON = new JSONObject();
				if (!isSuccess) {
					status = "failed";
				}
			} else {
				// Reads and writes both need an existing data space.
				if (!SearchGridUtil.isDataSpaceExists(storeName)) {
					throw new Exception("Dataspace not exists. Kindly create dataspace & try again");
				}
				
				if (isDoGet) {
					finalJSON = doGetAction(request, action, storeName);
				} else {
					doPostAction(request, action, storeName);
					// Write actions return no payload, so the body carries only action and status.
					finalJSON = new JSONObject();
				}
			}
			finalJSON.put("action", action);
			finalJSON.put("status", status);
			responseStr = finalJSON.toString();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Synonym Exception is ", e);
			String errorMsg = e.getMessage();
			int errorCode = 500;
			// For a SynonymException, its code and message replace the defaults of 500 and the
			// exception's own message.
			if (e instanceof SynonymException) {
				SynonymException synonymException = (SynonymException) e;
				LOGGER.log(Level.SEVERE, "Synonym Exception. Error code : {0}, message : {1} ", new Object[] { synonymException.getErrorCode(), synonymException.getErrorMsg() });
				errorCode = synonymException.getErrorCode();
				errorMsg = synonymException.getErrorMsg();
				
				SynonymError synonymError = synonymException.getError();
				if (synonymError != null && synonymError.containsError()) {
					LOGGER.log(Level.SEVERE, "Synonym Exception. Error Object: {0}", new Object[] { synonymError.getErrors() });
				}
			}
			
			SearchResObjMarshaller seResObj = new SearchResObjMarshaller();			
            responseStr = seResObj.toJSONError(errorCode, errorMsg, action, request.getRequestURI());
            // The HTTP status is 500 whatever errorCode is; errorCode only appears inside the JSON
            // body.
            response.setStatus(500);
            return;
		} finally {
			response.setContentType("application/json");
			SearchGridUtil.writeToStream(response, responseStr);
		}
	}

	private JSONObject doGetAction(HttpServletRequest request, String action, String storeName) throws Exception {
		AccountSynonymBean synonymBean = (AccountSynonymBean) BeanUtil.lookup("AccountSynonymBean", storeName);
		ScopeInfo scopeInfo = new ScopeInfo(storeName);
		
		if (action.equals("getSynonyms")) {
			// start and limit are required: a missing or non-numeric value throws
			// NumberFormatException, while a missing type becomes -1.
			int start = Integer.valueOf(request.getParameter("start"));
			int limit = Integer.valueOf(request.getParameter("limit"));
			int type = request.getParameter("type") != null ? Integer.parseInt(request.getParameter("type")) : -1;
			
			SynonymDataHolder synonymDataHolder = synonymBean.getSynonymData(scopeInfo, type, start, limit);
			JSONObject finalJSON = synonymDataHolder.toJSON();
			return finalJSON;
		}
		// Any other GET action is rejected.
		throw new Exception("Invalid Action");
	}
	
	private void doPostAction(HttpServletRequest request, String action, String storeName) throws Exception {
		AccountSynonymBean synonymBean = (AccountSynonymBean) BeanUtil.lookup("AccountSynonymBean", storeName);
		ScopeInfo scopeInfo = new ScopeInfo(storeName);
		
		if (action.equals("addSynonym") || action.equals("uploadSynonym")) {
			if (action.equals("addSynonym")) {
				JSONArray synonymArray = SearchGridUtil.getValidatedJSONArray(request, "data");
				
				synonymBean.addSynonym(scopeInfo, synonymArray);
			} else {
				UploadedFileItem uploadedFileItem = SearchGridUtil.getUploadedFileItem(request, "synonym_data");
				String fileName = uploadedFileItem.getFileName();
		        // The extension is everything after the first dot, so "syn.json" gives "json" but
		        // "syn.v2.json" gives "v2.json" and is rejected; a name with no dot gives indexOf
		        // -1, so the whole name is compared.
		        String contentType = fileName.substring( fileName.indexOf(".") + 1 , fileName.length());
				if(!contentType.equals("json")){
					throw new Exception("Invalid file extension");
				}

				synonymBean.uploadSynonym(scopeInfo, uploadedFileItem.getUploadedFile());
			}
		} else {
			// Every remaining action needs synonym_id, and it is parsed before the action is
			// checked, so an unknown action without synonym_id fails on parsing rather than with
			// "Invalid Action".
			long synonymId = Long.valueOf(request.getParameter("synonym_id"));
			
			if (action.equals("updateSynonymKey")) {
				String key = request.getParameter("key");
				synonymBean.updateSynonymKey(scopeInfo, synonymId, key);
			} else if (action.equals("deleteSynonym")) {
				synonymBean.deleteSynonym(scopeInfo, synonymId);
			} else if (action.equals("addSynonymEntry")) {
				// Several values may be sent under the same parameter name.
				String[] values = request.getParameterValues("values");
				synonymBean.addSynonymEntry(scopeInfo, synonymId, values);
			} else if (action.equals("updateSynonymEntry")) { 
				long entryId = Long.valueOf(request.getParameter("entry_id"));
				String value = request.getParameter("value");
				synonymBean.updateSynonymEntry(scopeInfo, synonymId, entryId, value);
			} else if (action.equals("deleteSynonymEntry")) {
				long entryId = Long.valueOf(request.getParameter("entry_id"));
				synonymBean.deleteSynonymEntry(scopeInfo, synonymId, entryId);
			} else {
				throw new Exception("Invalid Action");
			}
		}
	}

}
