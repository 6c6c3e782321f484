package com.adventnet.zoho.search.util;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.results.SearchResObjMarshaller;
import com.zoho.security.api.wrapper.URLWrapper;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;

public class SearchGridUtil {

    private static final Logger LOGGER = Logger.getLogger(SearchGridUtil.class.getName());
    public static String servicesDocReadTimeOut;
    public static String servicesConnTimeOut;

    public static String getIndexOperationsLockTableName(String serviceName) {
        // "NA" skips the queue-specific check. When queue-specific locking is on, every service
        // shares one table, whatever its common or delta status.
        if (!serviceName.equals("NA") && isQueueSpecificLockEnabledForService(serviceName)){
            return "ServiceIndexOperationLockTable";
        }
        if (serviceName.equals("CommonIndexServices")) {
            return "IndexOperationLockTable";
        }
        return isDeltaService(serviceName) ? "DeltaIndexOperationLockTable" : "IndexOperationLockTable";
    }

    /**
     * The global flag wins. Otherwise the per-service key is read, and a service whose DFS
     * directory is "search" reads the CommonIndexServices key. For example, service "X" stored
     * under "search" reads "CommonIndexServices-queue-specific-lock-enabled". Any exception,
     * including a null directory value, is logged and gives false.
     */
    public static boolean isQueueSpecificLockEnabledForService(String serviceName) {
        try {
            boolean allServicesLockEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("queue-specific-lock-enabled-for-all-services", "false"));
            if(allServicesLockEnabled){
                return allServicesLockEnabled;
            }
            // CommonIndexServices is kept as is, so it never reaches the index helper config
            // lookup.
            if (serviceName.equals("CommonIndexServices")){
                serviceName = "CommonIndexServices";
            }else {
                String searchDFSDirectoryName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.searchDFSDirectoryName);
                if (searchDFSDirectoryName.equalsIgnoreCase("search")) {
                    serviceName = "CommonIndexServices";
                }
            }
            boolean isServiceLockEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-queue-specific-lock-enabled", "false"));
            if(isServiceLockEnabled){
                return isServiceLockEnabled;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "exception while reading index helper config", e);
        }
        return false;
    }

    public static String getCommonIndexOperationsRedisLockTableName(String serviceName) {
        if (serviceName.equals("CommonIndexServices")) {
            return "indexoperation_lock_table";
        }
        return isDeltaService(serviceName) ? "delta_indexoperation_lock_table" : "indexoperation_lock_table";
    }
    /**
     * With queue-specific locking, service "S" and scope "T" give "S_T_indexoperation_lock_table".
     * Services stored under "search" share "CommonIndexServices_indexoperation_lock_table", and
     * isDeltaService is not consulted on this path. A failing or null directory lookup here
     * propagates to the caller.
     */
    public static String getIndexOperationsRedisLockTableName(String serviceName,String scopeName) throws Exception {
        if (!serviceName.equals("NA") && isQueueSpecificLockEnabledForService(serviceName)){
            String indexOperationsRedisLockTableName = "indexoperation_lock_table";
            if (serviceName.equals("CommonIndexServices")){
                return "CommonIndexServices_"+indexOperationsRedisLockTableName;
            }
            String searchDFSDirectoryName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.searchDFSDirectoryName);
            if (searchDFSDirectoryName.equalsIgnoreCase("search")) {
                return "CommonIndexServices_" + indexOperationsRedisLockTableName;
            }
            return serviceName+"_"+scopeName+"_"+indexOperationsRedisLockTableName;
        }
        if (serviceName.equals("CommonIndexServices")) {
            return "indexoperation_lock_table";
        }
        return isDeltaService(serviceName) ? "delta_indexoperation_lock_table" : "indexoperation_lock_table";
    }
    /**
     * There is no queue-specific check here. For example, delta service "S" gives
     * "S_delta_indexoperation_lock_table".
     */
    public static String getAdminIndexOperationsRedisLockTableName(String serviceName) throws Exception {
            String indexOperationsRedisLockTableName = isDeltaService(serviceName) ? "delta_indexoperation_lock_table" : "indexoperation_lock_table";
            return serviceName+"_"+indexOperationsRedisLockTableName;
    }


    public static String getOldDRIndexLockTableName(String serviceName) {
        if (serviceName.equals("CommonIndexServices")) {
            return "DRIndexLockTable";
        }
        return isDeltaService(serviceName) ? "DRDeltaIndexLockTable" : "DRIndexLockTable";
    }

    /**
     * Unlike getIndexOperationsLockTableName, "NA" is not excluded, so it still goes through the
     * config lookup.
     */
    public static String getDRIndexLockTableName(String serviceName) {
        boolean queueSpecificLockEnabled = isQueueSpecificLockEnabledForService(serviceName);
        if (queueSpecificLockEnabled){
            return "DRServiceIndexLockTable";
        }
        if (serviceName.equals("CommonIndexServices")) {
            return "DRIndexLockTable";
        }
        return isDeltaService(serviceName) ? "DRDeltaIndexLockTable" : "DRIndexLockTable";
    }

    /**
     * For example, non-delta service "S" gives "S_dr_indexoperation_lock_table".
     */
    public static String getAdminDRIndexRedisLockTableName(String serviceName) {
        String indexOperationsRedisLockTableName = isDeltaService(serviceName) ? "dr_delta_indexoperation_lock_table" : "dr_indexoperation_lock_table";
        return serviceName+"_"+indexOperationsRedisLockTableName;
    }

    public static String getCommonDRIndexRedisLockTableName(String serviceName) {
        if (serviceName.equals("CommonIndexServices")) {
            return "dr_indexoperation_lock_table";
        }
        return isDeltaService(serviceName) ? "dr_delta_indexoperation_lock_table" : "dr_indexoperation_lock_table";
    }

    /**
     * Same naming as getIndexOperationsRedisLockTableName with a "dr_" table. For example, "S" and
     * "T" give "S_T_dr_indexoperation_lock_table".
     */
    public static String getDRIndexRedisLockTableName(String serviceName,String scopeName) throws Exception {
        boolean queueSpecificLockEnabled = isQueueSpecificLockEnabledForService(serviceName);
        if (queueSpecificLockEnabled){
            String indexOperationsRedisLockTableName = "dr_indexoperation_lock_table";
            if (serviceName.equals("CommonIndexServices")){
                return "CommonIndexServices_"+indexOperationsRedisLockTableName;
            }
            String searchDFSDirectoryName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.searchDFSDirectoryName);
            if (searchDFSDirectoryName.equalsIgnoreCase("search")) {
                return "CommonIndexServices_" + indexOperationsRedisLockTableName;
            }
            return serviceName+"_"+scopeName+"_"+indexOperationsRedisLockTableName;
        }
        if (serviceName.equals("CommonIndexServices")) {
            return "dr_indexoperation_lock_table";
        }
        return isDeltaService(serviceName) ? "dr_delta_indexoperation_lock_table" : "dr_indexoperation_lock_table";
    }

    /**
     * Returns the indexing enabled services whose DFS directory is the common "search" directory.
     */
    public static HashSet<String> getCommonIndexBlockServices() throws Exception {
        // Fails on the first service whose directory lookup throws. A null directory value raises
        // NullPointerException.
        List<String> services = SearchGridUtil.getIndexingEnabledServices();
        HashSet<String> commonIndexBlockServices = new HashSet<>();
        for(String service : services){
            String searchDFSDirectoryName = IndexConfigManager.getIndexHelperConfig(service, SearchGridConstants.searchDFSDirectoryName);
            if(searchDFSDirectoryName.equalsIgnoreCase("search")){
                commonIndexBlockServices.add(service);
            }
        }
        return commonIndexBlockServices;
    }

    public static void sendError(HttpServletRequest request, HttpServletResponse response, int httpErrorCode, String message, int searchExceptionCode) throws Exception {
        String resultType = request.getParameter("result_type");
        sendError(response,message,resultType,httpErrorCode, searchExceptionCode);
    }

    public static void sendError(HttpServletRequest request, HttpServletResponse response, int httpErrorCode, String message, String resultType, int searchExceptionCode) throws Exception {
        sendError(response,message,resultType,httpErrorCode, searchExceptionCode);
    }

    /**
     * A null or "xml" resultType gives an XML body and "json" gives JSON. Any other value throws
     * SearchException 10120 after the status has already been set.
     */
    private static void sendError(HttpServletResponse response, String message, String resultType, int httpErrorCode, int searchExceptionCode) throws Exception {

        response.setStatus(httpErrorCode);

        SearchResObjMarshaller seResObj = new SearchResObjMarshaller();
        if (resultType != null && !resultType.equals("xml")) {
            if (!resultType.equals("json")) {
                throw new SearchException(10120, "Unsupported result type : " + resultType);
            }
            String jsonString = seResObj.toJSONError(searchExceptionCode, message, "", "");
            writeToStream(response, jsonString);

        } else {
            Document document = seResObj.toXMLError(searchExceptionCode, message, "", "");

            Source source = new DOMSource(document);
            StreamResult streamResult = new StreamResult(response.getOutputStream());

            // A Transformer with no stylesheet copies the DOM to the response unchanged.
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(source, streamResult);
        }
    }


    /**
     * readLine drops line terminators, so "a\nb" is written as "ab". Write errors are only logged.
     * The response output stream is closed afterwards.
     */
    public static void writeToStream(HttpServletResponse response, String jsonString) {

        BufferedReader buffReader = null;
        BufferedOutputStream bufferOutStream = null;

        try {

            StringReader reader = new StringReader(jsonString);

            buffReader = new BufferedReader(reader);

            bufferOutStream = new BufferedOutputStream(response.getOutputStream());

            while ((jsonString = buffReader.readLine()) != null) {
                byte[] docBytes = jsonString.getBytes("UTF-8");
                bufferOutStream.write(docBytes);
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "exception while writing results in the stream", e);
        } finally {
            try {
                bufferOutStream.close();
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "exception while closing bufferoutstream", ex);
            }
        }
    }


    public static HttpURLConnection doOperationInService(String serviceURL, String parameterString) throws Exception {
        return doOperationInService(serviceURL, parameterString, "POST");
    }

    public static HttpURLConnection doOperationInService(String serviceURL, String parameterString, String postOrGet) throws Exception {
        return doOperationInService(serviceURL, parameterString, postOrGet, null);
    }

    public static HttpURLConnection doOperationInService(String serviceURL, String parameterString, String postOrGet, String remoteUserIp) throws Exception {
        return doOperationInService(serviceURL, parameterString, postOrGet, remoteUserIp, null, null);
    }

    public static HttpURLConnection doOperationInService(String serviceURL, String parameterString, Map<String, String> requestHeaders, String postOrGet, String remoteUserIp) throws Exception {
        return doOperationInService(serviceURL, parameterString, postOrGet, remoteUserIp, null, requestHeaders);
    }

    public static HttpURLConnection doOperationInService(String serviceURL,
                                                         String parameterString,
                                                         String postOrGet,
                                                         String remoteUserIp,
                                                         String ticket) throws Exception {
        return doOperationInService(serviceURL, parameterString, postOrGet, remoteUserIp, ticket, false, null, null);
    }

    public static HttpURLConnection doOperationInService(String serviceURL,
                                                         String parameterString,
                                                         String postOrGet,
                                                         String remoteUserIp,
                                                         String ticket, Map<String, String> requestHeaders) throws Exception {
        return doOperationInService(serviceURL, parameterString, postOrGet, remoteUserIp, ticket, false, requestHeaders, null);
    }

    /**
     * Passing -1 leaves the timeouts at their defaults, since only positive values are applied.
     */
    public static HttpURLConnection getURLConnectionExternal(String url, String method) {
        return getURLConnectionExternal(url, method, -1, -1, null, null);
    }


    public static  HttpURLConnection getURLConnectionExternal(String url, String method, int connectTimeOut, int readTimeOut, Map<String, String> requestHeaders, byte[] data) {
        return getURLConnectionExternal(url, method, connectTimeOut, readTimeOut, true, requestHeaders, data);
    }

    public static  HttpURLConnection getURLConnectionExternal(String url, String method, int connectTimeOut, int readTimeOut, boolean isFollowRedirects, Map<String, String> requestHeaders, byte[] data) {

        URLWrapper urlWrapper = new URLWrapper(url);
        urlWrapper.setInstanceFollowRedirects(isFollowRedirects);

        if(method!=null){
            urlWrapper.setRequestMethod(method);
        }

        if(readTimeOut>0) {
            urlWrapper.setReadTimeout(readTimeOut);
        }

        if(connectTimeOut>0) {
            urlWrapper.setConnectTimeout(connectTimeOut);
        }

        // Caller headers are set before the body headers, so Content-Length and Content-Type below
        // replace any the caller passed.
        if(requestHeaders!=null && requestHeaders.size()>0) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet())
            {
                urlWrapper.setRequestProperty(entry.getKey(),entry.getValue());
            }
        }

        // Any data is sent as JSON, with Content-Length taken from the byte count.
        if(data!=null) {
            urlWrapper.setRequestProperty("Content-Length", "" + data.length);
            urlWrapper.setRequestProperty("Content-Type", "application/json");
            urlWrapper.setDoInput(true);
            urlWrapper.setPostData(data);
        }

        HttpURLConnection httpURLConnection = urlWrapper.openURLConnection();

        return httpURLConnection;
    }


    /**
     * servicesConnTimeOut and servicesDocReadTimeOut are config keys, with 15000 ms passed as the
     * fallback. A non-numeric configured value makes Integer.parseInt throw NumberFormatException.
     */
    public static HttpURLConnection doOperationInService(
            String serviceURL,
            String parameterString, String postOrGet, String remoteUserIp,
            String userTicketOrToken, boolean isISCSignatureNeeded, Map<String, String> requestHeaders, String requestBodyString) throws Exception {

        int connTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(servicesConnTimeOut, "15000"));
        int readTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(servicesDocReadTimeOut, "15000"));
        return doOperationInService(serviceURL, parameterString, postOrGet, remoteUserIp, userTicketOrToken, isISCSignatureNeeded, requestHeaders, requestBodyString, connTimeOut, readTimeOut);
    }

    /**
     * Builds the connection for GET/POST/PUT/PATCH/DELETE and writes any body, but does not read
     * the response; the caller reads it. The auth fragment starts with "&". For example, GET with
     * "a=1" and a TICKET token "T" gives "serviceURL?a=1&ticket=T".
     */
    public static HttpURLConnection doOperationInService(
            String serviceURL,
            String parameterString, String postOrGet, String remoteUserIp,
            String userTicketOrToken,
            boolean isISCSignatureNeeded, Map<String, String> requestHeaders, String requestBodyString,
            int connTimeOut, int readTimeOut) throws Exception {

        LOGGER.log(Level.FINER, "SearchGridUtil doOperationInService");
        String authString = "";
        // The current token type sets how the token is sent. TICKET and AUTHOKEN go in the query
        // or body. OAUTHTOKEN adds nothing here and is sent as an Authorization header below.
        if (userTicketOrToken != null) {
            if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.TICKET) {
                authString = "&ticket=" + userTicketOrToken;
            } else if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.AUTHOKEN) {
                authString = "&authtoken=" + userTicketOrToken;
            }
        }

        if (isISCSignatureNeeded) {
            authString = authString + "&iscsignature=" + SecurityUtil.sign();
        }

        URL url = null;
        // POST and DELETE keep parameters, with auth, for the body, so the URL stays bare.
        if (postOrGet.equals("POST")) {
            parameterString = parameterString + authString;
            url = new URL(serviceURL);
        } else if (postOrGet.equals("GET")) {
            parameterString = parameterString + authString;
            if (parameterString.equals("")) {
                url = new URL(serviceURL);
            } else {
                url = new URL(serviceURL + "?" + parameterString);
            }
        } else if (postOrGet.equals("PUT")) {
            // PUT with caller headers puts only the auth fragment in the query, leaving
            // parameterString for the body. Without headers, everything goes in the query.
            if (requestHeaders != null && requestHeaders.size() > 0) {
                url = new URL(serviceURL + "?" + authString);
            } else {
                parameterString = parameterString + authString;
                url = new URL(serviceURL + "?" + parameterString);
            }
        } else if (postOrGet.equals("PATCH")) {
            url = new URL(serviceURL + "?" + authString);
        } else if (postOrGet.equals("DELETE")) {
            parameterString = parameterString + authString;
            url = new URL(serviceURL);
        } else {
            throw new Exception("postOrGet parameter should only have POST or GET as values. Passed value is: " + postOrGet);
        }

        URLConnection connection = url.openConnection();
        // For HTTP connections these 5000 ms values are replaced just below. Any other connection
        // type throws.
        connection.setReadTimeout(5000);
        connection.setConnectTimeout(5000);

        if (connection instanceof HttpURLConnection) {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setConnectTimeout(connTimeOut);
            httpConnection.setReadTimeout(readTimeOut);
            // HttpURLConnection.setRequestMethod rejects "PATCH", so it is sent as POST with an
            // override header for the receiving side.
            if (postOrGet.equals("PATCH")) {
                httpConnection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                httpConnection.setRequestMethod("POST");

            } else {
                httpConnection.setRequestMethod(postOrGet);
            }

            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            // When a servlet request is bound to the current thread, the signed IP comes from that
            // request and the remoteUserIp argument is ignored.
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            if (request != null) {
                String signedRemoteUserIp = IAMUtil.generateRemoteUserIPSignature(request);
                if (signedRemoteUserIp != null && userTicketOrToken != null) {
                    // send remote ip parameter only if token is present
                    httpConnection.setRequestProperty("Z-SIGNED_REMOTE_USER_IP", signedRemoteUserIp);
                }

                String mdmTokenHeader = request.getHeader("X-MDM-Token");
                if (mdmTokenHeader != null && !mdmTokenHeader.trim().isEmpty()) {
                    LOGGER.log(Level.FINER, "::   x-mdm-token token received    :: ");
                    httpConnection.setRequestProperty("X-MDM-Token", mdmTokenHeader);
                }

                String userAgent = IAMUtil.getUserAgent(request);
                if (userAgent != null) {
                    httpConnection.setRequestProperty("Z-UserAgent", userAgent);
                    if (userTicketOrToken != null) {
                        httpConnection.setRequestProperty("User-Agent", userAgent);
                    }

                } else {
                    LOGGER.log(Level.SEVERE, "userAgent not found");
                }

            } else {
                if (userTicketOrToken != null && remoteUserIp != null) {
                    httpConnection.setRequestProperty("Z-SIGNED_REMOTE_USER_IP", SecurityUtil.generateSignature(remoteUserIp));
                }
            }

            if (userTicketOrToken != null && IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN) {
                httpConnection.setRequestProperty("Authorization", "Zoho-oauthtoken " + userTicketOrToken);
            }

            // These defaults are set before the caller's headers, so an entry in requestHeaders
            // with the same name replaces them.
            if (postOrGet.equals("POST")) {
                httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            } else if (postOrGet.equals("PUT")) {
                httpConnection.setRequestProperty("Content-Type", "application/json");
            }

            if (requestHeaders != null && requestHeaders.size() > 0) {
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    httpConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (postOrGet.equals("POST") || postOrGet.equals("PUT") || postOrGet.equals("PATCH") || postOrGet.equals("DELETE")) {

                httpConnection.setRequestProperty("Content-Length", "" + Integer.toString(parameterString.getBytes().length));

                // requestBodyString is written before parameterString. A blank string of either
                // kind is skipped.
                if (requestBodyString != null && !requestBodyString.trim().equals("")) {
                    DataOutputStream rawData = null;
                    try {

                        rawData = new DataOutputStream(connection.getOutputStream());
                        rawData.write(requestBodyString.getBytes("UTF-8"));

                        rawData.flush();
                        rawData.close();
                    } finally {
                        if (rawData != null) {
                            rawData.close();
                        }
                    }
                }

                if (parameterString != null && !parameterString.trim().equals("")) {
                    DataOutputStream printout = null;
                    try {

                        printout = new DataOutputStream(httpConnection.getOutputStream());

                        printout.write(parameterString.getBytes("UTF-8"));
                        printout.flush();

                        printout.close();
                    } finally {
                        if (printout != null) {
                            printout.close();
                        }
                    }
                }

            }
        } else {
            throw new Exception("connection is not of type HttpURLConnection ");
        }

        return (HttpURLConnection) connection;
    }


    public static String getLuceneQuery(String query, String queryId, String serviceName) throws Exception {
        return getLuceneQuery(query, queryId, serviceName, false, false, false, false, false, false, true, false);
    }

    /**
     * A null, blank, "null" or "default" queryId becomes "default". For example, service "S" gives
     * the key "S_default". An empty map from that key throws SearchException 10250.
     */
    public static String getLuceneQuery(String query, String queryId, String serviceName, boolean enableFuzzy, boolean enableSplit, boolean enableJoin, boolean enableSynonymQuery, boolean enableTransformations, boolean defaultBoosting, boolean tokenizeEmail, boolean enableObjectDetection) throws Exception {
        HashMap extraQueryFieldMap = null;
        if(queryId != null && !queryId.trim().equals("") && !queryId.trim().equals("null") && !queryId.trim().equals("default")) {
            queryId = queryId.trim();
        } else {
            queryId = "default";
        }
        String serviceVsQueryId = serviceName + "_" + queryId;

        extraQueryFieldMap = getExtraQueryAndDefaultFieldsMap(serviceVsQueryId);
        String extraQuery = null;
        HashMap defaultFieldVsBoostMap = new HashMap();
        if (!extraQueryFieldMap.isEmpty()) {
            extraQuery = (String) extraQueryFieldMap.get("extraQuery");
            defaultFieldVsBoostMap = (HashMap) extraQueryFieldMap.get("defaultFieldsVsBoostMap");
            LOGGER.log(Level.FINEST," defaultFieldVsBoostMap is >>>>>>>>>>>>.{0}",defaultFieldVsBoostMap);
        } else {
            throw new SearchException(10250, "ExtraQuery & Default Field Map has no values in DB or unable to get from DB.");
        }

        return QueryUtil.processQuery(query, extraQuery, defaultFieldVsBoostMap,false,enableFuzzy,enableSplit, enableJoin, enableSynonymQuery,true, enableTransformations, defaultBoosting, tokenizeEmail, enableObjectDetection);
    }


    /**
     * Decodes only &lt; &gt; &amp; &quot; and &#39;, in one left-to-right pass, so "&amp;lt;"
     * becomes "&lt;" and not "<". Any other entity, numeric or named, is copied unchanged. A null
     * input returns null.
     */
    public static String htmlUnescape(String s) {
        if (s == null)
            return null;
        StringBuilder html = new StringBuilder(s.length());
        char[] c = s.toCharArray();
        int count = 0;
        // The index moves past the whole matched entity (4, 5 or 6 chars) or past one plain char,
        // so decoded output is never scanned again.
        for (int i = 0; i < s.length(); i = i + count) {
            count = 0;
            // An ampersand with fewer than three chars after it cannot start an entity and is
            // copied as is. The longer entities check their own bounds below.
            if (c[i] == '&' && i + 3 < s.length()) {
                if (c[i + 1] == 'l' && c[i + 2] == 't' && c[i + 3] == ';') {
                    html.append('<');
                    count = 4;
                } else if (c[i + 1] == 'g' && c[i + 2] == 't' && c[i + 3] == ';') {
                    html.append('>');
                    count = 4;
                } else if (i + 4 < s.length() && c[i + 1] == 'a' && c[i + 2] == 'm' && c[i + 3] == 'p' && c[i + 4] == ';') {
                    html.append('&');
                    count = 5;
                } else if (i + 5 < s.length() && c[i + 1] == 'q' && c[i + 2] == 'u' && c[i + 3] == 'o' && c[i + 4] == 't' && c[i + 5] == ';') {
                    html.append('"');
                    count = 6;
                }else if (i + 4 < s.length() && c[i + 1] == '#' && c[i + 2] == '3' && c[i + 3] == '9' && c[i + 4] == ';') {
                    html.append('\'');
                    count = 5;
                } else {
                    // not a known entity: keep the ampersand as it is
                    html.append(c[i]);
                    count = 1;
                }
            } else {
                html.append(c[i]);
                count = 1;
            }
        }

        return html.toString();
    }


}
