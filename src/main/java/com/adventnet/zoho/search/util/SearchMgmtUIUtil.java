/*
 * Supplies the management UI with static-resource URLs and with the user's language, country and
 * time zone. Fingerprint manifests, one fingerprint.json per resource type under the server's conf
 * directory, are read into FINGERPRINT_MAP at class load and on demand. getFingerprintURLDetails
 * uses them to swap a plain file path for its fingerprinted name under the static domain. The
 * locale methods resolve each setting from the IAM user first, then the browser locale, then a
 * search system property, then a fixed default.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.conf.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SearchMgmtUIUtil {
	private static final Logger LOGGER = Logger.getLogger(SearchMgmtUIUtil.class.getName());

    /**
     * Maps a resource type to the JSONObject of its fingerprint.json contents. An entry is added
     * only after a non-empty file parses, and the plain HashMap has no locking.
     */
    public static final HashMap FINGERPRINT_MAP = new HashMap();
    private static final JSONObject SEARCH_BUILDDETAILS_JSON = new JSONObject();
    private static final JSONObject HELPSEARCH_BUILDDETAILS_JSON = new JSONObject();
    private static final JSONObject ASKZIASEARCH_BUILDDETAILS_JSON = new JSONObject();
    private static final JSONObject SITESEARCH_BUILDDETAILS_JSON = new JSONObject();
    private static final JSONObject WEBSITE_BUILDDETAILS_JSON = new JSONObject();
    private static final JSONObject ADMIN_BUILDDETAILS_JSON = new JSONObject();
    private static final JSONObject V1_BUILDDETAILS_JSON = new JSONObject();
    
    static {
        // Preloads six resource types, each into its own JSON object. A type whose file is
        // missing, empty or unparsable gets no entry here and is read again on each later lookup.
        if(FINGERPRINT_MAP.get("v1") == null) {
        	readFingerprintResourceBundle("v1", V1_BUILDDETAILS_JSON);
        }
        if(FINGERPRINT_MAP.get("admin") == null) {
        	readFingerprintResourceBundle("admin", ADMIN_BUILDDETAILS_JSON);
        }
        if(FINGERPRINT_MAP.get("websitesearch") == null) {
        	readFingerprintResourceBundle("websitesearch", WEBSITE_BUILDDETAILS_JSON);
        }
        if(FINGERPRINT_MAP.get("helpsearch") == null) {
            readFingerprintResourceBundle("helpsearch", HELPSEARCH_BUILDDETAILS_JSON);
        }
        if(FINGERPRINT_MAP.get("askziabot") == null) {
            readFingerprintResourceBundle("askziabot", ASKZIASEARCH_BUILDDETAILS_JSON);
        }
        if(FINGERPRINT_MAP.get("sitesearch") == null) {
            readFingerprintResourceBundle("sitesearch", SITESEARCH_BUILDDETAILS_JSON);
        }
    }
    
    public static String getFingerprintURLDetails(String resourceType,String filePath) throws Exception {
        String staticResourceServer = SearchMgmtUIUtil.getStaticDomain();
        String baseStaticDir = SearchGridUtil.getSearchSystemProperty("BASE_STATIC_DIR");
        String typeURL = "//"+staticResourceServer+"/"+baseStaticDir+"/";
        String filePrefixPath = typeURL+resourceType+"/";
        // The fingerprint lookup is on unless the conf value is set to something other than true.
        boolean isFingerprintModelEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(
                "is-fingerprint-static-enabled", "true"));

        // Example: static domain S, BASE_STATIC_DIR B, resourceType admin and filePath app.js
        // mapped to app.1a2b.js give //S/B/admin/app.1a2b.js. An unmapped path keeps its own name,
        // and a null filePath is appended as the text null.
        if(isFingerprintModelEnabled && filePath != null) {
            JSONObject contextFingerPrintObj = getFingerprintedFilesObj(resourceType);
            if(contextFingerPrintObj.has(filePath) && contextFingerPrintObj.getString(filePath) != null){
                return filePrefixPath + contextFingerPrintObj.getString(filePath);
            }
        }
        return filePrefixPath + filePath;
    }
    
    public static String getStaticDomain() {
        String staticResourceServer;
        boolean isAlternateStaticDomainNeeded = Boolean.parseBoolean(SearchGridUtil.getSearchSystemProperty("IS_ALTERNATE_STATIC_DOMAIN_NEEDED"));
        // STATIC_RESOURCE_SERVER is used only when IS_ALTERNATE_STATIC_DOMAIN_NEEDED parses as
        // true. Any other value, including a missing one, selects nimbus.static.domain.
        staticResourceServer = isAlternateStaticDomainNeeded ? SearchGridUtil.getSearchSystemProperty("STATIC_RESOURCE_SERVER") : Configuration.getString("nimbus.static.domain");
        return staticResourceServer; 
    }
    
    public static String getWebFontsDomain() {
    	return SearchGridUtil.getSearchSystemProperty("WEB_FONTS_DOMAIN");
    }
    
    public static JSONObject getFingerprintedFilesObj(String resourceType){
    	if(!FINGERPRINT_MAP.containsKey(resourceType)) {
    		readFingerprintResourceBundle(resourceType, new JSONObject());
    	}
        // Returns a copy rebuilt from the cached object's text, so callers can change the result
        // without altering FINGERPRINT_MAP.
        return new JSONObject(FINGERPRINT_MAP.get(resourceType).toString());
    }
    
    /**
     * Copies every top-level key of the parsed file into resourceObj, then stores resourceObj
     * itself in FINGERPRINT_MAP, replacing any earlier entry for the type. A missing file only
     * logs a warning, and read or parse errors are logged. In either case no new entry is made and
     * nothing is thrown.
     */
    public static void readFingerprintResourceBundle(String resourceType,JSONObject resourceObj) {
        try{
            String fingerprintjsonfile = ServerUtil.getServerHomeURL() + File.separator + "conf" + File.separator + resourceType + File.separator + "fingerprint.json";
    		File fingerPrintFile = new File(fingerprintjsonfile);
    		if(fingerPrintFile.exists()) {
    			String content = SearchMgmtUIUtil.readJSONPropertyFile(fingerprintjsonfile);
    			if(!"".equals(content)) {
    				JSONObject contentObj = new JSONObject(content);
    				for (Iterator it = contentObj.keys(); it.hasNext();) {
    					String key = (String) it.next();
    					resourceObj.put(key,contentObj.get(key));
    				}
    				FINGERPRINT_MAP.put(resourceType, resourceObj);
    			}
    		}else {
    			LOGGER.log(Level.WARNING, "Fingerprint file not found for resourceType: {0} at path: {1}", new Object[]{resourceType, fingerprintjsonfile});
    		}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE,"Error while getting the JS JSONObject properties.", ex);
		}
    }
    
    public static String readJSONPropertyFile(String propertyFilePath) {
        // Lines are joined with no separator and read in the platform default charset. An empty
        // file or any read error yields an empty string, which readFingerprintResourceBundle
        // treats as nothing to load.
        String content = "";
        try (InputStreamReader inReader = new InputStreamReader(new FileInputStream(propertyFilePath));
             BufferedReader buffReader = new BufferedReader(inReader)) {
        	String line;
        	while((line = buffReader.readLine()) != null) {
        		content = content.concat(line);
        	}
		} catch (Exception ex) {
				LOGGER.log(Level.SEVERE,"Error while getting the JS JSONObject properties.", ex);
		}
        return content;
    }
    
    public static HashMap getUserLocaleAndTimeZone(HttpServletRequest request){
		Locale localeSetInBrowser = request.getLocale();
        return getUserLocaleAndTimeZoneByLocaleSetInBrowser(localeSetInBrowser);
    }
    
    public static HashMap getUserLocaleAndTimeZoneByLocaleSetInBrowser(Locale localeSetInBrowser){
		User user = IAMUtil.getCurrentUser();
		return getUserLocaleAndTimeZoneByLocaleSetInBrowser(user, localeSetInBrowser);
    }

	/**
	 * The map holds the keys language, country and timezone, each resolved separately. user must
	 * not be null, since its getters are called unconditionally.
	 */
	public static HashMap getUserLocaleAndTimeZoneByLocaleSetInBrowser(User user, Locale localeSetInBrowser) {
		HashMap map = new HashMap();

        String userLanguage = user.getLanguage();
        if(userLanguage==null)
        {
        	// Locale.getLanguage never returns null, so any non-null browser locale supplies its
        	// value, even an empty one. The LANGUAGE property and the en default apply only when
        	// there is no locale; for example, a null user language with locale fr_FR gives fr.
        	if(localeSetInBrowser!=null && localeSetInBrowser.getLanguage()!=null)
        	{
        		 userLanguage = localeSetInBrowser.getLanguage();
        	}
        	else if(SearchGridUtil.getSearchSystemProperty("LANGUAGE") != null)
	    	{
        		userLanguage = SearchGridUtil.getSearchSystemProperty("LANGUAGE");
	    	}
	    	else
	    	{
	    		userLanguage = "en";
	    	}
        }
        map.put("language", userLanguage);

        String userCountry = user.getCountry();
        if(userCountry==null)
        {
        	// The same holds for getCountry: a language-only locale such as fr gives an empty
        	// country rather than the COUNTRY property or us.
        	if(localeSetInBrowser!=null && localeSetInBrowser.getCountry()!=null)
        	{
        		 userCountry = localeSetInBrowser.getCountry();
        	}
        	else if(SearchGridUtil.getSearchSystemProperty("COUNTRY") != null)
	    	{
        		userCountry = SearchGridUtil.getSearchSystemProperty("COUNTRY");
	    	}
	    	else
	    	{
	    		userCountry = "us";
	    	}
        }
        map.put("country", userCountry);

        String userTimezone = user.getTimezone();
        if(userTimezone==null)
        {
        	if(localeSetInBrowser!=null)
        	{
        		// Calendar.getInstance(locale) uses the JVM default zone, not one tied to the
        		// locale. With any browser locale the value is that zone's ID. The property and PST
        		// fallbacks apply only when the locale is null.
        		Calendar calendar = Calendar.getInstance(localeSetInBrowser);		        		
		        String timezone  = calendar.getTimeZone().getID();
        		if(timezone!=null)
                {
        			userTimezone = timezone;
                }

        	}
        	else if(SearchGridUtil.getSearchSystemProperty("TIMEZONE") != null)
	    	{
        		userTimezone = SearchGridUtil.getSearchSystemProperty("TIMEZONE");
	    	}
	    	else
	    	{
	    		userTimezone = "PST";
	    	}
        }
        map.put("timezone", userTimezone);
		return map;
	}
}
