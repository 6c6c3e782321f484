/*
 * Serves grid health data for the admin page as JSON written to the servlet response. One path
 * gathers local health events: lock-table rows for the last day and the prior 90 days, delayed
 * accounts, and queues whose pending-document counts exceed configured limits. For the cross-DC
 * view, that path also runs a POST call to each other configured data centre on a shared pool and
 * stores each reply under its DC name beside the local "US" entry. A second path returns
 * per-service widget stats for a recent window of at most an hour. It reads them from Redis unless
 * a refresh is forced; otherwise five parallel bean queries compute them, the results are
 * formatted by request type, and the outcome is written back to Redis. The request type codes 1,
 * 4, 5, 6 and 8 must agree between the callable's switch and putResultToJSON.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.AdminGridHealthMgmtBean;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.SGStatsBean;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.util.AdminGridHealthUtil;
import com.adventnet.zoho.search.util.AdminGridHealthWidgetInfo;
import com.adventnet.zoho.search.util.AuditMailUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridHealthActionHandler {

	private static final Logger LOGGER = Logger.getLogger(GridHealthActionHandler.class.getName());
	/**
	 * Static, so every handler instance shares it; the pool is obtained by subscribing under a
	 * name and runs one OtherDCCallCallable per remote DC.
	 */
	private static ZSThreadPool threadExecutors = ExecutorsManager.subscribe("OtherDCCallCallable");
	/**
	 * Separate named pool that runs the AdminGridHealthWidgetCallable tasks submitted by
	 * getGridHealthStatsInfoFromDB.
	 */
	private static ZSThreadPool gridHealthWidgetExecutors = ExecutorsManager.subscribe("AdminGridHealthWidgetCallable");

	/**
	 * Builds one JSON object keyed by DC name. Local feeds go under "US", computed on this thread.
	 * Each other DC returned by fetchDCInfo for the current admin is then queried in parallel, and
	 * its "result" is stored under the "dcName" it reported. A failure for one DC is logged and
	 * leaves that key absent. A failure in setup or invokeAll adds an "Error" entry, and the
	 * response is still written with whatever was collected.
	 */
	public void fetchGridHealthFeedsFromAllDCs(HttpServletRequest request,HttpServletResponse response, String action) throws Exception {
		long startTime = System.currentTimeMillis();
		JSONObject resObj = new JSONObject();

		// Runs before the try block, so an exception here propagates out and no response is
		// written at all.
		resObj.put("US", fetchGridHealthFeeds());

		AdminMgmtBean adminMgmtBeanObj = AdminPageUtil.getAdminMgmtBean();
		User currentUser = IAMUtil.getCurrentUser();
		long adminZuid = currentUser.getZUID();
		String adminEmail = String.valueOf(currentUser.getPrimaryEmail());
		// Only the keys of this object are used, as the configured DC names; its values are not
		// read here.
		JSONObject dcStatusObj = AdminPageUtil.getAdminMgmtBean().fetchDCInfo(adminZuid);
		Set<String> configuredDCList = dcStatusObj.keySet();

		List callableList = new ArrayList(4);
		try {
			for(String dcName : configuredDCList){
				// The local DC is already covered by the call above, so it gets no callable; each
				// remote DC gets credentials looked up for this admin and that DC.
				if(!dcName.equals("US")){
					HashMap<String,String> adminUserObj = adminMgmtBeanObj.getCrossDCUserInfo(adminZuid, dcName);
					String adminZodoorEmail =  adminUserObj.get("zodoorEmail");
					String adminDigest = adminUserObj.get("interdcKey");
					// The base URL comes from crossDCUrlProp; the api path already carries the
					// "?action=" part, so getOtherDCGridHealth appends its own parameters with
					// "&".
					String url = (String) InterDCNavigatorUtil.crossDCUrlProp.get(dcName);
					String api = "/interDC/adminOperations?action=gridHealthFeeds";
					Callable call = new OtherDCCallCallable(dcName, url, api, adminZuid, adminEmail, adminZodoorEmail, adminDigest);
					callableList.add(call);
				}
			}

			long startTime1 = System.currentTimeMillis();
			List jsonObjectList = threadExecutors.invokeAll(callableList, SearchGridConstants.validateTimeOutValue, TimeUnit.SECONDS);
			String logMsg = " GridHealth: timeTaken for invokeAll : " + (System.currentTimeMillis() - startTime1);
			LOGGER.log(Level.INFO, logMsg);

			// Reads one future per DC minus one. For example, keys {US, EU, IN} give two futures
			// at indexes 0 and 1, matching the two callables built above for EU and IN.
			for(int j=0; j<configuredDCList.size()-1;j++){
				Future future = (Future) jsonObjectList.get(j);
				JSONObject jsonObj = null;
				try {
					// The callable returns the {dcName, result} shape built by
					// getOtherDCGridHealth, so each remote reply lands under its own DC name.
					jsonObj = (JSONObject) future.get();
					resObj.put((String) jsonObj.get("dcName"),  jsonObj.get("result"));
				} catch (Exception e) {
					//future.get doesn't throw timeout exception
					if(jsonObj!=null){
						LOGGER.log(Level.SEVERE, "GridHealth: Exception occured on other DC call ", e);
					}else{
						LOGGER.log(Level.SEVERE," GridHealth: Exception occured on other DC call due to timeout", e);
					}
					// Requests cancellation with interruption for the task whose result is being
					// dropped; cancel has no effect on a task that already completed.
					future.cancel(true);
				}
			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"GridHealth: Exception occured on other DC call ", e);
			// The error text sits beside any DC entries already stored, so the client can receive
			// partial results together with an "Error" key.
			resObj.put("Error","error occurred"+e);
		}

		String logMsg = " GridHealth: timeTaken for fetchCrossDCLiveFeeds method : " + (System.currentTimeMillis() - startTime);
		LOGGER.log(Level.INFO, logMsg);
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj,action);	
	}

	/**
	 * Inner class whose call delegates to the enclosing handler's getOtherDCGridHealth; it only
	 * carries one DC's arguments over to the pool thread.
	 */
	class OtherDCCallCallable implements Callable<JSONObject>{

		String dcName;
		String url;
		String api;
		long userId;
		String userEmailId;
		String zodoorEmail;
		String interDCDigest;

		public OtherDCCallCallable(String dcName,String url,String api,long userId,String userEmailId,String zodoorEmail,String interDCDigest){
			this.dcName = dcName;
			this.url = url;
			this.api = api;
			this.userId = userId;
			this.userEmailId = userEmailId;
			this.zodoorEmail = zodoorEmail;
			this.interDCDigest = interDCDigest;
		}

		public JSONObject call() throws Exception {
			return getOtherDCGridHealth(dcName, url, api, userId, userEmailId, zodoorEmail, interDCDigest);
		}
	}

	/**
	 * Sends one POST with no body to url+api plus a query string carrying the admin identity and
	 * inter-DC digest, with 5-second connect and read timeouts. When a response code is received,
	 * it returns {dcName, result}. The result is the parsed body on 200, or an {"Error": ...}
	 * object for the unknown-action text or any other status. Connection failures and a 200 body
	 * that is not JSON throw to the caller, where they surface through the future.
	 */
	public JSONObject getOtherDCGridHealth(String dcName,String url, String api, long userId,String userEmailId,String zodoorEmail,String interDCDigest ) throws Exception {
		JSONObject resObj = new JSONObject();
		long startTime = System.currentTimeMillis();
		StringBuilder queryString = new StringBuilder();
		// Every parameter begins with "&" because api already holds "?action=...". Only the email
		// goes through encodeValue; the other values are appended as they are.
		queryString.append("&isCrossDC=1").append("&userId=").append(userId).append("&userMailId=").append(InterDCNavigatorUtil.encodeValue(userEmailId)).append("&userRole=").append("SearchAdmin").append("&zodoorEmail=").append(zodoorEmail).append("&interDCDigest=").append(interDCDigest);
		String urlString = url+api+queryString.toString();
		// The query string carries the inter-DC digest, so only the base URL is logged
		LOGGER.log(Level.FINEST, "url is  {0}", new Object[]{url+api});
		URL obj = new URL(urlString);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		con.setReadTimeout(5000);
		con.setConnectTimeout(5000);
		con.setRequestMethod("POST");
		try{
			// If the DC signature cannot be obtained, the failure is logged and the request still
			// goes out without an Authorization header.
			con.setRequestProperty("Authorization", "SystemAuth "+SecurityUtil.getDCSignature());
		} catch (Exception e){
			LOGGER.log(Level.SEVERE, "GridHealth: Exception occured setting system Auth ", e);
		}

		StringBuilder responseFromOtherDC = new StringBuilder();
		// Reading the response code sends the request, so the 5-second timeouts apply from here
		// on, including while the body is read.
		int responseCode = con.getResponseCode();
		if(responseCode == 200){
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			// Lines are joined with no separator, which leaves JSON parsing unaffected because
			// line breaks between JSON tokens are only whitespace.
			while ((inputLine = in.readLine()) != null) {
				responseFromOtherDC.append(inputLine);
			}
			in.close();

			// The remote side answers with this exact plain text, not JSON, for an action it does
			// not know, so it is checked before parsing. Any other 200 body must be valid JSON, or
			// the JSONObject constructor throws.
			if(responseFromOtherDC.toString().equals("Unknown action found in admin page operations")){
				JSONObject errObj = new JSONObject();
				String errMsg = responseFromOtherDC.toString();
				errObj.put("Error", errMsg);
				resObj.put("dcName",dcName);
				resObj.put("result",errObj);
				LOGGER.log(Level.SEVERE,errMsg);
			} 

			else{
				JSONObject liveFeeds = new JSONObject(responseFromOtherDC.toString());
				resObj.put("dcName",dcName);
				resObj.put("result",liveFeeds);
			}
		}
		else{
			JSONObject errObj = new JSONObject();
			String errMsg = " Exception occurred while making other DC call.." + " responseCode : "+ responseCode +" dcName: "+ dcName;
			errObj.put("Error", errMsg);
			resObj.put("dcName",dcName);
			resObj.put("result",errObj);
			LOGGER.log(Level.SEVERE, "GridHealth: Exception  ", errMsg);
		}

		LOGGER.log(Level.INFO, " GridHealth: fetchCrossDCLiveFeeds  resObj ::: {0} ", resObj);
		String logMsg = "GridHealth:  timeTaken for " + dcName + " : " + (System.currentTimeMillis() - startTime);
		LOGGER.log(Level.INFO, logMsg);

		return resObj;
	}

	/**
	 * Local counterpart of the remote call, used for the "US" entry; it only adds timing around
	 * collectGridHealthEvents.
	 */
	private JSONObject fetchGridHealthFeeds() throws Exception {
		long startTime = System.currentTimeMillis();
		JSONObject resObj = collectGridHealthEvents();
		String logMsg = " GridHealth: timeTaken for US : " + (System.currentTimeMillis() - startTime);
		LOGGER.log(Level.INFO, logMsg);
		return resObj;
	}

	/**
	 * Endpoint returning only this DC's events, with the same four sections as the "US" entry of
	 * the cross-DC view.
	 */
	public void fetchGridHealthFeeds(HttpServletRequest request,HttpServletResponse response, String action) throws Exception {
		JSONObject resObj = collectGridHealthEvents();
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj,action);
	}

	/**
	 * Fills four sections in a fixed order. Exceptions from the lock-table and delayed-account
	 * fetches propagate, while getOverloadedService catches its own and returns an empty or
	 * partial list.
	 */
	private JSONObject collectGridHealthEvents() throws Exception {
		JSONObject resObj = new JSONObject();
		resObj.put("RetryLockedDetails",getRetryLockDetails()); 
		resObj.put("LockedDetails", getLockDetails());
		resObj.put("DelayedAccounts",getDelayedAccounts());
		resObj.put("OverloadedServices", getOverloadedService());
		return resObj;
	}

	/**
	 * Splits LockDetailsTable rows into two windows. "Today" is the last 24 hours; "OlderDays"
	 * runs from 90 days back to 24 hours back. With now = T, that is [T-86,400,000, T] and
	 * [T-7,776,000,000, T-86,400,000] in milliseconds. Each bound reads the clock on its own, so
	 * bounds can differ by a few milliseconds.
	 */
	private JSONObject getLockDetails() throws Exception {
		JSONObject resObj= new JSONObject();
		AdminMgmtBean bean = AdminPageUtil.getAdminMgmtBean();
		resObj.put("Today",bean.fetchDataFromLockTables("LockDetailsTable",System.currentTimeMillis()-TimeUnit.HOURS.toMillis(24L),System.currentTimeMillis()));
		resObj.put("OlderDays",bean.fetchDataFromLockTables("LockDetailsTable",System.currentTimeMillis()-TimeUnit.DAYS.toMillis(90L),System.currentTimeMillis()-TimeUnit.HOURS.toMillis(24L)));
		return resObj;
	}

	/**
	 * Same two windows as getLockDetails, read from RetryIndexLockDetails instead.
	 */
	private JSONObject getRetryLockDetails() throws Exception {
		JSONObject resObj= new JSONObject();
		AdminMgmtBean bean = AdminPageUtil.getAdminMgmtBean();
		resObj.put("Today",bean.fetchDataFromLockTables("RetryIndexLockDetails",System.currentTimeMillis()-TimeUnit.HOURS.toMillis(24L),System.currentTimeMillis()));
		resObj.put("OlderDays",bean.fetchDataFromLockTables("RetryIndexLockDetails",System.currentTimeMillis()-TimeUnit.DAYS.toMillis(90L),System.currentTimeMillis()-TimeUnit.HOURS.toMillis(24L)));
		return resObj;
	}

	/**
	 * getDelayAccounts fills jsonArr in place; that array is returned under "Delayed" with the
	 * current time as formatted by DiagnosticsUtil.
	 */
	private JSONObject getDelayedAccounts() throws Exception {
		JSONObject resObj= new JSONObject();
		JSONArray jsonArr = new JSONArray();
		HashMap<String, JSONArray> serviceMap = new HashMap<String, JSONArray>();
		new AuditMailUtil().getDelayAccounts(jsonArr,serviceMap);
		resObj.put("Delayed",jsonArr);
		resObj.put("time",DiagnosticsUtil.convertTimeToDate(""+System.currentTimeMillis()));
		return resObj;
	}

	/**
	 * Reports each service whose pending-document count in a queue is strictly above that queue's
	 * limit. Configured limits default to 1000 for crawling, 5000 for DR indexing and 1000 for
	 * main indexing. With a limit of 1000, a count of 1000 is not reported but 1001 is. Any
	 * exception, including a non-numeric limit, is logged, and the entries gathered so far are
	 * still returned under "Overloaded".
	 */
	private JSONObject getOverloadedService() throws Exception {
		JSONObject resObj= new JSONObject();
		JSONArray docsOfServiceJson = new JSONArray();
		int docsLimit=1000;
		try
		{
			// Looked up from the "searchdb" bean context on every call.
			SGStatsBean sgStatsBean = (SGStatsBean)BeanUtil.lookup("SGStatsBean", "searchdb");
			String docsCrawlingLimitStr = null;
			String docsDRIndexingLimitStr = null;
			String docsMainIndexingLimitStr = null;
			HashMap servicelistInServiceDetails= new HashMap();

			docsCrawlingLimitStr = SearchGridUtil.getConfValue("doc-to-be-processed-limit", "1000");
			servicelistInServiceDetails.put("Crawling",sgStatsBean.getCrawlingQueueDocumentsDetails());

			docsDRIndexingLimitStr = SearchGridUtil.getConfValue("dr-doc-to-be-processed-limit", "5000");
			servicelistInServiceDetails.put("DR-Indexing",sgStatsBean.getIndexingQueueDRDocumentsDetails());

			docsMainIndexingLimitStr = SearchGridUtil.getConfValue("main-doc-to-be-processed-limit","1000");
			servicelistInServiceDetails.put("Indexing",sgStatsBean.getIndexingQueueMainDocumentsDetails());

			// Each value is a map from service name to an Integer count; the queue name chooses
			// which of the three limits applies to it.
			Set set=servicelistInServiceDetails.keySet();
			Iterator iter = set.iterator();
			while(iter.hasNext())
			{
				String queueType = (String) iter.next();
				HashMap map = (HashMap) servicelistInServiceDetails.get(queueType);
				if(queueType.equals("Crawling")){
					docsLimit=Integer.parseInt(docsCrawlingLimitStr);
				}
				else if(queueType.equals("DR-Indexing")){
					docsLimit=Integer.parseInt(docsDRIndexingLimitStr);
				}
				else if(queueType.equals("Indexing")){
					docsLimit=Integer.parseInt(docsMainIndexingLimitStr);
				}
				Set serviceSet = map.keySet();
				Iterator itr = serviceSet.iterator();
				while(itr.hasNext())
				{
					String service = (String) itr.next();
					Integer count = (Integer) map.get(service);
					if(count>docsLimit){
						JSONObject obj = new JSONObject();
						obj.put("queueType", queueType);
						obj.put("service",service);
						obj.put("count",count);
						obj.put("time", DiagnosticsUtil.convertTimeToDate(""+System.currentTimeMillis()));
						docsOfServiceJson.put(obj);
					}
				}
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, " GridHealth: Exception while fetching docs to be processed in scheduler ", e);
		}
		resObj.put("Overloaded", docsOfServiceJson);
		return resObj;
	}

	/**
	 * A missing or blank service becomes "all", and a missing or blank interval becomes 5 minutes.
	 * force_refresh is true only for the text "true" in any case, so an absent value means false.
	 * A non-numeric interval throws NumberFormatException from parseInt.
	 */
	public void getAdminGridHealthInfo(HttpServletRequest request,HttpServletResponse response, String action) throws Exception {
		String service = request.getParameter("service");
		String interval = request.getParameter("interval");
		boolean forceRefresh = Boolean.parseBoolean(request.getParameter("force_refresh"));

		service = (service != null && !service.trim().isEmpty()) ? service : "all";
		int intervalInMins = (interval != null && !interval.trim().isEmpty()) ? Integer.parseInt(interval) : 5;

		// A named service must appear in the indexing-enabled list; anything else fails the
		// request before any stats are read.
		if(!service.equalsIgnoreCase("all") && !SearchGridUtil.getIndexingEnabledServices().contains(service)) {
			throw new Exception("Invalid Service Name, service : " + service);
		}

		JSONObject resultJSON = getGridHealthStatsForService(service, intervalInMins, forceRefresh);
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultJSON,action);
	}

	/**
	 * Fetch grid health stats from db or Redis depending on force refresh parameter.
	 * Use Redis if forceRefresh is false and return the same.
	 * If Redis does not have any value, just use db and update Redis.
	 * @param service
	 * @param intervalInMins
	 * @param forceRefresh
	 * @return
	 * @throws Exception
	 */
	public JSONObject getGridHealthStatsForService(String service, int intervalInMins, boolean forceRefresh) throws Exception {
		JSONObject resultJSON = new JSONObject();
		// Example: with interval 5 and forceRefresh false, Redis is tried for (service, 5) first.
		// A hit is returned with meta.data_store set to "redis", and getJSONObject throws if the
		// cached value lacks "meta". A miss falls through to the DB path, which also refills
		// Redis.
		if (intervalInMins <= 60) {
			// Only last 1 hr data is shown
			if (forceRefresh) {
				resultJSON = getGridHealthStatsInfoFromDB(service, intervalInMins);
			} else {
				resultJSON = AdminGridHealthUtil.getGridHealthStatsInfoFromRedis(service, intervalInMins);
				if (resultJSON != null) {
					JSONObject metaJSON = resultJSON.getJSONObject("meta");
					metaJSON.put("data_store", "redis");
				} else {
					resultJSON = getGridHealthStatsInfoFromDB(service, intervalInMins);
				}
			}
		} else {
			// Intervals longer than 1 hour are rejected with an error
			resultJSON.put("error", "Stats should not be fetched for more than 1 hour from current time, "
					+ "please check property: grid-health-stats-older-than-time-in-mins");
		}
		return resultJSON;
	}

	private JSONObject getGridHealthStatsInfoFromDB(String service, int intervalInMins) throws Exception {
		long start = System.currentTimeMillis();
		// Stays within int range for the accepted intervals; 60 minutes gives 3,600,000 ms.
		int intervalInMillis = intervalInMins * 60 * 1000;

		ArrayList<AdminGridHealthWidgetCallable> adminGridHealthWidgetCallables = new ArrayList<>();
		// All five queries share the same start, so their windows [start - interval, start] line
		// up. The codes 1, 4, 5, 6 and 8 pick the bean method in
		// AdminGridHealthWidgetCallable.call and the output keys in putResultToJSON.
		adminGridHealthWidgetCallables.add(new AdminGridHealthWidgetCallable(1, service, start, intervalInMillis));
		adminGridHealthWidgetCallables.add(new AdminGridHealthWidgetCallable(4, service, start, intervalInMillis));
		adminGridHealthWidgetCallables.add(new AdminGridHealthWidgetCallable(5, service, start, intervalInMillis));
		adminGridHealthWidgetCallables.add(new AdminGridHealthWidgetCallable(6, service, start, intervalInMillis));
		adminGridHealthWidgetCallables.add(new AdminGridHealthWidgetCallable(8, service, start, intervalInMillis));

		List<Future<AdminGridHealthWidgetInfo>> futureList = gridHealthWidgetExecutors.invokeAll(adminGridHealthWidgetCallables);
		JSONObject dataJSON = new JSONObject();
		// Each get is caught on its own, so a failed or null query only drops that widget's keys
		// from dataJSON while the rest are still returned.
		for(Future<AdminGridHealthWidgetInfo> adminGridHealthWidgetInfoFuture : futureList) {
			try {
				AdminGridHealthWidgetInfo adminGridHealthWidgetInfo = adminGridHealthWidgetInfoFuture.get();
				if(adminGridHealthWidgetInfo != null) {
					putResultToJSON(dataJSON, adminGridHealthWidgetInfo);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occured while getting grid health stats from db via executors", e);
			}
		}

		LOGGER.log(Level.INFO, "Time taken to complete the overall gridhealth queries : {0} ms", new Object[]{Long.valueOf(System.currentTimeMillis() - start)});
		JSONObject metaJSON = new JSONObject();
		metaJSON.put("db_last_fetched_time",  AdminGridHealthUtil.getTimeString(start, "dd/MM/yyyy HH:mm:ss"));
		metaJSON.put("data_store", "db");
		// from_time is start minus the interval; for 5 minutes it is 300,000 ms before to_time.
		metaJSON.put("from_time",  AdminGridHealthUtil.getTimeString((start - intervalInMillis), "dd/MM/yyyy HH:mm:ss"));
		metaJSON.put("to_time",  AdminGridHealthUtil.getTimeString(start, "dd/MM/yyyy HH:mm:ss"));
		metaJSON.put("interval_in_mins", intervalInMins);
		// Read from configuration with a default of 1 and only echoed into meta; the queries built
		// here do not use it.
		int lastNWorkingDays = Integer.parseInt(SearchGridUtil.getConfValue("grid-health-stats-last-n-working-days", "1"));
		metaJSON.put("last_n_days", lastNWorkingDays);

		JSONObject resultJSON = new JSONObject();
		resultJSON.put("meta", metaJSON);
		resultJSON.put("data", dataJSON);

		//Caching the result in Redis
		AdminGridHealthUtil.putAdminGridHealthInfoToRedis(service, intervalInMins, resultJSON);

		return resultJSON;
	}

	/**
	 * Maps one widget result into the flat data object by its request type. Each case writes
	 * distinct keys, so the order in which futures finish does not change the output. Unknown
	 * types are ignored.
	 */
	private void putResultToJSON(JSONObject resultJSON, AdminGridHealthWidgetInfo adminGridHealthWidgetInfo) {
		int resultType = adminGridHealthWidgetInfo.getRequestType();
		JSONObject resultData = adminGridHealthWidgetInfo.getResult();
		switch (resultType) {
			case 1: {   //indexingInfo
				JSONObject indexRateDataObj = AdminGridHealthUtil.getFormatJSON(resultData, "index_rate", null);
				resultJSON.put("index_rate", indexRateDataObj);

				JSONObject indexTimeDataObj = AdminGridHealthUtil.getFormatJSON(resultData, "avg_index_time", " ms");
				resultJSON.put("avg_index_time", indexTimeDataObj);
				break;
			}
			case 4: {   //indexUniqueAccount
				JSONObject indexUniqueAccountObj = AdminGridHealthUtil.getFormatJSON(resultData, "index_unique_accounts", null);
				resultJSON.put("index_unique_accounts", indexUniqueAccountObj);
				break;
			}

			case 5: {   //latencyInfo
				JSONObject crawlLatencyFormatJSON = AdminGridHealthUtil.getFormatJSON(resultData, "crawl_latency", null);
				JSONObject indexLatencyFormatJSON = AdminGridHealthUtil.getFormatJSON(resultData, "index_latency", null);

				// The raw millisecond integers must be read before addLatencyInfoToResultJSON
				// replaces these fields with text such as "2 s", after which getInt would throw.
				int crawlCurrentValue = crawlLatencyFormatJSON.getInt("current_value");
				int crawlPreviousValue = crawlLatencyFormatJSON.getInt("previous_value");
				// The percentage is computed on whole seconds after truncation, so 2,500 ms and
				// 1,900 ms are compared as 2 and 1.
				String crawlDiffPercentage = AdminGridHealthUtil.getDiffPercentage(TimeUnit.MILLISECONDS.toSeconds(crawlCurrentValue), TimeUnit.MILLISECONDS.toSeconds(crawlPreviousValue));
				addLatencyInfoToResultJSON(crawlCurrentValue, crawlPreviousValue, crawlDiffPercentage, crawlLatencyFormatJSON);

				int indexCurrentValue = indexLatencyFormatJSON.getInt("current_value");
				int indexPreviousValue = indexLatencyFormatJSON.getInt("previous_value");
				String indexDiffPercentage = AdminGridHealthUtil.getDiffPercentage(TimeUnit.MILLISECONDS.toSeconds(indexCurrentValue), TimeUnit.MILLISECONDS.toSeconds(indexPreviousValue));
				addLatencyInfoToResultJSON(indexCurrentValue, indexPreviousValue, indexDiffPercentage, indexLatencyFormatJSON);

				resultJSON.put("crawl_latency", crawlLatencyFormatJSON);
				resultJSON.put("index_latency", indexLatencyFormatJSON);
				break;
			}
			case 6: {   //searchInfo
				JSONObject searchRateFormatJSON = AdminGridHealthUtil.getFormatJSON(resultData, "search_rate", null);
				JSONObject avgSearchTimeFormatJSON = AdminGridHealthUtil.getFormatJSON(resultData, "avg_search_time_alone", " ms");
				JSONObject avgValidationTime = AdminGridHealthUtil.getFormatJSON(resultData, "avg_validation_time", " ms");

				resultJSON.put("search_rate", searchRateFormatJSON);
				resultJSON.put("avg_search_time_alone", avgSearchTimeFormatJSON);
				resultJSON.put("avg_validation_time", avgValidationTime);
				break;
			}
			case 8: {   //searchUniqueUserCount
				JSONObject searchUniqueUsers = AdminGridHealthUtil.getFormatJSON(resultData, "search_unique_users", null);
				JSONObject searchUniqueAccounts = AdminGridHealthUtil.getFormatJSON(resultData, "search_unique_accounts", null);

				resultJSON.put("search_unique_users", searchUniqueUsers);
				resultJSON.put("search_unique_accounts", searchUniqueAccounts);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Rewrites the widget's values in place as display strings, truncating seconds toward zero:
	 * 2,500 ms becomes "2 s". The exact figures stay available as "2500 ms" under the *_in_millis
	 * keys.
	 */
	private void addLatencyInfoToResultJSON(int currentValue, int previousValue, String diffPercentage, JSONObject latencyWidgetInfoObj) {
		latencyWidgetInfoObj.put("current_value", TimeUnit.MILLISECONDS.toSeconds(currentValue) + " s");
		latencyWidgetInfoObj.put("previous_value", TimeUnit.MILLISECONDS.toSeconds(previousValue) + " s");
		latencyWidgetInfoObj.put("diff_percentage", diffPercentage);

		latencyWidgetInfoObj.put("current_value_in_millis", currentValue + " ms");
		latencyWidgetInfoObj.put("previous_value_in_millis", previousValue + " ms");
	}

	/**
	 * Static nested task that runs one bean query for its request type. Each call looks up
	 * AdminGridHealthMgmtBean itself, and the returned info keeps the request type so
	 * putResultToJSON can tell results apart.
	 */
	static class AdminGridHealthWidgetCallable implements Callable<AdminGridHealthWidgetInfo> {

		private int requestType;
		private String service;
		private long currentTimeInMillis;
		private int intervalInMillis;

		public AdminGridHealthWidgetCallable(int requestType, String service, long currentTimeInMillis, int intervalInMillis){
			this.requestType = requestType;
			this.service = service;
			this.currentTimeInMillis = currentTimeInMillis;
			this.intervalInMillis = intervalInMillis;
		}

		public AdminGridHealthWidgetInfo call() throws Exception {
			AdminGridHealthMgmtBean adminGridHealthMgmtBean = (AdminGridHealthMgmtBean) BeanUtil.lookup("AdminGridHealthMgmtBean", "searchdb");
			switch(requestType) {
				case 1: {
					JSONObject indexingInfo = adminGridHealthMgmtBean.getIndexInfo(service, currentTimeInMillis, intervalInMillis);
					return new AdminGridHealthWidgetInfo(indexingInfo, requestType);
				}
				case 4: {
					JSONObject indexUniqueAccount = adminGridHealthMgmtBean.getIndexUniqueAccountCount(service, currentTimeInMillis, intervalInMillis);
					return new AdminGridHealthWidgetInfo(indexUniqueAccount, requestType);
				}
				case 5: {
					JSONObject latencyInfo = adminGridHealthMgmtBean.getLatencyInfo(service, currentTimeInMillis, intervalInMillis);
					return new AdminGridHealthWidgetInfo(latencyInfo, requestType);
				}
				case 6: {
					JSONObject searchInfo = adminGridHealthMgmtBean.getSearchInfo(service, currentTimeInMillis, intervalInMillis);
					return new AdminGridHealthWidgetInfo(searchInfo, requestType);
				}
				case 8: {
					JSONObject searchUniqueUserCount = adminGridHealthMgmtBean.getSearchUniqueUserInfo(service, currentTimeInMillis, intervalInMillis);
					return new AdminGridHealthWidgetInfo(searchUniqueUserCount, requestType);
				}
				default: {
					// Reaches the caller as a failed future, which getGridHealthStatsInfoFromDB
					// logs and then skips.
					throw new Exception(" Unknown Request Type " + requestType);
				}
			}
		}
	}
}
