/*
 * Static helpers that build base URLs for named services from system properties and call those
 * services over HTTP for the current IAM user, returning response bodies as strings. The
 * getDataFromURL overloads all lead to the seven-argument version. That version needs a value from
 * IAMUtil.getCurrentTicket, hands the request to SearchGridUtil.doOperationInService, and turns
 * the status code into a body, an empty string, an AuthException or a wrapped failure.
 * getPermissionData puts a per-user cache in GlobalSearchRedisUtil in front of that call and
 * stores sentinel strings for empty and failed results, so repeat calls skip the remote service.
 * The other methods pick a base URL, append a path and parameters, and either pass errors on or
 * log them and return null, an empty string or an empty JSON object.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.results.SearchException;
import com.zoho.accounts.AccountsConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static; the only state shared across calls lives in GlobalSearchRedisUtil,
 * reached through getPermissionData.
 */
public class GetActionURL {

    private static final Logger LOGGER = Logger.getLogger(GetActionURL.class.getName());
    /**
     * Read once from the service_api_key setting when the class loads, defaulting to an empty
     * string; getWikiPageContentData reads the same setting again on each call instead of using
     * this field.
     */
    public static String apiKey = SearchGridUtil.getConfValue("service_api_key", "");

    /**
     * Thin delegate to SearchGridUtil.getServiceURL, with none of the per-key mapping done in
     * getServiceAPIURL.
     */
    public static String getServiceURL(String serviceName) throws Exception {
        return SearchGridUtil.getServiceURL(serviceName);
    }

