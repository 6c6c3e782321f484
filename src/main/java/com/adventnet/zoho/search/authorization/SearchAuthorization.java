/*
 * Asks owning services whether a user or store is authorized, and records failures. Most public
 * checks build a JSON "fields" object and call validateInService with an operation name such as
 * authorize_user, is_public, is_valid_store_name_for_service or authorize_user_to_trash_index.
 * validateInService sends the request through the SGMgmtBean's doOperationInService and reads the
 * boolean "valid" from the URL-decoded JSON reply. authorizeUserForEDiscovery instead builds its
 * own signed GET to a configured URL. isStoreNameInService consults local store-name records first
 * and calls the service only on a miss, recording a positive answer; isAuthorizedService repeats
 * that check across a support user's services.
 */
package com.adventnet.zoho.search.authorization;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.HttpResponseHolder;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SearchAuthorization {
	
	private static final Logger LOGGER = Logger.getLogger(SearchAuthorization.class.getName());

	public boolean authorizeUserToTrashIndex(String serviceName,String storeName,String zuid, String callbackDomainUrl) throws Exception
	{
		JSONObject fieldsForAuthorization = new JSONObject();
		fieldsForAuthorization.put("service_name", serviceName);
		fieldsForAuthorization.put("store_name", storeName);
		fieldsForAuthorization.put("zuid", zuid);
		
		// zuid travels as a string inside the fields JSON, under the operation name
		// authorize_user_to_trash_index.
		boolean authorizedUser = validateInService(serviceName,fieldsForAuthorization,"authorize_user_to_trash_index", callbackDomainUrl);
		return authorizedUser;

	}
	
	public boolean authorizeUserForEDiscovery(long requestId, long zuid) throws Exception
	{
		String serviceURL = SearchGridUtil.getSearchSystemProperty("EDISCOVERY_URL");
			String serviceName = SearchGridUtil.getSearchSystemProperty("EDISCOVERY_SERVICE");
            JSONObject fieldsForAuthorization = new JSONObject();
			// requestId and zuid are converted to strings before going into the fields JSON.
			fieldsForAuthorization.put("requestId", String.valueOf(requestId));
			fieldsForAuthorization.put("service_name", serviceName);
			fieldsForAuthorization.put("zuid", String.valueOf(zuid));


            // The query string carries fields and operation URL-encoded, followed by iscsignature
            // from SecurityUtil.sign(), which is appended without encoding.
            String parameterString = "fields" + "=" + URLEncoder.encode(fieldsForAuthorization.toString() ) + "&"+"operation"+"="+URLEncoder.encode("ediscovery_authorize_admin");
			parameterString += "&"+"iscsignature"+"="+SecurityUtil.sign();
			HttpURLConnection httpURLConnection = SearchGridUtil.doOperationInService(serviceURL+"/sgawebapi", parameterString, "GET");
			int responseCode = httpURLConnection.getResponseCode();
			// Any status other than 200 returns false here, whereas validateInService throws on a
			// non-200 reply.
			if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // response size is limited to 1 MB
                CommonUtils.copyStreamWithLimit(inputStream, bos, 1048576L);
                // The bytes are decoded with the platform default charset and URL-decoded before
                // parsing; a missing "valid" key makes getBoolean throw.
                String responseStr = new String(bos.toByteArray());
				JSONObject jsonObject = new JSONObject(URLDecoder.decode(responseStr));
				return (jsonObject.getBoolean("valid"));
			} else {
                return false;
            }

	}
	
	/**
	 * returns whether the user is authorized by the service for the given
	 * fields or not.
	 * 
	 * @param serviceName
	 *            the service to validate with
	 * @param fieldsForAuthorization
	 *            the fields sent to the service for authorization
	 * @param callbackDomainUrl
	 *            the domain url of the service, may be null
	 * @return true if the service authorizes the user, otherwise false
	 */
	public boolean authorizeUser(String serviceName,JSONObject fieldsForAuthorization,String callbackDomainUrl) throws Exception
	{
		
		boolean authorizedUser = validateInService(serviceName, fieldsForAuthorization, "authorize_user",callbackDomainUrl);
		return authorizedUser;

	}
	
	// This function checks with the services to see if the storename is public or not . If callback domain url is set, then we are calling services on the basis of callbackdomainurl . Else we are getting url from SearchGridUtil.getAlternateServiceURL
	 
	public boolean isPublic(String serviceName,JSONObject fieldsForAuthorization,String callbackDomainUrl) throws Exception
	{
		
		boolean isPublic = validateInService(serviceName, fieldsForAuthorization, "is_public",callbackDomainUrl);
		return isPublic;
	}	
	
	public boolean isValidStorenameForService(String serviceName,JSONObject fieldsForAuthorization,String callbackDomainUrl) throws Exception
	{
		
		boolean isValidStorename = validateInService(serviceName, fieldsForAuthorization, "is_valid_store_name_for_service",callbackDomainUrl);
		return isValidStorename;
	}

	private boolean validateInService(String serviceName, JSONObject fieldsForAuthorization, String operationType, String callbackDomainUrl) throws Exception {
		LOGGER.log(Level.FINER," in validateInService  {0}",fieldsForAuthorization);
		try
		{
			// Use callbackdomainurl absolutely . fall back to old behavior only if callbackdomainurl is null

			String storeName = null;
			// store_name is optional; without it storeName stays null and is passed as null to the
			// URL lookup and to doOperationInService.
			if(fieldsForAuthorization.has("store_name")){
				storeName = fieldsForAuthorization.getString("store_name");
			}
			
			String serviceURL = null;
			
			// serviceURL is used only in the error log below; the request itself is routed by
			// doOperationInService from serviceName, storeName and callbackDomainUrl.
			if(callbackDomainUrl!=null){
				serviceURL = callbackDomainUrl;
			}else{
				 serviceURL = SearchGridUtil.getAlternateServiceURL(serviceName,storeName);
			}
			
			
			// escaping auto escaped params in the value.
			String fieldsEncodeStr = URLEncoder.encode(fieldsForAuthorization.toString(), SearchGridUtil.ENCONDING);

			serviceURL += "/sgawebapi/";
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("fields", fieldsEncodeStr);
			SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean",
					"searchdb");
			HttpResponseHolder httpResponseHolder = sgMgmtBean.doOperationInService(serviceName, operationType, paramMap, storeName, callbackDomainUrl);

			int responseCode = httpResponseHolder.getResponseCode();
			LOGGER.log(Level.FINER,
					"Response code obtained for validating results is  {0}",
					responseCode);
			// A non-200 reply becomes an exception carrying the response body, or a placeholder
			// when the body is null, so callers see a failure rather than a false result.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				String errorStr = httpResponseHolder.getResJSONStr();
				if (errorStr == null) {
					errorStr = "InputStream or ErrorStream from HttpURLConnection is null";
				}
				LOGGER.log(
						Level.SEVERE,
						"Error  while validating search results:  Response code is {0} url is {1}\nError is {2}",
						new Object[] { responseCode, serviceURL, errorStr });
				LOGGER.log(Level.FINER," in validate from service errorStr " + errorStr);
				throw (new Exception(" Exception in getting authorization from services : " + errorStr));
			}

			String jsonString = httpResponseHolder.getResJSONStr();
			LOGGER.log(Level.FINER, "json object in tojson is {0}", jsonString);
			LOGGER.log(Level.FINER, "  jsonString : {0}", jsonString);
			// The reply is URL-decoded before parsing, and getBoolean throws if "valid" is missing
			// or not a boolean value.
			String decodedJSONString = URLDecoder.decode(jsonString, SearchGridUtil.ENCONDING);
			LOGGER.log(Level.FINER, "  decodedJSONString : {0}",decodedJSONString);
			JSONObject jsonObj =  new JSONObject(decodedJSONString);
			LOGGER.log(Level.FINER, " json object obtained after validation from Service {0} is   {1}", new Object[] {serviceName,jsonObj});
			boolean valid = jsonObj.getBoolean("valid");
			return valid;
		}catch(Exception e){
        	LOGGER.log(Level.WARNING,"excpetion while sending error message",e);
        	// Rethrown after logging, so the calling filters decide how to answer the request.
        	throw e;
        }

	}
	
	public void addAuthorizationErrorToDB(HttpServletRequest httpReq, String serviceName,String errorStr,String storeName) throws Exception
	{
		String zuid = null;
		// query may be null when the request has no such parameter; it is stored as it is.
		String query = httpReq.getParameter("query");
		try {

			LOGGER.log(Level.FINEST, "going to add to the database");

			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

			DataObject dataObj = persistence.constructDataObject();
			// When no user is logged in, zuid stays null and the ZID column is set to null.
			if(IAMUtil.getCurrentUser() != null){
				zuid = IAMUtil.getCurrentUser().getZUID() + "";
				LOGGER.log(Level.FINER, " in authorization : zuid is : {0}", IAMUtil.getCurrentUser().getZUID());
			    
			}
			Row row = new Row("SearchAuthorizationFailed");
			row.set("ERROR_TIME", System.currentTimeMillis());
			row.set("ZID", zuid);
			row.set("SEARCH_QUERY", query);
			row.set("SERVICE_NAME", serviceName);
			// ERROR_DETAILS holds a JSON string of the form {"Exception": errorStr}.
			row.set("ERROR_DETAILS", new JSONObject().put("Exception", errorStr)+"");
			row.set("STORE_NAME", storeName);
			dataObj.addRow(row);

			LOGGER.log(Level.FINEST, "before adding to db");

			persistence.add(dataObj);
			LOGGER.log(Level.FINEST, "after adding to the database");

		} catch (Exception e) { // just logging the exception, need not inform
								// to the
			// user.
			LOGGER.log(Level.SEVERE,
					"unable to add authorization failure to SearchAuthorizationFailed table in the db",
					e);
			LOGGER.log(Level.FINER, " zuid :{0}+ serviceName : {1}\n",new Object[] {zuid,serviceName});
		}

	}
	
	public boolean isStoreNameInService(String storeName,String serviceName) throws Exception
	{
		// A null callbackDomainUrl makes validateInService resolve the service URL through
		// SearchGridUtil.getAlternateServiceURL.
		return this.isStoreNameInService(storeName, serviceName,null);
        }

	/**
	 * true, if the storeName is fetched from search store name db for this
	 * service. if not in db , then the corresponding service of this search
	 * store will be called to authorize. If authorized, then put this store
	 * name to our table, else update its modified time.
	 * 
	 * @param storeName
	 * @param serviceName
	 * @param callbackDomainUrl
	 * @return whether the storeName belongs to the service
	 */
	public boolean isStoreNameInService(String storeName,String serviceName,String callbackDomainUrl) throws Exception
        {
		// The local lookup runs first; the remote service is called only when the store is not
		// recorded for this service.
		boolean isStoreNameExists = SearchGridUtil
				.isStoreNameExistsForService(storeName, serviceName);	
		
		JSONObject fieldsForAuthorization = new JSONObject();
		fieldsForAuthorization.put("service_name", serviceName);
		fieldsForAuthorization.put("store_name", storeName);
		
		if (!isStoreNameExists) {
			// Example: if store s is unknown locally and the service answers valid,
			// addStoreNameDetails records it so later calls are answered locally; if the service
			// answers invalid, only the modified time is updated and false is returned.
			isStoreNameExists = isValidStorenameForService(serviceName, fieldsForAuthorization,callbackDomainUrl);
			if (isStoreNameExists) {
				SearchGridUtil.addStoreNameDetails(storeName, serviceName,
						System.currentTimeMillis());
                        } else {
				SearchGridUtil.addStoreNameModifiedTime(serviceName, storeName);
			}
                }
		return isStoreNameExists;
        }
	
	

	/**
	 * This method will return true, if the given storeName is authorized for
	 * the support user. For every service associated with the given zuid,
	 * the storeName is validated for the corresponding serviceName.
	 * If storeName exists for any service, then return true
	 * 
	 * @param zuid
	 * @param storeName
	 * @param callbackDomainUrl
	 * @return whether the storeName exists in any of the user's services
	 */
	public boolean isAuthorizedService(String zuid,
			String storeName, String callbackDomainUrl) throws Exception {
		// Example: for services [a, b], a store found under a returns true without querying b, and
		// an empty list returns false. Each miss may call the service and write to the store-name
		// records.
		ArrayList servicesEnabled = SearchGridUtil.getServicesListForSupportUsers(zuid);

		Iterator servicesIterator = servicesEnabled.iterator();
		boolean isStoreNameAuthorized = false;
		while (servicesIterator.hasNext()) {
			String serviceName = (String)servicesIterator.next();
			isStoreNameAuthorized = isStoreNameInService(storeName, serviceName,callbackDomainUrl);
			if (isStoreNameAuthorized) {
				return isStoreNameAuthorized;
			}
		}
		return isStoreNameAuthorized;
	}
}
