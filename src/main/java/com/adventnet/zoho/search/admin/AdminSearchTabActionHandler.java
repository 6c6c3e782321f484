/*
 * Serves admin-page search requests over HTTP. It reads query, paging, sort, vector and analytics
 * parameters from the servlet request, narrows the query to a module when one is given, checks
 * store authorization for support users, runs the search through a looked-up SearchAdminBean and
 * writes a JSON reply. Block-specific searches first confirm, against the DFS chunk list, that the
 * block lives on the chosen IP; the same chunk list backs the block-details listing and the
 * criteria match count. Every public handler ends by passing a JSONObject to
 * AdminPageUtil.writeToStreamAndSetHeadersForJSON, and known failures are reported as errorMsg or
 * status fields in that JSON.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.iam.IAMException;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.SearchPolicyUtil;
import com.adventnet.zoho.search.ZSSearchUtil;
import com.adventnet.zoho.search.authorization.SearchAuthorization;
import com.adventnet.zoho.search.bean.SearchAdminBean;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.plugin.FieldConfigPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.querybuilder.QueryHelper;
import com.adventnet.zoho.search.querybuilder.QueryToXMLConverter;
import com.adventnet.zoho.search.results.AdminPageException;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminSearchTabActionHandler {

	private static final Logger LOGGER = Logger.getLogger(AdminSearchTabActionHandler.class.getName());

	/**
	 * Handles one admin search in this order: validate the optional vector parameters, append the
	 * module filter, choose the DFS client type, authorize, then search either all blocks or one
	 * block on one node. The bean's result map is reshaped into resObj: counts, analytics and
	 * timing move into their own keys, so resultMap is sent with the hits only.
	 */
	public void getSearchResults(HttpServletRequest request, HttpServletResponse response, String action)
			throws Exception {
		String service = request.getParameter("service");
		String indexName = request.getParameter("indexName");
		String query = request.getParameter("query");
		// startVal, endVal and sortCriteria go through Integer.parseInt outside any try block, so
		// a missing or non-numeric value throws NumberFormatException to the caller before any
		// search runs.
		int startvalue = Integer.parseInt(request.getParameter("startVal"));
		int endvalue = Integer.parseInt(request.getParameter("endVal"));
		String indexTypeStr = request.getParameter("indexType");
		boolean validation = Boolean.parseBoolean(request.getParameter("validation"));
		String validateUserNameVal = request.getParameter("validateUserName");
		String sortField = request.getParameter("sortFieldName");
		String scoreAlgorithm = request.getParameter("scoreAlgorithm");
		String isDescOrderStr = request.getParameter("isDescOrder");
		boolean isDescOrder = Boolean.parseBoolean(isDescOrderStr);
		int sortCriteria = Integer.parseInt(request.getParameter("sortCriteria"));
		String moduleId = "";
		JSONObject resObj = new JSONObject();
		String queryType = request.getParameter("queryType");
		String vectorQuery = request.getParameter("vectorQuery");
		String vectorField = request.getParameter("vectorField");
		String isBlockSpecificSearchStr = request.getParameter("isBlockSpecificSearch");
		boolean isBlockSpecificSearch = Boolean.parseBoolean(isBlockSpecificSearchStr);
		boolean explainRequired = false;
		// Only SearchAdmin and SearchViewer callers can ask for score explanations; for everyone
		// else explainRequired stays false whatever the parameter says.
		if(request.isUserInRole("SearchAdmin") || request.isUserInRole("SearchViewer")) {
			String explainRequiredInStr = request.getParameter("explainRequired");
			explainRequired = explainRequiredInStr.equals("true");
		}

		JSONArray analyticsParamsObj = new JSONArray();
		if (request.getParameter("analytics") != null) {
			analyticsParamsObj = new JSONArray(request.getParameter("analytics"));
		}

		boolean isXMLQuery = false;
		// Only the value "xml" selects XML handling, both for combining the module filter and for
		// the search itself; any other value treats query as classic Lucene syntax.
		if (queryType.equals("xml")) {
			isXMLQuery = true;
		}
		// Vector checks run when vectorField is present and either it or vectorQuery is non-blank.
		// A vector search needs a moduleId, and the field must be one the service's
		// FieldConfigPlugin lists for that index and module; only then must both values be
		// non-blank. Example: vectorField "emb" is listed but vectorQuery is "  ", so the reply is
		// "please add both vector field and vector Query". Any message here ends the request with
		// a reply carrying only errorMsg.
		if (vectorField != null && (!vectorField.trim().isEmpty() || !vectorQuery.trim().isEmpty())) {
			String vectorExceptionMsg = "";
			if (!request.getParameterMap().containsKey("moduleId")) {
				vectorExceptionMsg = "All module search won't work for vector service";
			} else {
				moduleId = request.getParameter("moduleId");
				FieldConfigPlugin plugin = PluginProvider.getFieldConfigPlugin(service);
				ArrayList<String> vectorFields = plugin.getVectorFieldsList(service, indexName, moduleId);
				if (vectorFields.isEmpty() || !vectorFields.contains(vectorField)) {
					vectorExceptionMsg = "Given Vector Field not present for the service";
				} else {
					if (vectorField.trim().isEmpty() || vectorQuery.trim().isEmpty()) {
						vectorExceptionMsg = "please add both vector field and vector Query";
					}
				}
			}
			if (!vectorExceptionMsg.trim().isEmpty()) {
				resObj.put("errorMsg", vectorExceptionMsg);
				AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
				return;
			}
		}

		// For services other than crm with a non-blank moduleId, the query is ANDed with a term on
		// the module-id field, whose name depends on the service's field model. Example: the
		// string query "title:foo" with moduleId "12" becomes "(title:foo) AND <key> : 12", and
		// the moduleId is escaped so its special characters stay literal. For crm the moduleId is
		// still passed to the bean, but the query text is left as it is.
		if (request.getParameterMap().containsKey("moduleId")) {
			moduleId = request.getParameter("moduleId");
			if (!service.equals("crm") && moduleId != null && !moduleId.trim().isEmpty()) {
				boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(service);
				String moduleIdKey = LuceneIndexConstants
						.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel);
				// XML queries cannot be joined as text, so the module filter is built as a term
				// Query, converted to XML and merged in with AND.
				if (isXMLQuery) {
					Query moduleIdQuery = QueryHelper.formTermQuery(moduleIdKey, moduleId);
					String xmlString = QueryToXMLConverter.getXMLString(moduleIdQuery);
					query = QueryToXMLConverter.combineXMLQueries(QueryParser.Operator.AND, query, xmlString);
				} else {
					query = "(" + query + ") AND " + moduleIdKey + " : " + QueryParser.escape(moduleId);
				}
			}
		}
		// The default DFS client type follows from whether the account uses the inverse index and
		// from its search policy; an explicit clientType parameter overrides both.
		boolean isInverseIndexEnabledAccount = InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(indexName, service);
		SearchDFSConstants.SEARCH_POLICY searchPolicy = SearchPolicyUtil.getAccountSearchPolicy(indexName, service);
		int clientType = ZSSearchUtil.getDFSClientBasedOnSearchPolicy(isInverseIndexEnabledAccount, searchPolicy);
		if (request.getParameterMap().containsKey("clientType")) {
			clientType = Integer.parseInt(request.getParameter("clientType"));
		}
		SearchAdminBean searchAdminBean = (SearchAdminBean) BeanUtil.lookup("SearchAdminBean", "searchdb");
		HashMap resultMap = new HashMap();
		// Authorization is on unless the "<service>-authorization-enabled" config value says
		// otherwise. It only gates SearchSupportUser callers; for other callers flag stays true.
		boolean needAuth = Boolean
				.parseBoolean(SearchGridUtil.getConfValue(service + "-authorization-enabled", "true"));
		boolean flag = true;
		try {
			if (needAuth && request.isUserInRole("SearchSupportUser")) {
				flag = checkAuthorization(service, indexName);
			}
			if (flag) {
				long searchStartTime = System.currentTimeMillis();
				if (!isBlockSpecificSearch) {
					resultMap = searchAdminBean.getSearchResultAsMap(service, indexName, query, startvalue,
							endvalue, analyticsParamsObj, validation, validateUserNameVal, indexTypeStr, moduleId,
							sortField, scoreAlgorithm, isDescOrder, sortCriteria, clientType, isXMLQuery, null, null, true,explainRequired,vectorField,vectorQuery);
					// The elapsed milliseconds are measured from just before the bean call, so
					// timeTaken covers only the search and not the setup above.
					long searchEndTime = System.currentTimeMillis() - searchStartTime;
					int totalCount = 0;
					JSONArray searchAnalyticsResult = null;
					// When the bean reports errorMessage, nothing is added here and resObj is
					// written as it stands.
					if (resultMap.get("errorMessage") == null) {
						if (validation == false) {
							// totalResultCount and analytics_results are taken out of the map
							// before it is serialized, so resultMap carries only hit entries and
							// the counts appear once, as strings.
							totalCount = (int) resultMap.get("totalResultCount");
							resultMap.remove("totalResultCount");
							searchAnalyticsResult = (JSONArray) resultMap.get("analytics_results");
							if (searchAnalyticsResult != null) {
								resObj.put("analytics_results", searchAnalyticsResult);
							}
							resultMap.remove("analytics_results");
							resObj.put("totalCount", "" + totalCount);
							resObj.put("resultMap", resultMap);
							resObj.put("timeTaken", "" + searchEndTime);
							resObj.put("keyInIndex", IndexConfigManager.getIndexHelperConfig(service,
									SearchGridConstants.uniqueKeyInIndex));
						} else {
							handleValidationEnabledResults(resultMap, resObj, String.valueOf(searchEndTime), service);
						}
					}
				} else {
					// blockID and selectedIp are read only on this path. The search runs only if
					// checkBlockIdExists finds that block on that node, and the bean receives both
					// values to limit the search to it.
					String blockID = request.getParameter("blockID");
					String ip = request.getParameter("selectedIp");
					if (checkBlockIdExists(service, indexName, clientType, moduleId, blockID, ip)) {
						resultMap = searchAdminBean.getSearchResultAsMap(service, indexName, query, startvalue,
								endvalue, analyticsParamsObj, validation, validateUserNameVal, indexTypeStr, moduleId,
								sortField, scoreAlgorithm, isDescOrder, sortCriteria, clientType, isXMLQuery, blockID,
								ip, true,explainRequired,vectorField,vectorQuery);
						long searchEndTime = System.currentTimeMillis() - searchStartTime;
						int totalCount = 0;
						JSONArray searchAnalyticsResult = null;
						if (resultMap.get("errorMessage") == null) {
							if (validation == false) {
								totalCount = (int) resultMap.get("totalResultCount");
								resultMap.remove("totalResultCount");
								searchAnalyticsResult = (JSONArray) resultMap.get("analytics_results");
								if (searchAnalyticsResult != null) {
									resObj.put("analytics_results", searchAnalyticsResult);
								}
								resultMap.remove("analytics_results");
								resObj.put("totalCount", "" + totalCount);
								resObj.put("resultMap", resultMap);
								resObj.put("timeTaken", "" + searchEndTime);
								resObj.put("keyInIndex", IndexConfigManager.getIndexHelperConfig(service,
										SearchGridConstants.uniqueKeyInIndex));
							} else {
								handleValidationEnabledResults(resultMap, resObj, String.valueOf(searchEndTime),
										service);
							}
						}
					} else {
						// A block that is missing, or present only on other nodes, produces this
						// message and no search.
						resObj.put("errorMsg", "Given block Id is not exists in DFS");
					}
				}
			} else {
				String notConfiguredErrMsg = "You are not authorized to search for " + indexName
						+ ". Please contact search team.";
				resObj.put("errorMsg", notConfiguredErrMsg);
			}

			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);

		} catch (AdminPageException e) {
			int errorCode = e.getErrorCode();
			setResponseForAdminPageException(errorCode, response, resObj, action);

		} catch (Exception e) {
			StringBuffer msg = new StringBuffer("Exception occured while searching ");
			msg.append("for storename: ").append(indexName);
			msg.append("for service: ").append(service);
			LOGGER.log(Level.SEVERE, msg.toString(), e);
		}
	}

	/**
	 * Returns whether indexName is a store that the service may search. For maps it must be a
	 * public store name of the service; for other services, except docs, SearchAuthorization must
	 * find the store under that same service.
	 */
	private boolean checkAuthorization(String service, String indexName) throws Exception {
		boolean isStoreNameAuthorized = false;
		if (service.equalsIgnoreCase("maps")) {
			isStoreNameAuthorized = SearchGridUtil.isPublicStoreNameExistsForService(indexName, service);
		} else {
			if (service.equalsIgnoreCase("docs")) {
				// docs stores may belong to any of the configured docs category services
				SearchAuthorization searchAuthorization = new SearchAuthorization();
				String docsServicesStr = SearchGridUtil.getSearchSystemProperty("DOCS_CATEGORY_SERVICES");
				List<String> docsCategoryList = CommonUtils.getAsList(docsServicesStr);
				// The loop stops at the first category service that owns the store; an empty or
				// absent list leaves the result false.
				for (String singleService : docsCategoryList) {
					if (searchAuthorization.isStoreNameInService(indexName, singleService)) {
						isStoreNameAuthorized = true;
						break;
					}
				}
			} else {
				SearchAuthorization searchAuthorization = new SearchAuthorization();
				isStoreNameAuthorized = searchAuthorization.isStoreNameInService(indexName, service);
			}
		}
		return isStoreNameAuthorized;
	}

	/**
	 * Scans the chunk list for one entry whose file name equals blockID and whose locations
	 * include ipToSearch. Both must hold for the same entry, so a matching block stored only on
	 * another node gives false. An empty or null list gives false, and so does any exception,
	 * which is logged.
	 */
	private static boolean checkBlockIdExists(String serviceName, String indexName, int clientType, String moduleId,
			String blockID, String ipToSearch) throws IAMException {
		boolean isExists = false;
		List<BlockInfo> fInfoList = null;
		try {
			fInfoList = DFSUtil.getChunkListForSearch(serviceName, indexName, clientType, moduleId);
			if (fInfoList == null || fInfoList.size() == 0) {
				LOGGER.finest("storename is valid but there is no block in dfs for this");
				return false;
			}
			for (int i = 0; i < fInfoList.size(); i++) {
				BlockInfo fileInfo = fInfoList.get(i);
				String blockId = fileInfo.getFileName();
				ArrayList locations = new ArrayList<>(Arrays.asList(fileInfo.getLocations()));
				if (blockId.equals(blockID)) {
					if ((locations.contains(ipToSearch))) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "No such index exists {0}", indexName);
			return isExists;
		}

		return isExists;
	}

	/**
	 * Builds a JSON string keyed by list position: key "0" holds an object that maps the first
	 * block's file name to a JSONArray into which that block's locations are put, key "1" the
	 * second block, and so on. An empty list, or any exception, gives a single "result" message
	 * instead.
	 */
	private static String getBlockDetailsForServices(String serviceName, String indexName, int clientType,
			String moduleId) {
		JSONObject blockDetailsObject = new JSONObject();
		JSONObject blockDetailsMap = new JSONObject();
		JSONArray locations = new JSONArray();
		List<BlockInfo> fInfoList = null;
		try {
			fInfoList = DFSUtil.getChunkListForSearch(serviceName, indexName, clientType, moduleId);
			if (fInfoList == null || fInfoList.size() == 0) {

				LOGGER.finest("storename is valid but there is no block in dfs for this");
				blockDetailsObject.put("result", "storename is valid but there is no block in dfs");
			} else {

				for (int i = 0; i < fInfoList.size(); i++) {
					// Fresh objects on each pass keep every numbered entry separate; reusing one
					// instance would make all the entries share the same growing map.
					blockDetailsMap = new JSONObject();
					locations = new JSONArray();
					BlockInfo fileInfo = fInfoList.get(i);
					String blkID = fileInfo.getFileName();
					blockDetailsMap.put(blkID, locations.put(fileInfo.getLocations()));
					blockDetailsObject.put("" + i, blockDetailsMap);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "No such index exists {0}", indexName);
			blockDetailsObject.put("result", "Exception occured while checking for block details");
			return blockDetailsObject.toString();
		}

		return blockDetailsObject.toString();
	}

	/**
	 * Exposes the block listing to the admin page. clientType defaults to 2 and moduleId to empty
	 * unless given, and the returned string is parsed back into a JSONObject for the writer.
	 */
	public void getBlockDetailsForService(HttpServletRequest request, HttpServletResponse response, String action)
			throws Exception {
		String service = request.getParameter("service");
		String indexName = request.getParameter("indexName");
		String moduleId = "";
		if (request.getParameterMap().containsKey("moduleId")) {
			moduleId = request.getParameter("moduleId");
		}
		int clientType = 2;
		if (request.getParameterMap().containsKey("clientType")) {
			clientType = Integer.parseInt(request.getParameter("clientType"));
		}
		JSONObject resObj = new JSONObject(getBlockDetailsForServices(service, indexName, clientType, moduleId));
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
	}

	/**
	 * For validation searches the bean returns separate validated and invalidated hit maps along
	 * with their counts. These are copied into resObj as strings, and a map that is absent is sent
	 * as "0".
	 */
	private void handleValidationEnabledResults(HashMap resultMap, JSONObject resObj, String searchEndTime,
			String serviceName) throws Exception {
		int totalValidatedCount = (int) resultMap.get("totalResultValidatedCount");
		int totalInvalidatedCount = (int) resultMap.get("totalResultInvalidatedCount");
		String totalResultsCount = (String) resultMap.get("totalResultsCount");
		HashMap validatedResults = (HashMap) resultMap.get("validatedResults");
		HashMap invalidatedResults = (HashMap) resultMap.get("invalidatedResults");
		resultMap.remove("totalResultInvalidatedCount");
		resultMap.remove("totalResultValidatedCount");
		if (validatedResults != null) {
			// The nested count is removed so validatedResultMap holds only hits.
			validatedResults.remove("totalResultCount");
		}
		resObj.put("totalCount", "" + totalResultsCount);
		resObj.put("validatedResultMap", (validatedResults == null) ? "0" : validatedResults);
		resObj.put("invalidatedResultMap", (invalidatedResults == null) ? "0" : invalidatedResults);
		resObj.put("timeTaken", "" + searchEndTime);
		resObj.put("totalValidatedResultsCount", "" + totalValidatedCount);
		resObj.put("totalInvalidatedResultsCount", "" + totalInvalidatedCount);
		resObj.put("keyInIndex", IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex));

	}

	/**
	 * Maps code 1001 to the invalid string query message and 1002 to the invalid XML query
	 * message. For any other code the message is null, and JSONObject.put with a null value
	 * removes the key, so errorMsg is left out.
	 */
	private void setResponseForAdminPageException(int errorCode, HttpServletResponse response, JSONObject resObj,
			String action) throws Exception {
		String responseMessage = null;
		if (errorCode == 1001) {
			responseMessage = "Invalid string query given";

		} else if (errorCode == 1002) {
			responseMessage = "Invalid xml query given";

		}
		resObj.put("errorMsg",  responseMessage);
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
	}

	/**
	 * Counts documents in one module, optionally narrowed by a field criterion, by summing the
	 * counts of each block in the chunk list for client type 2. Each block is queried at the first
	 * of its locations.
	 */
	public void getCriteriaMatchedRecordsCount(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String serviceName = request.getParameter("service");
		String indexName = request.getParameter("indexName");
		String moduleID = request.getParameter("moduleID");
		boolean isCriteriaDeletion = request.getParameter("isCriteriaDeletion").equals("true");
		String criteriaField = null;
		String criteriaValue = null;
		// moduleID is escaped, but criteriaField and criteriaValue are added as raw query syntax;
		// for example module 5 with status and open gives "module_id:5 AND status:open".
		String query = "module_id:" + QueryParser.escape(moduleID);
		if (isCriteriaDeletion) {
			criteriaField = request.getParameter("criteriaField");
			criteriaValue = request.getParameter("criteriaValue");
			query = query + " AND " + criteriaField + ":" + criteriaValue;
		}
		int result = 0;
		try {
			List<BlockInfo> fileInfoList = DFSUtil.getChunkList(2, indexName, serviceName);
			if (!fileInfoList.isEmpty()) {
				for (BlockInfo fileInfo : fileInfoList) {
					String[] locations = fileInfo.getLocations();

					result += ValidateDocsCount.getNoOfResultsFromIndex(serviceName, indexName, query, fileInfo,
							locations[0], 2);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Error while getting criteriaMatchedRecordsCount for criteria based deletion ", e);
		}
		JSONObject resObj = new JSONObject();
		resObj.put("count", result);
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, "criteriaMatchedRecordsCount");
	}

	/**
	 * Returns the module-wise aggregation field configuration for serviceName. A blank name is
	 * thrown inside the try, so the reply has status failure, the message "Unable to fetch
	 * aggregation configuration: Service name is required" and an empty conf object.
	 */
	public void getSearchAggregationConf(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
		JSONObject resultJson = new JSONObject();
		try {
			String serviceName = request.getParameter("serviceName");
			if(serviceName == null || serviceName.trim().isEmpty()) {
				throw new Exception("Service name is required");
			}
			serviceName = serviceName.trim();
			JSONObject moduleWiseConf = FieldUtil.getModuleWiseAggregationFieldsJSON(serviceName);
			resultJson.put("status", "success");
			resultJson.put("message", "Fetched aggregation configuration successfully");
			resultJson.put("conf", moduleWiseConf);
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching aggregation configuration", e);
			resultJson.put("status", "failure");
			resultJson.put("message", "Unable to fetch aggregation configuration: " + e.getMessage());
			resultJson.put("conf", new JSONObject());
		}
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultJson, action);
	}

}