    /**
     * Plain substring search with no JSON parsing: true if the text contains "\"code\":1401"
     * (number unquoted), "\"code\":\"2401\"" or "\"code\":\"3401\"" (quoted), or "<html>". Spacing
     * must match exactly, so "{\"code\": 1401}" with a space gives false while
     * "{\"code\":\"2401\"}" gives true. A null argument throws NullPointerException.
     */
    public static boolean checkResponse(String resp) {
        if (resp.indexOf("\"code\":1401") != -1 || resp.indexOf("\"code\":\"2401\"") != -1 ||
            resp.indexOf("\"code\":\"3401\"") != -1 || resp.indexOf("<html>") != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Defaults isTicketNeeded to true, so the current IAM ticket is forwarded.
     */
    public static String getDataFromURL(String urlStr, String parameterString, String postOrGet, String remoteUserIP) throws Exception {
        return getDataFromURL(urlStr, parameterString, postOrGet, remoteUserIP, true);
    }

    /**
     * Adds no extra request headers.
     */
    public static String getDataFromURL(String urlStr, String parameterString, String postOrGet, String remoteUserIP, boolean isTicketNeeded) throws Exception {
        return getDataFromURL(urlStr, parameterString, postOrGet, remoteUserIP, isTicketNeeded, null);
    }

    /**
     * Sends no request body; the seven-argument version does the work.
     */
    public static String getDataFromURL(String urlStr, String parameterString, String postOrGet, String remoteUserIP, boolean isTicketNeeded, Map<String, String> requestHeaders) throws Exception {
        return getDataFromURL(urlStr, parameterString, postOrGet, remoteUserIP, isTicketNeeded, requestHeaders, null);
    }

    /**
     * Cache-first fetch keyed by the current user's ZUID, redisUniqueNametoCache and serviceName.
     * A cached value is returned unless it is the sentinel "no data available" or "api_exception",
     * which both give null with no remote call. On a miss the result of getDataFromURL is cached:
     * a null or empty body as "no data available", an AuthException or other failure as
     * "api_exception". A SocketTimeoutException is rethrown uncached. Timing is recorded in
     * finally on every path.
     */
    public static String getPermissionData(String serviceName, String urlStr, String parameterString, String postOrGet, String remoteUserIP, boolean isTicketNeeded, Map<String, String> requestHeaders, String redisUniqueNametoCache) throws Exception {
        boolean isPermissionDataFromRedis = false;
        // Evaluated before the try, so a failure here skips both the caching and the timing in
        // finally.
        String zuid = IAMUtil.getCurrentUser().getZUID() + "";
        long time = System.currentTimeMillis();
        try {
            String permData = GlobalSearchRedisUtil.getPermissionData(zuid, redisUniqueNametoCache, serviceName);
            if (permData == null) {
                // Example: a 204 reply makes getDataFromURL return "", which is cached as "no data
                // available" and then returned as null below.
                permData = getDataFromURL(urlStr, parameterString, postOrGet, remoteUserIP, isTicketNeeded, requestHeaders);
                LOGGER.log(Level.FINEST, "ZOS permData {0} {1}", new Object[]{serviceName, permData});
                if (permData == null || "".equals(permData)) {
                    GlobalSearchRedisUtil.putPermissionData(zuid, redisUniqueNametoCache, serviceName, "no data available");
                } else {
                    GlobalSearchRedisUtil.putPermissionData(zuid, redisUniqueNametoCache, serviceName, permData);
                }
                // A null body falls through and is returned as null anyway; only the empty string
                // needs this explicit branch.
                if ("".equals(permData)) {
                    return null;
                }
                return permData;
            } else {
                // Set before returning so the finally block reports the call as served from the
                // cache.
                isPermissionDataFromRedis = true;
                if (permData.equals("no data available") || permData.equals("api_exception")) {
                    return null;
                }
                return permData;
            }
        } catch (AuthException ex) {
            // Auth failures are cached and swallowed, so the caller gets the same null as for no
            // data.
            GlobalSearchRedisUtil.putPermissionData(zuid, redisUniqueNametoCache, serviceName, "api_exception");
            // Boolean.parseBoolean is true only for "true" in any case, so any other configured
            // value turns this logging off; a missing setting keeps it on.
            boolean printAuthException = Boolean.parseBoolean(SearchGridUtil.getConfValue("print-auth-exception-for-gs", "true"));
            if (printAuthException) {
                LOGGER.log(Level.INFO, "Auth Exception while getting data url is " + urlStr, ex);
            }
            return null;
        } 
        catch(SocketTimeoutException ex)
        {
            // Left uncached so a timeout does not pin the failure sentinel for this user and
            // service, and the next call tries the service again.
            throw ex;
        }
        catch (Exception ex)
        {
            // This also catches the SearchException thrown for a missing IAM ticket, which
            // getDataFromURL raises unwrapped, so that case is cached as "api_exception" too.
            GlobalSearchRedisUtil.putPermissionData(zuid, redisUniqueNametoCache, serviceName, "api_exception");
            throw ex;
        }
        finally {
            // Runs for cache hits, misses, returns and exceptions alike; time2 is the milliseconds
            // since the ZUID was read.
            long time2 = System.currentTimeMillis() - time;
            LOGGER.log(Level.INFO, "ZOS GetActionURL  service {0} Time Taken {1} isRedisCall {2}", new Object[]{serviceName, time2, isPermissionDataFromRedis});
            DataCollectionUtil.miIncrementGlobalSearchWidgetDataCount(serviceName, isPermissionDataFromRedis, time2);
            DataCollectionUtil.writeDurationLogger(time, serviceName, redisUniqueNametoCache,isPermissionDataFromRedis);
        }
    }

    /**
     * Status handling: 200 or 201 returns the body, 204 returns an empty string, 401 or 403 throws
     * AuthException, and any other code throws ExternalServiceCallException wrapping a message
     * built from the error body. SocketTimeoutException and AuthException pass through unchanged.
     * Every other failure, including one from opening the connection, is wrapped in
     * ExternalServiceCallException with urlStr in its message. A missing IAM ticket throws
     * SearchException before any request.
     */
    public static String getDataFromURL(String urlStr, String parameterString, String postOrGet, String remoteUserIP, boolean isTicketNeeded, Map<String, String> requestHeaders, String requestBodyString) throws Exception {
        String resp = "";
        long startTime = System.currentTimeMillis();
        String ticket = IAMUtil.getCurrentTicket();
        if (ticket == null) {
            throw new SearchException(100805, "Ticket not obtained from IAM");
        }
        try {
            // The ticket is dropped only after the null check, so a missing ticket fails the call
            // even when isTicketNeeded is false.
            ticket = isTicketNeeded ? ticket : null;
            HttpURLConnection httpConnection = SearchGridUtil.doOperationInService(urlStr, parameterString, postOrGet, remoteUserIP, ticket, false, requestHeaders, requestBodyString);
            // getResponseCode sends the request if it has not gone out yet, so connect and timeout
            // errors surface here.
            int responseCode = httpConnection.getResponseCode();
            if (responseCode == 200 || responseCode == 201) {
                InputStream inStream = httpConnection.getInputStream();
                // Decodes the success body as UTF-8; the error stream below uses the platform
                // default charset.
                InputStreamReader reader = new InputStreamReader(inStream, "UTF-8");
                BufferedReader buffReader = new BufferedReader(reader);
                StringBuilder builder = new StringBuilder();
                String line;
                // readLine strips line terminators and the loop joins lines with no separator, so
                // "a\nb" comes back as "ab".
                while ((line = buffReader.readLine()) != null) {
                    builder.append(line);
                }
                resp = builder.toString();
                LOGGER.log(Level.FINER, "get data from url  operation successful{0}", resp);
                LOGGER.log(Level.INFO, "ZOS GetActionURL getDataFromURL Time Taken {0}", System.currentTimeMillis() - startTime);
            } else if (responseCode == 401 || responseCode == 403) {
                LOGGER.log(Level.SEVERE, "Auth Exception while getting data url is {0} ", new Object[]{urlStr});
                throw new AuthException("Auth Exception while getting data from service for url" + urlStr);
            } else {
                // A 204 skips this block: nothing is read and the initial empty resp is returned.
                if (responseCode != 204) {
                    LOGGER.log(Level.SEVERE, "Exception while getting data url is \n\t{0} response code is {1}", new Object[]{urlStr, responseCode});
                    InputStream errorStream = null;
                    InputStreamReader inReader = null;
                    BufferedReader buffReader = null;
                    String errorStr = "";
                    try {
                        // If getErrorStream returns null, building the reader on it throws, the
                        // catch below logs it, and errorStr stays empty.
                        errorStream = httpConnection.getErrorStream();
                        inReader = new InputStreamReader(errorStream);
                        buffReader = new BufferedReader(inReader);
                        String contents = null;
                        while ((contents = buffReader.readLine()) != null) {
                            errorStr += contents;
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.INFO, "Exception while printing error {0}", e);
                    }
                    finally {
                        if (buffReader != null) {
                            buffReader.close();
                        }
                        if (inReader != null) {
                            inReader.close();
                        }
                    }
                    // This plain Exception reaches the generic handler below and is wrapped again,
                    // so callers get ExternalServiceCallException with this message in its cause.
                    throw new Exception("Exception while getting data " + errorStr);
                }
            }
        } 
        catch(SocketTimeoutException ex)
        {
            throw ex;
        }
        catch (AuthException ex) {
            throw ex;
        }
        catch (Exception e) {
            throw new ExternalServiceCallException("Exception while getting data from url for urlStr " + urlStr, e);
        }
        return resp;
    }

    /**
     * True only when the people service replies with response.message equal to "Success" in any
     * case and response.result.empSearchPerm is true. A null reply, invalid JSON, a missing key or
     * any other message gives false. The reply is cached per user under "isPeopleSearchEnabled"
     * through getPermissionData, so auth errors also give false, while failures other than auth
     * still propagate.
     */
    public static boolean checkAccesstoPeopleSearch(long zuid, String remoteUserIP) throws Exception {
        boolean doesAccessedToSearch = false;
        String paramStr = "opername=empSearchPerm";
        String peopleAPIURL = getServiceAPIURL("people") + "/people/api/getGlobalPermissions";
        String peopleAPIData = getPermissionData("people", peopleAPIURL, paramStr, "GET", remoteUserIP, true, null, "isPeopleSearchEnabled");
        if (peopleAPIData != null && CommonUtils.isJSONObjectValid(peopleAPIData)) {
            JSONObject permObj = new JSONObject(peopleAPIData);
            if (permObj.has("response")) {
                JSONObject responseObj = permObj.getJSONObject("response");
                if (responseObj.has("message")) {
                    String message = responseObj.getString("message");
                    if ("Success".equalsIgnoreCase(message) && responseObj.has("result")) {
                        JSONObject resultObj = responseObj.getJSONObject("result");
                        // getBoolean throws if empSearchPerm holds anything other than a boolean
                        // or the string "true" or "false".
                        doesAccessedToSearch = resultObj.has("empSearchPerm") ? resultObj.getBoolean("empSearchPerm") : false;
                    }
                }
            }
        }
        return doesAccessedToSearch;
    }

    /**
     * Only "mails" and "crm" differ from getServiceAPIURL here, reading MAIL_URL and CRM_URL
     * instead of the internal URLs; every other key goes to getServiceAPIURL. A null service
     * throws NullPointerException from the string switch.
     */
    public static String getActionServiceAPIURL(String service) {
        switch (service) {
            case "mails": {
                return SearchGridUtil.getSearchSystemProperty("MAIL_URL");
            }
            case "crm": {
                return SearchGridUtil.getSearchSystemProperty("CRM_URL");
            }
            default: {
                return getServiceAPIURL(service);
            }
        }
    }

    /**
     * Maps a service key to its base URL. "mails", "support", "writer" and "crm" go through
     * SearchGridUtil.getInternalURL and the rest through search system properties. Only "mails"
     * has a fallback: a null internal URL is replaced by MAIL_URL. Keys match case-sensitively, so
     * "CRM" or any unlisted key returns null.
     */
    public static String getServiceAPIURL(final String service) {
        String domainURL = null;
        switch (service) {
            case "mails": {
                domainURL = SearchGridUtil.getInternalURL("INTERNAL_MAIL_URL");
                if (domainURL == null) {
                    domainURL = SearchGridUtil.getSearchSystemProperty("MAIL_URL");
                    break;
                }
                break;
            }
            case "support": {
                domainURL = SearchGridUtil.getInternalURL("SUPPORT_URL");
                break;
            }
            case "writer": {
                domainURL = SearchGridUtil.getInternalURL("WRITER_URL");
                break;
            }
            case "contacts": {
                domainURL = SearchGridUtil.getSearchSystemProperty("CONTACTS_URL");
                break;
            }
            case "people": {
                domainURL = SearchGridUtil.getSearchSystemProperty("PEOPLE_URL");
                break;
            }
            case "crm": {
                domainURL = SearchGridUtil.getInternalURL("INTERNAL_CRM_URL");
                break;
            }
            case "recruit": {
                domainURL = SearchGridUtil.getSearchSystemProperty("RECRUIT_URL");
                break;
            }
            case "connect": {
                domainURL = SearchGridUtil.getSearchSystemProperty("CONNECT_URL");
                break;
            }
            case "learn": {
                domainURL = SearchGridUtil.getSearchSystemProperty("LEARN_URL");
                break;
            }
            case "creator": {
                domainURL = SearchGridUtil.getSearchSystemProperty("CREATOR_URL");
                break;
            }
            case "notebook": {
                domainURL = SearchGridUtil.getSearchSystemProperty("NOTEBOOK_URL");
                break;
            }
            case "reports": {
                domainURL = SearchGridUtil.getSearchSystemProperty("REPORTS_API_URL");
                break;
            }
            case "workdrive": {
                domainURL = SearchGridUtil.getSearchSystemProperty("WORKDRIVE_URL");
                break;
            }
            case "cliq": {
                domainURL = SearchGridUtil.getSearchSystemProperty("CLIQ_URL");
                break;
            }
            case "campaigns": {
                domainURL = SearchGridUtil.getSearchSystemProperty("CAMPAIGNS_URL");
                break;
            }
            case "calendar": {
                domainURL = SearchGridUtil.getSearchSystemProperty("CALENDAR_URL");
                break;
            }
            case "books": {
                domainURL = SearchGridUtil.getSearchSystemProperty("FINANCEPLUS_BOOKS_URL");
                break;
            }
            case "invoice": {
                domainURL = SearchGridUtil.getSearchSystemProperty("FINANCEPLUS_INVOICE_URL");
                break;
            }
            case "inventory": {
                domainURL = SearchGridUtil.getSearchSystemProperty("FINANCEPLUS_INVENTORY_URL");
                break;
            }
            case "bigin": {
                domainURL = SearchGridUtil.getSearchSystemProperty("BIGIN_URL");
                break;
            }
            case "accounts": {
                domainURL = SearchGridUtil.getSearchSystemProperty("IAM_ACCOUNTS_URL");
                break;
            }
            case "projects" : {
            	domainURL = SearchGridUtil.getSearchSystemProperty("PROJECTS_URL");
            	break;
            }
            case "salesiq" : {
            	domainURL = SearchGridUtil.getSearchSystemProperty("SALESIQ_URL");
            	break;
            }
            case "sdpod" : {
            	domainURL = SearchGridUtil.getSearchSystemProperty("SDPOD_URL");
            	break;
            }
            case "platformai" : {
            	domainURL = SearchGridUtil.getSearchSystemProperty("PLATFORMAI_URL");
            	break;
            }
            case "sprints" : {
            	domainURL = SearchGridUtil.getSearchSystemProperty("SPRINTS_URL");
            	break;
            }
            case "sheet" : {
            	domainURL = SearchGridUtil.getSearchSystemProperty("SHEET_URL");
            	break;
            }
        }
        return domainURL;
    }

    /**
     * Joins the chat ids with commas, signs the request with SecurityUtil.sign, and POSTs to the
     * chat service with the IAM ticket and no remote IP. The reply must be a JSON array whose
     * first element may carry objString, a JSON object encoded as a string, which is parsed and
     * returned. A first element without objString gives an empty JSONObject. So does any failure,
     * such as an empty array or a non-JSON reply, after it is logged.
     */
    public static JSONObject getChatsParticipantsDetails(ArrayList oldChatIds) {
        try {
            LOGGER.log(Level.INFO, "getChatsParticipantsDetails ::: oldChatIds ::: {0}", oldChatIds);
            JSONObject actualObj = new JSONObject();
            String chatIds = CommonUtils.getAsStringWithComma(oldChatIds);
            String serviceURL = SearchGridUtil.getServiceURL("chat") + "/getchatsbreifdetails.int";
            String paramStr = "chids=" + chatIds + "&iscsignature=" + SecurityUtil.sign();
            String apiData = getDataFromURL(serviceURL, paramStr, "POST", null);
            JSONArray jsonArr = new JSONArray(apiData);
            JSONObject finalObj = jsonArr.getJSONObject(0);
            if (finalObj.has("objString")) {
                String obj = finalObj.getString("objString");
                actualObj = new JSONObject(obj);
            }
            return actualObj;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get details from getChatsParticipantsDetails ::: oldChatIds ::: " + oldChatIds, e);
            return new JSONObject();
        }
    }

    /**
     * Parameter values go into the form string as given, and the API key is read from
     * configuration on each call. Returns the raw body, an empty string on 204, or null after
     * logging any failure, auth errors included.
     */
    public static String getWikiPageContentData(String wikiId, String wikiCategoryId, String docId, String remoteUserIp) {
        try {
            String serviceURL = SearchGridUtil.getServiceURL("wiki") + "/_api/json/GetPageContent";
            String paramStr = "wikiId=" + wikiId + "&catId=" + wikiCategoryId + "&docId=" + docId + "&apikey=" + SearchGridUtil.getConfValue("service_api_key", "");
            long timer = System.currentTimeMillis();
            String apiData = getDataFromURL(serviceURL,paramStr, "POST", remoteUserIp);
            return apiData;
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Unable to get Wiki Page Details from the getPageContent Details ::::", e);
            return null;
        }        
    }

    /**
     * Takes its base from SearchGridUtil.getAlternateServiceURL for "discussions", a key
     * getServiceAPIURL does not map. Failures are logged and return null.
     */
    public static String getDiscussionsContentData(String portalURl, String topicId, String remoteUserIp) {
        try {
            String discURL = SearchGridUtil.getAlternateServiceURL("discussions") + "/internalapi/json/getsinglepost";
            String paramStr = "portalurl=" + portalURl + "&topicid=" + topicId ;
            long timer = System.currentTimeMillis();
            String apiData = getDataFromURL(discURL,paramStr, "POST", remoteUserIp);
            return apiData;
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Unable to get Discussions post Details from the getsinglepost Details ::::", e);
            return null;
        }        
    }

    /**
     * Returns an empty string both when no queue URL is configured for gridState and when the call
     * fails or answers 204, so these cases look the same to callers. The IAM ticket must still
     * exist even though it is not forwarded.
     */
    public static String getQueueServerDetails(String params, String remoteIP, int gridState) {
        String response = "";
        try {
            String serviceURL;
            String ipaddress = getCRMQueueIPAddress(gridState);
            if (ipaddress != null) {
                serviceURL = ipaddress + "/Admin";
                response = getDataFromURL(serviceURL, params, "GET", remoteIP, false);
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured in 'crmQueueServerProcess' ", e);
        }
        return response;
    }

    /**
     * gridState 1 selects QUEUESERVER_URL_DR and 2 selects QUEUESERVER_URL_DR2; any other value,
     * such as 0 or 3, falls back to QUEUESERVER_URL.
     */
    public static String getCRMQueueIPAddress(int gridState) throws Exception {
        if (gridState == 1) {

            return SearchGridUtil.getSearchSystemProperty("QUEUESERVER_URL_DR");

        } else if (gridState == 2) {

            return SearchGridUtil.getSearchSystemProperty("QUEUESERVER_URL_DR2");

        }
        return SearchGridUtil.getSearchSystemProperty("QUEUESERVER_URL");
    }

    /**
     * apiURL is appended to the "mails" base with no separator inserted, and errors from
     * getDataFromURL propagate to the caller.
     */
    public static String getMailAPICallData(String apiURL, String parameters, String methodType, String remoteUserIP) throws Exception {
        long start = System.currentTimeMillis();
        String urlStr = getServiceAPIURL("mails") + apiURL;
        String mailData = getDataFromURL(urlStr, parameters, methodType, remoteUserIP, true);
        LOGGER.log(Level.INFO, "Mail data obtained is ::::: for url {0}\t\t time taken to get apiCall ::: {1}", new Object[]{apiURL, System.currentTimeMillis() - start});
        return mailData;
    }
    /**
     * Same pattern against the "learn" base; this log also records the parameters.
     */
    public static String getLearnAPICallData(String apiURL, String parameters, String methodType, String remoteUserIP) throws Exception {
        long start = System.currentTimeMillis();
        String urlStr = getServiceAPIURL("learn") + apiURL;
        String learnData = getDataFromURL(urlStr, parameters, methodType, remoteUserIP, true);
        LOGGER.log(Level.INFO, "learn data obtained is ::::: for url {0}\t\t parameter::::  {1} time taken to get apiCall ::: {2} ", new Object[]{apiURL, parameters, System.currentTimeMillis() - start});
        return learnData;
    }

    /**
     * Uses the alternate "pulse" URL rather than the "connect" entry of getServiceAPIURL, and
     * passes the caller's headers through.
     */
    public static String getConnectAPICallData(String apiURL, String parameters, String methodType, String remoteUserIP, Map<String, String> requestHeaders) throws Exception {
        long start = System.currentTimeMillis();
        String urlStr = SearchGridUtil.getAlternateServiceURL("pulse") + apiURL;
        String connectData = getDataFromURL(urlStr, parameters, methodType, remoteUserIP, true, requestHeaders);
        LOGGER.log(Level.INFO, "connect data obtained is ::::: for url {0}\t\t time taken to get apiCall ::: {1}", new Object[]{apiURL, System.currentTimeMillis() - start});
        return connectData;
    }
    /**
     * Same pattern against the "people" base, forwarding the IAM ticket.
     */
    public static String getPeopleAPICallData(String apiURL, String parameters, String methodType, String remoteUserIP) throws Exception {
        long start = System.currentTimeMillis();
        String urlStr = getServiceAPIURL("people") + apiURL;
        String peopleData = getDataFromURL(urlStr, parameters, methodType, remoteUserIP, true);
        LOGGER.log(Level.INFO, "people data obtained is ::::: for url {0}\t\t time taken to get apiCall ::: {1}", new Object[]{apiURL, System.currentTimeMillis() - start});
        return peopleData;
    }

    /**
     * Here apiURL names a system property holding the base URL, not a path, and apiType is the
     * path appended to it. For example, passing FINANCEPLUS_BOOKS_URL as apiURL resolves that
     * property before apiType is added. The header set is fixed and rebuilt on each call.
     */
    public static String getFinancePlusAPICallData(String apiURL, String apiType, String parameters, String methodType, String remoteUserIP) throws Exception {
        long start = System.currentTimeMillis();
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Expect", "100-continue");
        requestHeaders.put("Accept", "application/json");
        requestHeaders.put("Content-Type", "application/json; charset=utf-8");
        requestHeaders.put("X-ZB-SOURCE", "zbclient");
        requestHeaders.put("X-ZOHO-Include-Formatted", "true");
        requestHeaders.put("Cookie", "prestige_user_disable=true");
        String urlStr = SearchGridUtil.getSearchSystemProperty(apiURL) + apiType;
        String apiData = getDataFromURL(urlStr, parameters, methodType, remoteUserIP, true, requestHeaders);
        LOGGER.log(Level.FINER, "getFinancePlusAPICallData :: data obtained is ::::: for url {0}\t\t time taken to get apiCall ::: {1}", new Object[]{apiURL, System.currentTimeMillis() - start});
        return apiData;
    }
    
    /**
     * A null or blank portalId returns null before any request. Otherwise portalId serves only
     * that check and the log, and paramString carries the query. The request omits the IAM ticket,
     * sends an x-zoho-service header, and any failure returns null after logging.
     */
    public static String getProjectsPortalFieldsAPIData(String service, String portalId, String paramString, String remoteUserIP) {
        String projectAPIURL = "";
    	try {
            if(portalId == null || portalId.trim().equals("")) {
            	return null;
            }
            projectAPIURL = getServiceAPIURL(service) + "/ziasearch/fields";
            Map<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("x-zoho-service", "ZohoSearch");
            String projectAPIData = GetActionURL.getDataFromURL(projectAPIURL, paramString, "GET", remoteUserIP, false, requestHeaders,null);
            return projectAPIData;
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get Project API Data for the portalName : {0} url : {1} exception : {2}", new Object[]{portalId, projectAPIURL, e});
            return null;
    	}
	}

    /**
     * Throws unless isPortalAPICall is true. The URL joins the service base, the empty portalURL
     * and apiURL. With isRedisDataNeed it goes through getPermissionData under redisKey, where
     * auth errors and empty bodies become null. Without it, getDataFromURL is called directly, so
     * those cases throw or return an empty string. An empty header map is passed either way.
     */
    public static String getSDPAPIResponseData(String service, String apiURL, String paramString, String portalId, String remoteUserIP, String methodType, boolean isRedisDataNeed, String redisKey, boolean isPortalAPICall) throws Exception {
        long start = System.currentTimeMillis();
        String response = null;
        Map<String, String> requestHeaders = new HashMap<>();
        String portalURL = "";
        if(!isPortalAPICall) {
            throw new Exception("Invalid portal");
        }
        // indexOf from len-1 finds the final slash itself, so the strip equals substring(0,
        // len-1): "/api/v3/requests/" becomes "/api/v3/requests", and "/a//" loses only one slash.
        // An empty apiURL throws from charAt(-1).
        int len = apiURL.length();
        // strip a single trailing slash from the api path
        apiURL = apiURL.charAt(len-1) == '/' ? apiURL.substring(0,apiURL.indexOf("/",len-1)) : apiURL; 
        String urlStr = getServiceAPIURL(service) + portalURL + apiURL;
		if(isRedisDataNeed) {
			response = getPermissionData(service, urlStr, paramString, methodType, remoteUserIP, true, requestHeaders, redisKey);
		}else {
			response = getDataFromURL(urlStr, paramString, methodType, remoteUserIP, true, requestHeaders);
		}
        LOGGER.log(Level.INFO, "ZOS {0} GetActionURL getSDPAPIResponseData Time Taken : {1} apiURL : {2} ", new Object[]{service,System.currentTimeMillis() - start, apiURL});
        return response;
    }
    /**
     * Forwards the IAM ticket; errors from getDataFromURL propagate to the caller.
     */
    public static String getProjectsAPICallData(String service, String apiURL, String paramString, String remoteUserIP, String methodType) throws Exception {
        String projectsData = null;
        long start = System.currentTimeMillis();
        String urlStr = getServiceAPIURL(service) + apiURL;
        projectsData = getDataFromURL(urlStr, paramString, methodType, remoteUserIP,true);
        LOGGER.log(Level.INFO, "ZOS Projects GetActionURL getProjectsResponseData Time Taken {0} ::: service {1} ::: apiURL {2}", new Object[]{System.currentTimeMillis() - start, service,apiURL});
        return projectsData;
    }

    /**
     * Returns true at the first configured id found among the user's org groups. Example: groupIds
     * "11,22" with org groups [22] checks 11, misses, then matches 22. An empty groupIds, a null
     * or empty org list, or any exception, such as a non-numeric id or null groupIds, gives false.
     */
    public static boolean checkAccessToGroups(long zuid, String groupIds) {
        try {
            if (!groupIds.isEmpty()) {
                List<Long> orgGroupIdList = SearchGridUtil.getOrgGroups(zuid);
                if (orgGroupIdList != null && !orgGroupIdList.isEmpty()) {
                    ArrayList configGroupIdsList = CommonUtils.getAsList(groupIds, ",");
                    for (Object groupId : configGroupIdsList) {
                        long zgid = Long.parseLong((String) groupId);
                        // zgid is autoboxed to Long, so contains matches the List<Long> elements
                        // by value.
                        boolean containsGroup = orgGroupIdList.contains(zgid);
                        if (containsGroup) {
                            return containsGroup;
                        }
                    }
                }

            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception happened while getting groups for zuid ::: {0}", zuid);
        }
        return false;
    }

    /**
     * Returns the Zaaid of the first CHAT-type app account for the user's ZUID. A null list gives
     * null. An empty list makes get(0) throw IndexOutOfBoundsException, which is caught and also
     * gives null, as does a non-numeric ZUID.
     */
    public static String getCliqAppAccountId(User user) {
        try {
            AppAccountVOAPI appAccountsAPI = SearchGridUtil.getAppAccAPI();
            List<AppAccount> appAccounts;
            appAccounts = appAccountsAPI.getAllAppAccounts(AccountsConstants.OrgType.CHAT.getType(), Long.parseLong(user.getZuid()));
            if (appAccounts == null) {
                return null;
            }
            return appAccounts.get(0).getZaaid();
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "Exception while getting cliq App AccountId for user " + user.getZuid(), ex);
            return null;
        }
    }

}
