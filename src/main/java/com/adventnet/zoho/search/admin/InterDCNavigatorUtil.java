/*
 * Forwards an admin request to another data center (DC) and relays that DC's answer back to the
 * caller. A static block loads a map of DC names to base URLs from a properties file under the
 * server home. handleInterDCRequest picks a base URL by the "dcname" header, rewrites the request
 * path, and builds a query string from the request parameters plus the caller's identity, role and
 * per-DC credentials. makeConnection calls the remote URL with a signed Authorization header, and
 * formResponseObj copies the body, or an error text, into the servlet response. Every method that
 * lists or resolves DCs reads the shared static map.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InterDCNavigatorUtil {
    private static final Logger LOGGER = Logger.getLogger(InterDCNavigatorUtil.class.getName());
    
    /**
     * Filled once at class load. If the file is absent or fails to load, the map stays empty, so
     * every DC lookup returns null and both listing methods return nothing.
     */
    public static Properties crossDCUrlProp = new Properties();
    static {
        try {
            String serverHome = ServerUtil.getServerHomeURL();
            File propFile = new File(serverHome, "conf/interDCurls.properties");
            if (propFile.exists()) {
                try
                {
                    crossDCUrlProp.load(new FileInputStream (propFile));
                }
                catch(IOException e)
                {
                    LOGGER.log(Level.SEVERE, "Exception while loading url from crossDCUrlProp file {0}", new Object[]{e});
                }
            }
        } catch(Exception e){
        	LOGGER.log(Level.SEVERE, "Exception while loading interDCurls.properties {0}", new Object[]{e});
        }
     }
    
    /**
     * Each key is followed by a comma, so DCs "a" and "b" give "a,b," in hash-table order. An
     * empty map gives "".
     */
    public static String getDCNamesInCSVFormat() {
    	StringBuilder dcNames = new StringBuilder("");
    	for(Map.Entry dcName : crossDCUrlProp.entrySet()) {
            dcNames.append((""+ dcName.getKey())).append(",");
    	}
    	return ""+ dcNames.toString();
    }
    
    /**
     * The query string is built before the URL is resolved, so the role and per-DC checks throw
     * even for an unconfigured DC. Failures inside makeConnection are logged, not rethrown, so the
     * caller sees only what was already written to the response.
     */
    public static void handleInterDCRequest(HttpServletRequest request, HttpServletResponse response, String methodType) throws Exception {

        String queryString = constructParamString(request);
        String dcName=request.getHeader("dcname");
        
        String api =  constructApi(request);
        String url = (String) crossDCUrlProp.get(dcName);
        
        if(url != null ) {
            url=url+api+"?"+queryString;
        } else {
            String exceptionMsg = "Exception occured: url is not configured for given DC ::" +dcName;
            LOGGER.log(Level.SEVERE, exceptionMsg);
            throw new Exception(exceptionMsg);
        }
        
        try {
            makeConnection(url,request,response, methodType);
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured while making connection to other DC ", e);
        }
    }
    
    /**
     * Only the first path segment is rewritten: "/adminjsp/list" and "/admin/list" both become
     * "/interDC/list", and other paths pass unchanged. Index 1 is checked because the leading "/"
     * leaves an empty element at index 0. After the first rewrite, segment 1 is "interDC", so the
     * second check cannot fire too.
     */
    private static String constructApi(HttpServletRequest request){
    	String sourceDCApi=request.getRequestURI();
    	if(sourceDCApi.split("/")[1].equals("adminjsp")){
    		sourceDCApi = sourceDCApi.replaceFirst("adminjsp", "interDC");
    	}
    	if(sourceDCApi.split("/")[1].equals("admin")){
    		sourceDCApi = sourceDCApi.replaceFirst("admin", "interDC");
    	}
    	return sourceDCApi;
    }

    /**
     * Each parameter adds "key=value&", with both sides UTF-8 URL-encoded. getParameter returns
     * only the first value of a multi-valued parameter. The identity fields are then appended
     * after the trailing "&" left by the loop.
     */
    private static String constructParamString(HttpServletRequest request) throws Exception {
        Enumeration paramKeys = request.getParameterNames();
        StringBuilder queryString = new StringBuilder();

    	while(paramKeys.hasMoreElements()){
    		String key = ""+paramKeys.nextElement();
    		if(request.getParameter(""+key) != null) {
    			queryString.append(encodeValue(key)).append("=").append(encodeValue(request.getParameter(""+key))).append("&");
    		}
		}
        User currentUser = IAMUtil.getCurrentUser();
        String zuid = "" + currentUser.getZUID();
    	String email = "" + currentUser.getPrimaryEmail();
    	String userRole;
    	// Roles are tested in this order, so a user holding several roles is forwarded with the
    	// first match.
    	if(request.isUserInRole("SearchAdmin")) {
    		userRole = "SearchAdmin";
    	} else if(request.isUserInRole("SearchViewer")) {
    		userRole = "SearchViewer";
    	} else if(request.isUserInRole("SearchSupportUser")) {
    		userRole = "SearchSupportUser";
    	} else {
    		String msg="Only SearchAdmin and SearchSupportUser users are allowed to perform crossDC call";
    		LOGGER.log(Level.SEVERE,msg);
    		throw new Exception(msg);
    	}

    	String dcName=request.getHeader("dcname");
    	
    	AdminMgmtBean AdminMgmtBeanObj = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", "searchdb");
    	// This is the per-DC record for this user and target DC. A null or empty result refuses
    	// the request before any connection is opened.
    	HashMap<String, String> dcinfo = AdminMgmtBeanObj.getCrossDCUserInfo(Long.parseLong(zuid),dcName);
    	if(dcinfo!=null && dcinfo.size()>0){
    		queryString.append("isCrossDC=1&userId=").append(zuid).append("&userMailId=").append(encodeValue(email)).append("&userRole=").append(userRole).append("&zodoorEmail=").append(encodeValue(dcinfo.get("zodoorEmail"))).append("&interDCDigest=").append(dcinfo.get("interdcKey"));
    	} else {
    	String msg = "You are not authorized to view this DC information ";
    	LOGGER.log(Level.SEVERE, msg);
    	throw  new Exception(msg);
    	}
    	return queryString.toString();
    }
    
    public static void makeConnection(String urlString, final HttpServletRequest request, final HttpServletResponse response, String methodName ) throws Exception {
    	URL obj = new URL(urlString);
    	HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod(methodName);
        // Timeouts are in milliseconds, read from configuration with defaults of 3000 (connect)
        // and 5000 (read). A non-numeric setting makes parseInt throw before the request is sent.
        con.setConnectTimeout(Integer.parseInt(SearchGridUtil.getConfValue("adminPage-inter-dc-connection-timeout","3000")));
        con.setReadTimeout(Integer.parseInt(SearchGridUtil.getConfValue("adminPage-inter-dc-read-timeout","5000")));
        try {
            // If the DC signature cannot be obtained, an error text is written to the response and
            // the exception is rethrown, so no remote call is made.
            con.setRequestProperty("Authorization","SystemAuth "+ SecurityUtil.getDCSignature());
         }
         catch(Exception e) {
             StringBuilder errorMsg = new StringBuilder("Exception occured while setting dc signature in header");
             LOGGER.log(Level.SEVERE, "Exception occured setting system Auth ", e);
             throwExceptionMsgToClient(errorMsg,response);
             throw e;
         }
        formResponseObj(con,request,response);
    }
    
    private static void formResponseObj(HttpURLConnection con, HttpServletRequest request, HttpServletResponse response) throws IOException {
    	StringBuilder responseFromOtherDC=new StringBuilder();
    	// The remote content type falls back to text/html when the header is missing. It later
    	// decides how the reply is labelled.
    	String contentType=con.getContentType()!=null ? con.getContentType() : "text/html";
    	int responseCode = con.getResponseCode();
    	if(responseCode == HttpURLConnection.HTTP_OK) {
    		// Lines are joined without line breaks, so a multi-line body arrives as one line.
    		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
    		String inputLine;
    		while ((inputLine = in.readLine()) != null) {
    			responseFromOtherDC.append(inputLine);
    		}
    		in.close();
    	} else {
    		// The prefix segments are appended with no separators, so the text reads "...other
    		// DC.Response code :: 404Response msg ::" before the body.
    		responseFromOtherDC.append("Exception occured while getting response from other DC.");
    		responseFromOtherDC.append("Response code :: ").append(responseCode).append("Response msg ::");
    				InputStream inputStream = null;
    				try
    				{
    					// For a non-200 code, getInputStream normally throws, so the error stream
    					// is read instead. It can be null, in which case only the prefix is sent.
    					inputStream = con.getInputStream();
    				}
    				catch(IOException exception)
    				{
    					inputStream = con.getErrorStream();
    				} 
    				if(inputStream != null)
    				{
    					BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
    					StringBuilder responseStr = new StringBuilder();
    					String inputLine;
    					while ((inputLine = in.readLine()) != null) {
    						responseStr.append(inputLine);
    					}
    					in.close();
    					// On this exact reply text from the remote DC, the user's stored entry for
    					// that DC is deleted. A failed delete is only logged, and the reply is
    					// still relayed.
    					if(responseStr.toString().equals("Invalid service name :: Please refresh the page or enter valid service name.")) {
    						User currentUser = IAMUtil.getCurrentUser();
    						long srcZuid = currentUser.getZUID();
    						String dcName=request.getHeader("dcname");
    						try
    						{
    							AdminMgmtBean adminMgmtBeanObj = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean","searchdb");
    							adminMgmtBeanObj.deleteDCFromAdminPagDCInfo(srcZuid,dcName);
    						}
    						catch(Exception e)
    						{
    							LOGGER.log(Level.SEVERE,"Exception occured while deleting user from AdminPageDCInfo",e);
    						}
    					}
    					responseFromOtherDC.append(responseStr);	
    				}
    	}
    	writeReponseToUSClient(contentType,response,responseFromOtherDC);
    }
    /**
     * Only the exact remote content type "application/json;charset=UTF-8" is relayed as JSON. Any
     * other value, including JSON with different spacing or charset case, is sent as text/html.
     * Both branches declare UTF-8.
     */
    public static void writeReponseToUSClient(String contentType,HttpServletResponse response,StringBuilder responseFromOtherDC) throws IOException {
    	if(contentType.equals("application/json;charset=UTF-8")) {
    		response.setContentType("application/json");
    		response.setHeader("X-Download-Options", "noopen");
    		response.setCharacterEncoding("UTF-8");
    		PrintWriter out = response.getWriter();
    		out.print(responseFromOtherDC.toString());
    	} else {
    		response.setContentType("text/html");
    		response.setCharacterEncoding("UTF-8");
    		PrintWriter out = response.getWriter();
    		out.print(responseFromOtherDC.toString());
    	}
    }
    /**
     * Writes the message as a text/html body through the same writer. It raises nothing itself
     * apart from I/O errors.
     */
    public static void throwExceptionMsgToClient(StringBuilder msg,HttpServletResponse response) throws IOException {
    	writeReponseToUSClient("text/html",response,msg);
    }
    /**
     * Uses form encoding, so "a b@c" becomes "a+b%40c". A null value makes URLEncoder throw, which
     * would happen if the DC record lacks "zodoorEmail".
     */
    public static String encodeValue(String value) throws UnsupportedEncodingException {
         return URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
    }
    
    /**
     * Returns the same keys as getDCNamesInCSVFormat, as a list. The String cast holds because
     * Properties.load only stores string keys.
     */
    public static ArrayList<String> getDCInfoFromPropertiesFiles() {
    	ArrayList<String> resObj=new ArrayList<String>();
    	for(Map.Entry dcName:crossDCUrlProp.entrySet()){
    		resObj.add((String) dcName.getKey());
    	}
    	return resObj;
    	}
}
