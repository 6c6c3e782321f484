/*
 * Turns IAM security exceptions raised for this service's URLs into response bodies. listen first
 * sorts the exception by its URI. Single-segment API paths get a JSON security_error naming the
 * error code and, where known, the offending parameter. /admin/ paths can also get a plain-text
 * 400 throttle message. Other codes and other URLs fall back to ExceptionHandler's generic
 * message. init registers the one shared instance with ExceptionHandler, and getUrlOrPattern
 * returns the same two patterns that listen tests.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.iam.security.IAMSecurityException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class CoreExceptionListener implements ExceptionListener {

    /**
     * The only instance; the private constructor stops others from being made, so init always
     * registers this same object.
     */
    private static final CoreExceptionListener INSTANCE = new CoreExceptionListener();

    private CoreExceptionListener() {}

    /**
     * Matches a whole single-segment path: /fetchqueuedetails, /getstats, /trashindex, any
     * lowercase letters followed by changecollector, or at least one lowercase letter followed by
     * search. So /documentsearch and /changecollector match, but /search fails because [a-z]+
     * needs a letter, and /DocSearch fails on the capitals.
     */
    private static final Pattern API_CALL_PATTERN = Pattern.compile("^(\\/(fetchqueuedetails|getstats|trashindex|(([a-z]*)changecollector)|(([a-z]+)search))$)");

    /**
     * Any path starting with /admin/ has a second slash, so it can never also match the
     * single-segment API pattern.
     */
    private static final Pattern ADMIN_PAGE_URL = Pattern.compile("^(\\/admin/).*$");

    /**
     * Error codes whose detail is sent back to the caller as JSON; any other code gets the generic
     * message, unless throw-all-exceptions-to-agent is on for an API URL.
     */
    private static HashSet<String> whiteListOfSecurityErrors = new HashSet<String>(){
        {
            add("LESS_THAN_MIN_LENGTH");
            add("PATTERN_NOT_MATCHED");
            add("EXTRA_KEY_FOUND_IN_JSON");
            add("LESS_THAN_MIN_OCCURANCE");
            add("MORE_THAN_MAX_LENGTH");
            add("MORE_THAN_MAX_OCCURANCE");
            add("ISCSCOPE_MISMATCH");
            add("ISC_UNSCOPED_SERVICE");
            add("ISC_INVALID_SIGNATURE");
            add("INVALID_ISCTICKET");
            add("INVALID_OAUTHSCOPE");
            add("INVALID_OAUTHTOKEN");
            add("IP_NOT_ALLOWED");
            add("INVALID_TICKET");
            add("ISC_SCOPED_SERVICES_NOT_CONFIGURED");
        }
    };

    /**
     * Throttle codes that turn into a plain-text 400 with a retry hint, but only on admin URLs,
     * where they are checked before the general whitelist.
     */
    private static HashSet<String> adminWhiteListOfSecurityErrors = new HashSet<String>(){
        {
            add("URL_ROLLING_THROTTLES_LIMIT_EXCEEDED");
            add("URL_SLIDING_THROTTLES_LIMIT_EXCEEDED");
            add("URL_FIXED_THROTTLES_LIMIT_EXCEEDED");
        }
    };

    @Override
    public List<Pattern> getUrlOrPattern() {
        List<Pattern> list = new ArrayList<>();
        list.add(API_CALL_PATTERN);
        list.add(ADMIN_PAGE_URL);
        return list;
    }

    @Override
    public String listen(IAMSecurityException iamException, HttpServletRequest request, HttpServletResponse response, String language) {
        String responseStr = "";
        String url = iamException.getUri();
        String errorCode = iamException.getErrorCode();
        if(API_CALL_PATTERN.matcher(url).matches()) {
            // Read on each API-URL exception; parseBoolean gives true only for the text true in
            // any letter case, and an absent value defaults to false.
            boolean throwAllExceptions = Boolean.parseBoolean(SearchGridUtil.getConfValue("throw-all-exceptions-to-agent", "false"));
            if(throwAllExceptions || whiteListOfSecurityErrors.contains(errorCode)) {
                JSONObject errorResponse = new JSONObject();
                String responseMessage = "Security Exception occured : " + errorCode;
                String paramName = iamException.getParameterName();
                if(paramName != null) {
                    // For aggregation the message names the nested parameter instead; an
                    // aggregation error code other than the two below adds no suffix at all.
                    if(paramName.equals("aggregation")) {
                        String embedParameterName = iamException.getEmbedParameterName();
                        if (errorCode.contains("PATTERN_NOT_MATCHED")) {
                            if(embedParameterName.equals("date_format")) {
                                responseMessage += " due to parameter " + embedParameterName + " Should be yyyy/MM/dd (or) dd/MM/yyyy (or) MM/dd/yyyy";
                            }
                            else {
                                responseMessage += " due to parameter " + embedParameterName + " Must be >1 and <100";
                            }
                        }
                        else if (errorCode.contains("EXTRA_KEY_FOUND_IN_JSON")) {
                            responseMessage += " due to parameter " + embedParameterName + " exceeds configured Threshold limit";
                        }
                    }
                    else{
                        // Example: INVALID_TICKET on parameter q gives "Security Exception occured
                        // : INVALID_TICKET due to parameter q".
                        responseMessage += " due to parameter " + paramName;
                    }
                }
                JSONObject responseJSONObj = new JSONObject();
                JSONObject errorObj = new JSONObject();
                errorObj.put("code", errorCode);
                errorObj.put("message", responseMessage);
                responseJSONObj.put("security_error", errorObj);
                // errorResponse is only the outer wrapper, producing
                // {"response":{"security_error":{"code":...,"message":...}}}; the JSON content
                // type is set only on this path.
                responseStr = errorResponse.put("response", responseJSONObj).toString();
                response.setContentType("application/json;charset=UTF-8");
            }
            else {
                responseStr = ExceptionHandler.getGenericMessageResponse(response, language);
            }
        }
        else if(isADMINPAGEURL(url)) {
            // Throttle codes are checked before the general whitelist and skip JSON: the body is
            // plain text with status 400.
            if(adminWhiteListOfSecurityErrors.contains(errorCode)) {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                // Prefix match, so any path starting with /admin/servicesVsStoreNameCount gets the
                // 10-minute wording and every other admin path gets 5 minutes.
                if(url.startsWith("/admin/servicesVsStoreNameCount")) {
                    responseStr = "Threshold reached. Please try after 10 minutes";
                }
                else {
                    responseStr = "Threshold reached. Please try after 5 minutes";
                }
            }
            else if(whiteListOfSecurityErrors.contains(errorCode)) {
                JSONObject errorResponse = new JSONObject();
                String responseMessage = "Security Exception occured : " + errorCode;
                String paramName = iamException.getParameterName();
                if(paramName != null) {
                    if(paramName.equals("aggregation")) {
                        String embedParameterName = iamException.getEmbedParameterName();
                        if (errorCode.contains("PATTERN_NOT_MATCHED")) {
                            if(embedParameterName.equals("date_format")) {
                                responseMessage += " due to parameter " + embedParameterName + " Should be yyyy/MM/dd (or) dd/MM/yyyy (or) MM/dd/yyyy";
                            }
                            else {
                                responseMessage += " due to parameter " + embedParameterName + " Must be >1 and <100";
                            }
                        }
                        else if (errorCode.contains("EXTRA_KEY_FOUND_IN_JSON")) {
                            responseMessage += " due to parameter " + embedParameterName + " exceeds configured Threshold limit";
                        }
                    }
                    else{
                        responseMessage += " due to parameter " + paramName;
                    }
                }
                JSONObject responseJSONObj = new JSONObject();
                JSONObject errorObj = new JSONObject();
                errorObj.put("code", errorCode);
                errorObj.put("message", responseMessage);
                responseJSONObj.put("security_error", errorObj);
                responseStr = errorResponse.put("response", responseJSONObj).toString();
                response.setContentType("application/json;charset=UTF-8");
            }
            else {
                responseStr = ExceptionHandler.getGenericMessageResponse(response, language);
            }
        }
        else {
            // URLs that match neither pattern never show the error code.
            responseStr = ExceptionHandler.getGenericMessageResponse(response, language);
        }
        return responseStr;
    }

    /**
     * Registers the shared instance; CoreInitializerPluginImpl calls this from postInit.
     */
    public static void init() throws Exception {
        ExceptionHandler.addExceptionListener(INSTANCE);
    }

    private static boolean isADMINPAGEURL(String url) {
        return ADMIN_PAGE_URL.matcher(url).matches();
    }
}
