/*
 * Looks up localized message text from server-side (Java) and browser-side (JS) properties bundles
 * under the server home, and caches each bundle as a JSONObject per language or bundle name. A
 * locale is first reduced to a bundle name through the language-to-region table and checked
 * against the supported list, and any name not in that list is replaced by English. A bundle whose
 * file is missing or empty is aliased to the English one, and the English bundles are loaded at
 * class initialization so every fallback has a target. Public lookups synchronize on the class
 * around the shared static maps, while formatted messages use per-thread MessageFormat caches.
 */
package com.adventnet.zoho.search.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class I18N {
	private I18N() { }
	private static final Logger LOGGER = Logger.getLogger(I18N.class.getName());
    /**
     * Per-thread cache of MessageFormat objects keyed by "key::::language". It is kept per thread
     * because MessageFormat is not thread-safe and getGrpMsg is not synchronized.
     */
    public static ThreadLocal<Map<String,MessageFormat>> msgFmtMap = new ThreadLocal<Map<String,MessageFormat>>(){
        @Override
        protected HashMap initialValue() {
            return new HashMap<String, MessageFormat>();
        }
    };

    /**
     * Java bundles keyed by the language string passed to getMsg. A language whose file is missing
     * or empty maps to the same object as "en".
     */
    private static HashMap hm = new HashMap();
    /**
     * JS bundles keyed by the bundle name from jsFileName, such as "pt_BR".
     */
    private static HashMap jsHm = new HashMap();
    /**
     * Key-by-key copies of the JS bundles under the same names as jsHm, served by getGSJsMessages.
     */
    private static HashMap gsHm = new HashMap();

   /**
    * Maps each language to the bundle names it may use. Only "pt" lists two, so it is the only
    * language where the country chooses between bundles.
    */
   private static String lngVsCntryStr ="{'ar': ['ar_EG'],'as': ['as_IN'],'az': ['az_Latn-AZ'],'bg': ['bg_BG'],'bn': ['bn_IN'],'cs': ['cs_CZ'],'da': ['da_DK'],'de': ['de_DE'],'el': ['el_GR'],'es': ['es_ES'],'fi': ['fi_FI'],'fr': ['fr_FR'],'gu': ['gu_IN'],'hi': ['hi_IN'],'hr': ['hr_HR'],'hu': ['hu_HU'],'it': ['it_IT'],'ja': ['ja_JP'],'kn': ['kn_IN'],'ko': ['ko_KR'],'lt': ['lt_LT'],'mr': ['mr_IN'],'ms': ['ms_MY'],'nb': ['nb_NO'],'ne': ['ne_NP'],'nl': ['nl_NL'],'pa': ['pa_IN'],'pl': ['pl_PL'],'pt': ['pt_PT', 'pt_BR'],'ro': ['ro_RO'],'ru': ['ru_RU'],'sl': ['sl_SI'],'sr': ['sr_Latn-RS'],'sv': ['sv_SE'],'ta': ['ta_IN'],'te': ['te_IN'],'th': ['th_TH'],'tr': ['tr_TR'],'uk': ['uk_UA'],'ur': ['ur_PK'],'vi': ['vi_VN'],'zh': ['zh_CN'],'ca': ['ca_ES'],'et': ['et_EE'],'eu': ['eu_ES'],'fa': ['fa_IR'],'he': ['he_IL'],'jv': ['jv'],'km': ['km_KH'],'lo': ['lo_LA'],'lv': ['lv_LV'],'mk': ['mk_MK'],'ph': ['fil-PH'],'si': ['si_LK'],'sq': ['sq_AL'],'my': ['my_MM'],'in': ['id_ID'],'ks': ['ks_IN'],'mai': ['mai_IN'],'ml': ['ml_IN'],'or': ['or_IN'],'sat': ['sat_IN'],'brx': ['brx_IN'],'doi': ['doi_IN'],'kok': ['kok_IN'],'sd': ['sd_IN'],'mni': ['mni_IN'],'sa': ['sa_IN']}";
    private static JSONObject lngVsCntryObj = new JSONObject(lngVsCntryStr);

    /**
     * Copies of the JS messages per bundle name, read to find the English object when another
     * bundle falls back.
     */
    private static JSONObject langJSGSObJ = new JSONObject();

    /**
     * English loads first because readJSResourceBundle copies "en" into a missing bundle only when
     * it is already cached, and both lookups read it as the default. This block runs before
     * I18N_SUPPORTED_LANGUAGES below is initialized, and neither loader reads that list.
     */
    static
    {
    	if(hm.get("en")==null){
    		readJavaResourceBundle("en");
    	}
        if(jsHm.get("en")==null){
        	readJSResourceBundle("en","");
        }
    }

    /**
     * Any language not exactly in the supported list becomes "en"; for example "ja" does, since
     * only "ja_JP" is listed. Spaces are stripped from the key, then the language value, the
     * English value and finally the key itself are tried, so "Search Results" is looked up as
     * "SearchResults".
     */
    public static synchronized String getMsg(String key, String language) {
        if (!I18N_SUPPORTED_LANGUAGES.contains(language)) {
            language = "en";
        }
    	if(hm.get(language)==null){
    		readJavaResourceBundle(language);
    	}
        JSONObject json = (JSONObject) hm.get(language);
        JSONObject def = (JSONObject) hm.get("en");
        return json.optString(key.replaceAll(" ",""), def.optString(key.replaceAll(" ",""), key));
    }

    /**
     * Derives the bundle name from language and country first, so Locale("pt","BR") gives "pt_BR"
     * and Locale("de","AT") gives "de_DE". A name outside the supported list switches to English;
     * for example Locale("pt","AO") yields "pt", which is not listed.
     */
    public static synchronized String getTranslatedMsg(String key, final Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String langAndCountryCode = jsFileName(language, country);
        if (!I18N_SUPPORTED_LANGUAGES.contains(langAndCountryCode)) {
            language = "en";
            langAndCountryCode = "en";
        }
    	if(jsHm.get(langAndCountryCode)==null){
    		// The language may have been reset to "en" while the country is unchanged, but
    		// jsFileName returns "en" for English with any country, so the cache key still
    		// matches.
    		readJSResourceBundle(language, country);
    	}
        JSONObject json = (JSONObject) jsHm.get(langAndCountryCode);
        JSONObject def = (JSONObject) jsHm.get("en");
        return json.optString(key.replaceAll(" ",""), def.optString(key.replaceAll(" ",""), key));
    }

    /**
     * The text comes from the synchronized getMsg, and formatting uses the calling thread's cache.
     * With no arguments the raw text is returned, so braces stay as written.
     */
    public static String getGrpMsg(String key, String language, Object ... vals){
        String val = getMsg(key, language);
        if(vals == null || vals.length == 0) {
            return val;
        }
        Map<String,MessageFormat> hmgrpMsg = msgFmtMap.get();
        // Keyed by the requested language rather than the fallback, so "ja" and "en" get separate
        // formats of the same English text.
        String fmtKey = key+"::::"+language;
        MessageFormat fmt = hmgrpMsg.get(fmtKey);
        if(fmt == null) {
            // Example: the text "Found {0} results" with vals {5} formats to "Found 5 results".
            fmt = new MessageFormat(val, new Locale(language));
            hmgrpMsg.put(fmtKey, fmt);
        }

        try{
            return fmt.format(vals);
        }
        catch(Exception e){
            // A formatting failure returns the unformatted text instead of throwing.
            return val;
        }
    }

    /**
     * Loads a language once. A missing or empty file stores the English object under that
     * language; any other error is logged and leaves no entry, so the next call tries again.
     */
    private static void readJavaResourceBundle(String userlang){
    	try{
    		if(!hm.containsKey(userlang)){
	    		Properties prop =  getJavaLangProperties(userlang);
	    		if (prop == null || prop.isEmpty()) {
					hm.put(userlang, hm.get("en"));
				}
				else {

	    		JSONObject json = new JSONObject(prop);
	    		hm.put(userlang,json);
				}
    		}
    	}
    	catch(Exception rdex){
    		LOGGER.log(Level.SEVERE, "Error while getting the JAVA JSONObject properties.", rdex);
    	}
    }

    /**
     * Loads a bundle once under its jsFileName name and stores it twice: as a JSONObject built
     * from the properties, and as a key-by-key copy in gsHm and langJSGSObJ. A missing or empty
     * file aliases the English entries only if English is already cached; otherwise nothing is
     * stored.
     */
    private static void readJSResourceBundle(String userlang,String country){
    	try{
			String propFileName = jsFileName(userlang, country);
			if (!jsHm.containsKey(propFileName)) {
	    		Properties prop =  getJSLangProperties(userlang, country);
	    		if (prop == null || prop.isEmpty()) {
	    	        if (jsHm.get("en") != null) {
	    	            jsHm.put(propFileName, jsHm.get("en"));
	    	            gsHm.put(propFileName, langJSGSObJ.getJSONObject("en"));
	    	        }
	    		}
	    		else {
		    		JSONObject json = new JSONObject(prop);
		    		jsHm.put(propFileName,json);

					@SuppressWarnings("rawtypes")
					Iterator iter = prop.keySet().iterator();
					JSONObject gsJsonObj = new JSONObject();
					while(iter.hasNext()) {
						String key = (String) iter.next();
						gsJsonObj.put(key, prop.get(key));
					}

					langJSGSObJ.put(propFileName,gsJsonObj);
		    		gsHm.put(propFileName, gsJsonObj);
	    		}
    		}
    	}
    	catch(Exception rdex){
    		LOGGER.log(Level.SEVERE, "Error while getting the JS JSONObject properties.", rdex);
    	}
    }

    /**
     * Loads the bundle on first use without checking the supported list, and returns null if
     * nothing could be cached under that name.
     */
    public static synchronized JSONObject getGSJsMessages(String userlang,String country){
    	String propFileName = jsFileName(userlang, country);
    	if(gsHm.get(propFileName)==null) {
    		readJSResourceBundle(userlang, country);
    	}
		return (JSONObject) gsHm.get(propFileName);
    }

    /**
     * Only contains() is used, so the repeated "sd_IN" has no effect. Matches are exact, so no
     * bare language other than "en", "zh" or "jv" is accepted.
     */
    private static final ArrayList<String> I18N_SUPPORTED_LANGUAGES = new ArrayList<String>(Arrays.asList(new String[] { "en", "zh", "baihui_en", "baihui_zh", "sd_IN", "fa_IR", "et_EE","gu_IN", "ur_PK", "ko_KR", "km_KH", "ta_IN", "as_IN", "hi_IN", "el_GR", "fil-PH","tr_TR", "sl_SI", "ja_JP", "az_Latn-AZ", "it_IT", "es_ES", "pa_IN", "lo_LA", "bg_BG","da_DK","ms_MY", "cs_CZ", "nb_NO", "bn_IN", "de_DE", "lt_LT", "nl_NL", "ca_ES", "mr_IN", "zh_CN","sq_AL", "si_LK", "my_MM", "th_TH", "uk_UA", "he_IL", "sv_SE", "sr_Latn-RS","hr_HR", "fi_FI", "pt_PT","hu_HU", "eu_ES", "ro_RO", "lv_LV", "pt_BR", "ne_NP","ar_EG", "mk_MK", "vi_VN","kn_IN", "fr_FR", "jv", "te_IN", "ru_RU","pl_PL","ks_IN","mai_IN","ml_IN","or_IN","sat_IN","brx_IN","doi_IN","kok_IN","sd_IN","mni_IN","sa_IN"}));

    /**
     * A null language becomes "en" and a null country becomes "". A language missing from the
     * table gives "en", and a single-region language gives its region whatever the country, e.g.
     * ("hi","US") gives "hi_IN".
     */
    private static String jsFileName(String userLang, String country)
    {
		userLang = (userLang != null) ? userLang : "en";
		country = (country != null) ? country : "";
		if (lngVsCntryObj.has(userLang)) {
			JSONArray supportedRegionsArr = getJSONArrayValue(lngVsCntryObj, userLang);
			int supportedRegionLen = supportedRegionsArr.length();
			if (supportedRegionLen > 1) {
				for (int i = 0; i < supportedRegionLen; i++) {
					String eachLangcountry = supportedRegionsArr.getString(i);
					// When country is the "" literal set above for a null country, the first
					// region is the default: ("pt", null) gives "pt_PT".
					if (country == "") {
						userLang = supportedRegionsArr.getString(0);
						return userLang;
					}
					String langCountry = country != "" ? (userLang + "_" + country) : userLang;
					// The match ignores case. With no match the loop ends and the bare language is
					// returned, e.g. ("pt","AO") gives "pt".
					if (langCountry.equalsIgnoreCase(eachLangcountry)) {
						userLang = eachLangcountry;
					}
				}
				return userLang;
			}
			userLang = supportedRegionsArr.getString(0);
		} else {
			userLang = "en";
		}
		return userLang ;
    }

	/**
	 * Returns an empty array when the key is absent, or when its value is not an array; in the
	 * second case the exception is also logged.
	 */
	private static JSONArray getJSONArrayValue(JSONObject obj, String fieldKey) {
		JSONArray resArr = new JSONArray();
		try {
			if (obj.has(fieldKey)) {
				resArr = obj.getJSONArray(fieldKey);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,
					"exception while getting value from jsonobject for people results in getJSONArrayValue method ", e);
		}
		return resArr;
	}

	private static Properties getJavaLangProperties(String lang) throws Exception 
	{
		// Resolves to resources/java/MessageResources_<lang>.properties, e.g.
		// MessageResources_fr_FR.properties.
		String fileName = "MessageResources".concat("_".concat(lang.concat(".properties")));
		return getproperties("resources/java/", fileName);
	}

	private static Properties getJSLangProperties(String lang, String country) throws Exception {
		String languageFileName = jsFileName(lang, country);
		// The name goes through jsFileName again, so ("pt","BR") reads
		// MessageResources_pt_BR.properties under conf/zohosearch/js/.
		String fileName = "MessageResources" + "_" + languageFileName + ".properties";
		return getproperties("conf/zohosearch/js/", fileName);
	}

	/**
	 * Resolves the file against the path from ServerUtil.getServerHomeURL(). A missing file yields
	 * an empty Properties, which callers treat as a fallback to English. Other read errors are
	 * rethrown as a plain Exception, and the stream is closed whenever it was opened.
	 */
	private static Properties getproperties(String basepath, String fileName) throws Exception {
		String serverHome = ServerUtil.getServerHomeURL();
		File fullPath = new File(serverHome, basepath.concat(fileName));

		InputStream i = null;
		Properties p = null;

		try {
			i = new FileInputStream(fullPath);
			p = new Properties();
			// Properties.load(InputStream) decodes ISO 8859-1, so other characters need
			// backslash-u escapes in these files.
			p.load(i);
		} catch (FileNotFoundException fnfe) {
			if ( p == null) {
				p = new Properties();
				LOGGER.log(Level.SEVERE, "File Not found for basepath:::" + basepath + "\n :: and the file name is :::"
						+ fileName, fnfe);
			}

			return p;
		} catch (IOException ioe) {
			p = null;
			throw new Exception();
		}

		finally {
			if (i != null) {
				try {
					i.close();
				} catch (Exception localException) {
				}
			}
			i = null;
		}

		return p;
    }
}
