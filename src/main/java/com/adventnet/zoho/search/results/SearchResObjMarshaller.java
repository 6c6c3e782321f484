/*
 * Converts search server responses into SearchResults and builds error payloads. JSON text,
 * whether given as a string or read from a stream, goes through toObject(String, ...). That method
 * returns early on an empty body or an error_response and throws SearchException for a response
 * error envelope. Otherwise it reads res_count, category facets, analytics results and each result
 * through addResInfo. XML streams and DOM documents go to SearchResultParser instead, and
 * toXMLError and toJSONError build the same response/error shape that toObject(String) turns back
 * into an exception.
 */
package com.adventnet.zoho.search.results;

import com.adventnet.zoho.search.category.resultobjects.Category;
import com.adventnet.zoho.search.category.resultobjects.CategoryPath;
import com.adventnet.zoho.search.category.resultobjects.CategoryResult;
import com.adventnet.zoho.search.category.resultobjects.CategoryResultObject;
import com.adventnet.zoho.search.category.resultobjects.FacetResult;
import com.adventnet.zoho.search.searchanalytics.SearchAnalyticsConstants;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResult;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResultObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class SearchResObjMarshaller {

    private static final Logger LOGGER = Logger.getLogger(SearchResObjMarshaller.class.getName());
    /**
     * Platform default charset, used when URL-decoding field values that arrive encoded.
     */
    private static final String ENCODING = System.getProperty("file.encoding");
    
    /**
     * Codes 1 to 7 map to names, the inverse of getIndexNameInt; any other code gives "unknown".
     */
    public static String getIndexName(int indexType) throws Exception{
        switch(indexType) {
        case 1: return "user";
        case 2: return "shared";
        case 3: return "group";
        case 4: return "public";
        case 5: return "org";
        case 6: return "workspace";
        case 7: return "folder";
        default: return "unknown";
        }
    }
    
    /**
     * Returns -1 for an unrecognised name, the same value toObject uses to mean no index type was
     * supplied.
     */
    public static int getIndexNameInt(String indexTypeStr) throws Exception{
        if(indexTypeStr.equals("user")) {
            return 1;
        }
        
        if(indexTypeStr.equals("shared")) {
            return 2;
        }
        
        if(indexTypeStr.equals("group")) {
            return 3;
        }
        
        if(indexTypeStr.equals("public")) {
            return 4;
        }
        
        if(indexTypeStr.equals("org")) {
            return 5;
        }
        
        if(indexTypeStr.equals("workspace")) {
            return 6;
        }
        
        if(indexTypeStr.equals("folder")) {
            return 7;
        }
        return -1;
    }
	
    public SearchResults toObject(String jsonResString, int indexType, boolean decodedAlready, String serviceName) throws Exception {
        LOGGER.log(Level.FINER, "result obtained is {0}", jsonResString);
        // A null or blank body gives an empty SearchResults rather than an error.
        if ((jsonResString == null) || (jsonResString.trim().equals(""))) {
			return new SearchResults();
        }
        JSONObject jsonResObj = new JSONObject(jsonResString);
        SearchResults searchResults = new SearchResults();
        // The error_response is returned with nothing else read from the body.
        if (jsonResObj.has("error_response"))
        {
        	searchResults.setErrorResponse(jsonResObj.getString("error_response"));
            return searchResults;
        }
        
        if(jsonResObj.has("response")) {

            //Error response present. 
            JSONObject responseJsonObj = (JSONObject) jsonResObj.get("response");
            // This is the shape toJSONError writes: response.error.code and message become the
            // SearchException. Example: a payload from toJSONError(500, "x", ...) parsed here
            // throws a SearchException built from 500 and "x".
            JSONObject errorObject = (JSONObject) responseJsonObj.get("error");
            int errorCode = errorObject.getInt("code");
            String errorMessage = errorObject.getString("message");
            
            throw new SearchException(errorCode,errorMessage);
            
        }
         //No Response Node
        
        int resCount = jsonResObj.getInt("res_count");

        // The res_count lookup just above throws if the key is missing, so such a body fails
        // before any category, analytics or result is read.
        searchResults.setNoOfResults(resCount);

        if (jsonResObj.has("category")) {
            JSONObject categoryJSONObj = jsonResObj.getJSONObject("category");
            
            // Populate Category into resultObjects from JSONObject
            CategoryResultObject categoryResultObject = getCategoryInfo(serviceName, decodedAlready, categoryJSONObj);
            if(categoryResultObject != null) {
            	searchResults.setCategory(categoryResultObject);
            }
            
        }
        if (jsonResObj.has("analytics_results")) {
        	Object analyticsResults = jsonResObj.get("analytics_results");
	        AnalyticsResultObject analyticsResultObject = new AnalyticsResultObject();
	        // Only an array is read; any other value leaves the list empty, so no analytics result
	        // is set.
	        if(analyticsResults instanceof JSONArray) {
	        	JSONArray analyticsResultsArr =  jsonResObj.getJSONArray("analytics_results");
		        for(int i = 0; i < analyticsResultsArr.length(); i++) {
		        	JSONObject jsonObject = analyticsResultsArr.getJSONObject(i);
		        	AnalyticsResult analyticsResult = toAnalyticsResult(jsonObject);
		        	analyticsResultObject.addAnalyticsResult(analyticsResult);
		        }
	        }
	        if(!analyticsResultObject.getAnalyticsResultList().isEmpty()) {
	        	searchResults.setAnalyticsResult(analyticsResultObject);
	        }
        }
        if (jsonResObj.has("results"))
        {
        	Object obj = jsonResObj.get("results");
        	// results may be an array of result objects or a single object; a value of any other
        	// type is ignored.
        	if(obj instanceof JSONArray)
        	{
        		JSONArray resultsObjArr = jsonResObj.getJSONArray("results");
            	for (int i = 0; i < resultsObjArr.length(); i++) 
            	{
            		JSONObject resultObj = resultsObjArr.getJSONObject(i);

            		addResInfo(resultObj, searchResults, indexType, decodedAlready);
            	}
        	}
        	else if(obj instanceof JSONObject)
        	{
        		JSONObject resultObj = jsonResObj.getJSONObject("results");
        		addResInfo(resultObj, searchResults, indexType, decodedAlready);
        	}		
        }

        return searchResults;
    }

	/**
	 * Builds one analytics entry from its JSON. The status decides whether the error payload or
	 * the data is kept, and the presence of meta.field_name picks the single-field form over the
	 * dimension/measures form. Example: meta {field_name: "size", dimension_field: "d"} gives the
	 * single-field form, and d is dropped.
	 */
	protected AnalyticsResult toAnalyticsResult(JSONObject jsonObject) {
		Type analyticsType = null;
		String fieldName = null;
		String dimensionField = null;
		JSONArray measureFields = null;
		Object value = null;
		String measureType = null;
		boolean isError = false;
		 
		if(jsonObject.has("analytics_type")) {
			String type = (String) jsonObject.get("analytics_type");
			analyticsType = Type.getAnalyticsType(type);
		 }
		 
		 if(jsonObject.has("status")) {
			 String status = jsonObject.getString("status");
			 // Compared case-insensitively with the ERROR status string.
			 isError = status.equalsIgnoreCase(SearchAnalyticsConstants.ResultStatus.ERROR.getStatus());
		 }
		
		 if(jsonObject.has("meta")) {
			 JSONObject meta = jsonObject.getJSONObject("meta");
			 if(meta.has("field_name")) {
				 fieldName = meta.getString("field_name");
			 }
			 if(meta.has("dimension_field")) {
				 dimensionField = meta.getString("dimension_field");
			 }
			 if(meta.has("measure_fields")) {
				 measureFields = meta.getJSONArray("measure_fields");
			 }
			 if(meta.has("measure_type")) {
				 measureType = meta.getString("measure_type");
				}
			 }
		 
		// Value precedence: error when the status is error; otherwise data.buckets, then
		// data.result, then data.value; if none is present the value stays null.
		if(isError && jsonObject.has("error")) {
			value = jsonObject.get("error");
		}
		else if(jsonObject.has("data")) {
		    JSONObject data = jsonObject.getJSONObject("data");
			if(data.has("buckets")) {
				 value = data.get("buckets");
			}
			else if(data.has("result")) {
				 value = data.get("result");
				}
			else if(data.has("value")) {
				 value = data.get("value");
				}
		 	}
		if(fieldName != null) {
			return new AnalyticsResult(analyticsType, fieldName, value, isError);
		 }	
		return new AnalyticsResult(analyticsType, dimensionField, measureFields, value, measureType, isError);
	}

	/**
	 * Each key of categoryObj is a parent category id, except category_path, whose array becomes
	 * the path steps in array order. A parent entry must hold display_name and facet_fields, and
	 * each facet must hold category_id, count and display_name, or the getters throw.
	 */
	public CategoryResultObject getCategoryInfo(String serviceName, boolean decodedAlready, JSONObject categoryObj) {
        Category finalCategory = new Category();
        Iterator keyIterator = categoryObj.keys(); // keyiterator used here for fetching dynamic keys
        while (keyIterator.hasNext()) {
            String parentCategoryId = keyIterator.next().toString();

            if(parentCategoryId.equals("category_path"))
            {
                JSONArray pathTraversedArr = categoryObj.getJSONArray("category_path");
                for (int i = 0; i < pathTraversedArr.length(); i++)
                {
                    JSONObject pathObj = pathTraversedArr.getJSONObject(i);
                    String categoryId = pathObj.getString("category_id");
                    String displayName = pathObj.getString("display_name");
                    CategoryPath categoryPath = new CategoryPath(categoryId);
                    categoryPath.setDisplayName(displayName);
                    finalCategory.addCategoryPath(categoryPath);
                }
            }
            else
            {
            JSONObject categoryJSON = categoryObj.getJSONObject(parentCategoryId);
            String displayName = categoryJSON.getString("display_name");
            JSONArray facetFields = categoryJSON.getJSONArray("facet_fields");

            CategoryResult categoryResult = new CategoryResult(parentCategoryId);
            categoryResult.setDisplayName(displayName);
            LOGGER.log(Level.FINER, "ParentCategoryId: {0}, FacetFields: {1}", new Object[]{parentCategoryId, facetFields});
            for (int i = 0; i < facetFields.length(); i++) {
                JSONObject facetObj = facetFields.getJSONObject(i);
                String facetId = facetObj.getString("category_id");
                FacetResult facetResult = new FacetResult(facetId, facetObj.getInt("count"));
                String facetDisplayName = facetObj.getString("display_name");
                facetResult.setDisplayName(facetDisplayName);
                categoryResult.addFacetResult(facetResult);
            }
            finalCategory.addCategory(categoryResult);
            }
        }

        return finalCategory;
    }

    public String toJSON(InputStream stream) throws Exception {
        InputStreamReader inputStreamReader = new InputStreamReader(stream, "UTF-8");
        BufferedReader buffReader = new BufferedReader(inputStreamReader);
        String jsonStr = "";
        String contents = "";

        // Lines are joined without their line breaks, so the returned text is a single line.
        while ((contents = buffReader.readLine()) != null) {
            jsonStr += contents;
        }

        LOGGER.log(Level.FINER, "Search result in tojson is {0}", jsonStr);
        return jsonStr;
    }

    public SearchResults toObject(InputStream inStream) throws Exception {
        return toObject(inStream, "json");
    }

    /**
     * "xml" goes through a DOM and SearchResultParser. "json" is parsed with indexType -1 and
     * decodedAlready true, so values are not URL-decoded and index_type comes from each result.
     * Any other type throws SearchException 10120.
     */
    public SearchResults toObject(InputStream inStream, String resType) throws Exception {
        SearchResults jsonRes = null;
        if (resType.equals("xml")) {
            SearchResultParser resultParser = new SearchResultParser(toDocument(inStream));
            resultParser.visitDocument();

            return resultParser.getResults();
        } else if (resType.equals("json")) {           
            String jsonStrRes = toJSON(inStream);
            jsonRes = toObject(jsonStrRes, -1, true, null);
            return jsonRes;

        } else {
            throw new SearchException(10120,
                    "unsupported result type : " + resType);
        }
    }

    public Document toDocument(InputStream inStream) throws Exception {
        Source source = new StreamSource(inStream);
        DOMResult domResult = new DOMResult();
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // no external DTDs or entities while reading the stream
        transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        // No stylesheet is given, so the transformer copies the parsed input unchanged into the
        // DOMResult.
        Transformer transformer = transformerFactory.newTransformer();
        transformer.transform(source, domResult);
        return (Document) domResult.getNode();
    }

    public SearchResults toObject (Document document) throws Exception {
        SearchResultParser resultParser = new SearchResultParser(document);
        resultParser.visitDocument();
        return resultParser.getResults();
    }

    /**
     * Turns one JSON result into a ResultObject: every key becomes a field except the score key,
     * summary, _zs_snippets and index_type, which set their own properties. Each value is taken as
     * its string form and URL-decoded unless decodedAlready is true.
     */
    protected void addResInfo(JSONObject resultObj, SearchResults searchResults, int indexType, boolean decodedAlready) throws Exception {
        Iterator keyIterator = resultObj.keys();
        ResultObject resObject = new ResultObject();
        if(indexType != -1) {
            resObject.setIndexType(indexType);
        }
        String scoreKey = "score";
        // _zs_score wins over score when both exist, and score is then kept as an ordinary field.
        // Example: {score: 1.2, _zs_score: 3.4} sets the score to 3.4 and adds the field
        // score="1.2".
        if(resultObj.has("_zs_score")) {
            scoreKey = "_zs_score";
        }
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            String value = "" + resultObj.get(key);

            if (key.equals(scoreKey)) {

                // Throws NumberFormatException for a non-numeric score.
                resObject.setScore(Float.parseFloat(value));
            } else if (key.equals("summary")) {
                if (!decodedAlready) {
                    value = URLDecoder.decode(value, ENCODING);
                }
                resObject.setSummary(value);
            } else if(key.equals("_zs_snippets")) {
                if (!decodedAlready) {
                    value = URLDecoder.decode(value, ENCODING);
                }
                // After any decoding, the text must parse as a JSON array.
                resObject.setMultipleFieldSnippets(new JSONArray(value));
            } else if(key.equals("index_type")){
                // index_type from the payload is used only when the caller passed -1, and it is
                // never stored as a field.
                if(indexType == -1) {
                    resObject.setIndexType(getIndexNameInt(value));
                }
            } else {
                if (!decodedAlready) {
                    value = URLDecoder.decode(value, ENCODING);
                }

                resObject.addField(key, value);
            }
        }
        searchResults.addResult(resObject);

    }

    /**
     * Builds <response uri action><error><code/><message/></error></response>, the same nesting
     * that toJSONError produces in JSON.
     */
    public Document toXMLError(int errorCode, String errorMessage, String action, String uri) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = builder.newDocument();

        Element root = document.createElement("response");
        document.appendChild(root);

        root.setAttribute("uri",uri);
        root.setAttribute("action",action);

        Element errorElem = document.createElement("error");
        String StrErrorCode = ""+ errorCode;

        Element codeElem = document.createElement("code");

        Text errorCodeNode = document.createTextNode(StrErrorCode);
        codeElem.appendChild(errorCodeNode);
        errorElem.appendChild(codeElem);

        Element msgElem = document.createElement("message");

        Text errorMsgNode = document.createTextNode(errorMessage);
        msgElem.appendChild(errorMsgNode);
        errorElem.appendChild(msgElem);

        root.appendChild(errorElem);

        return document;

    }

    public String toJSONError(int errorCode, String errorMessage, String action, String uri) {

        JSONObject rootJsonObject = new JSONObject();
        JSONObject responseJSONObj = new JSONObject();

        responseJSONObj.put("uri",uri);
        responseJSONObj.put("action",action);

        JSONObject errorObj = new JSONObject();
        // The code is written as a JSON number, which matches the getInt read in toObject.
        errorObj.put("code",errorCode);
        errorObj.put("message",errorMessage);

        responseJSONObj.put("error",errorObj);
        rootJsonObject.put("response",responseJSONObj);
        return rootJsonObject.toString();

    }

}
