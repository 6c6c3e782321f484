/*
 * Reorders search results with an external reranker model and holds helpers for ordering by
 * boosted expressions. A static block reads conf/zohosearch/reranker-model-config.xml under the
 * server home into a map from use-case id to model name before any method runs. getRerankedResults
 * builds one text per result from meta and content fields and sends the texts with the query to
 * the reranker plugin. It then maps the returned document indexes back to ld_id values, overwrites
 * each result's score and sorts by descending score. Separately, consolidateExprValue folds
 * indexed _zs_boosted_expr parts into one value, which getExprValue and buildExprComparator then
 * read.
 */
package com.adventnet.zoho.search.reranker;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.plugin.ReRankerModelPlugin;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.ServerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class RerankerUtil {
	
	private static final Logger LOGGER = Logger.getLogger(RerankerUtil.class.getName());
	/**
	 * Starts empty and is replaced as a whole by the scanner's map; if loading fails it stays
	 * empty, and getModelForId then returns null for every id.
	 */
	private static HashMap<String,String> usecaseToModelMap = new HashMap<>();  
	
    /**
     * Runs once when the class loads; the exception is only logged, so a bad or missing config
     * file does not stop the class from loading.
     */
    static
    {
        try
        {
            loadAllRerankerModels();
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while loading Reranker configuration ",ex);
        }            
    }
			
	private static void loadAllRerankerModels() throws Exception
    {
		Document document = getDocument();
		RerankerModelConfigScanner scanner = new RerankerModelConfigScanner(document);
		scanner.visitDocument();
		usecaseToModelMap = scanner.getUsecaseToModelMap();
        
    }
	
	private static Document getDocument() throws IOException, SAXException {
		
		DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
		File f = new File(ServerUtil.getServerHomeURL(), "conf/zohosearch/reranker-model-config.xml");
		Document document = documentBuilder.parse(f);
		
		return document;
	}
	
	/**
	 * Unknown ids fall back to the model mapped under "0"; if neither entry exists the result is
	 * null.
	 */
	public static String getModelForId(String id) {
		return usecaseToModelMap.getOrDefault(id, usecaseToModelMap.get("0"));
	}
	
	public static SearchResults getRerankedResults(SearchResults searchResults, HashSet<String> contentFields, HashSet<String> metaFields, String query, String useCaseForReranker) throws Exception {
		
		List<ResultObject> resultObjects = searchResults.getResults();
		// Positions in documents match the reranker's doc_index, so this map turns each returned
		// index back into that result's ld_id.
		HashMap<Integer, String> docIndexVsDocId = new HashMap<>();
		JSONObject docIdVsDocScore = new JSONObject();
		
		JSONArray documents = new JSONArray();
		int index=0;
		for(ResultObject resultObject : resultObjects) {
			
			// Meta field values come first, joined without separators, then each content field
			// value, trimmed and prefixed with a space; content fields that are also meta fields
			// are skipped so no value is sent twice.
			String rerankerContent = "";
			rerankerContent += getContentOfMetaFields(resultObject, metaFields);
			for(String field : contentFields) {
				if(metaFields.contains(field))
					continue;
				if(resultObject.getValue(field) != null)
					rerankerContent += " " + resultObject.getValue(field).trim();
			}
			docIndexVsDocId.put(index++, resultObject.getValue("ld_id"));
			documents.put(rerankerContent);
		}
		
		String rerankerModelName = getModelForId(useCaseForReranker);
		LOGGER.log(Level.INFO,"Reranker Model is :- {0}",rerankerModelName);
		
		JSONArray responseArray;
		
		ReRankerModelPlugin reRankerModelPlugin = PluginProvider.getReRankerModelPlugin();
		responseArray = reRankerModelPlugin.reRank(rerankerModelName, query, documents);
		
		// doc_index arrives as a string and is parsed; scores are keyed by ld_id, so results
		// sharing an ld_id end up with the same score.
		for(int i=0;i<responseArray.length();i++) {
			
			JSONObject js = responseArray.getJSONObject(i);
			
			docIdVsDocScore.put(docIndexVsDocId.get(Integer.parseInt(js.getString("doc_index"))),js.getDouble("score"));
		}
		
		// getFloat throws if a result's ld_id got no score in the response, so the reranker must
		// score every document sent.
		for(ResultObject resultObject : resultObjects)
			resultObject.setScore(docIdVsDocScore.getFloat(resultObject.getValue("ld_id")));	
		
		// Sorts the list returned by getResults in place, then stores a copy of it back in
		// searchResults.
		resultObjects = getSortedResults(resultObjects);
		searchResults.setResults(new ArrayList<>(resultObjects));
		
		return searchResults;
	}
	
	/**
	 * Field order follows HashSet iteration, and null or empty values are skipped.
	 */
	public static String getContentOfMetaFields(ResultObject resultObject, HashSet<String> metaFields) throws Exception {
		
		String fetchFieldsContent = "";
		for(String field : metaFields) {
			if(resultObject.containsKey(field) && resultObject.getValue(field) != null && !resultObject.getValue(field).isEmpty())
				fetchFieldsContent += resultObject.getValue(field);
		}
		
		return fetchFieldsContent;
	}
	
	private static List<ResultObject> getSortedResults(List<ResultObject> resultObjects) {
        Collections.sort(resultObjects, new Comparator<ResultObject>() {
            @Override
            public int compare(ResultObject obj1, ResultObject obj2) {
                // The arguments are swapped so that higher scores come first.
                return Float.compare(obj2.getScore(), obj1.getScore());
            }
        });

        return resultObjects;
    }
	
	/**
	 * Reads <serviceName>-field-type.xml from conf/zohosearch under the server home and returns
	 * the names the scanner collects for moduleId.
	 */
	public static ArrayList<String> getServiceStoredFieldsList(String serviceName, String moduleId) throws Exception {
		
		Document document = getServiceFieldTypeDocument(serviceName);
		ServiceFieldListScanner scanner = new ServiceFieldListScanner(document, moduleId);
		return scanner.visitDocument();
	}
	
	private static Document getServiceFieldTypeDocument(String serviceName) throws IOException, SAXException {
		
		DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
		File f = new File(ServerUtil.getServerHomeURL(), "conf/zohosearch/" + serviceName + "-field-type.xml");
		Document document = documentBuilder.parse(f);
		
		return document;
	}

    public static boolean isKeywordResult(ResultObject result) {
        // True only when zs_result_type is exactly "[K]".
        return result.containsKey("zs_result_type") && "[K]"
                .equals(result.getValue("zs_result_type"));
    }


    /**
     * Sums _zs_boosted_expr0, _zs_boosted_expr1, ... into one _zs_boosted_expr field and removes
     * each part as it goes. It stops at the first missing index, so a part after a gap stays in
     * place. Example: parts "1.5", "abc", "2" give "3.5". Nothing changes if the sum already
     * exists or part 0 is absent.
     */
    public static void consolidateExprValue(ResultObject result) {

        String consolidatedVal = result.getValue("_zs_boosted_expr");
        if (consolidatedVal != null) {
            return;
        }
        String firstKey = "_zs_boosted_expr0";
        String firstVal = result.getValue(firstKey);
        if (firstVal == null) {
            return;
        }
        double total = 0d;
        int idx = 0;
        while (true) {
            String key = "_zs_boosted_expr" + idx;
            String val = (String) result.removeField(key);
            if (val == null) {
                break;
            }
            try {
                total = total + Double.parseDouble(val);
            }
            catch (NumberFormatException ignored) {
                // non-numeric parts are skipped
            }
            idx++;
        }
        result.addField("_zs_boosted_expr", String.valueOf(total));
    }

    /**
     * Returns NaN when the summed value is absent or not a number, and the comparator treats NaN
     * as no value.
     */
    public static double getExprValue(ResultObject result) {

        String consolidatedVal = result.getValue("_zs_boosted_expr");
        if (consolidatedVal != null) {
            try {
                return Double.parseDouble(consolidatedVal);
            }
            catch (NumberFormatException ignored) {
                // falls through to NaN
            }
        }
        return Double.NaN;
    }

    /**
     * Results with an expression value come first, by descending value and then descending score;
     * the rest follow by descending score. Example: A(expr 2, score 1), B(expr 2, score 5) and
     * C(no expr) sort as B, A, C.
     */
    public static Comparator<ResultObject> buildExprComparator() {

        return (a, b) -> {

            double exprA = RerankerUtil.getExprValue(a);
            double exprB = getExprValue(b);

            boolean hasA = !Double.isNaN(exprA);
            boolean hasB = !Double.isNaN(exprB);

            if (!hasA && !hasB) {
                return Double.compare(b.getScore(), a.getScore());
            }
            if (!hasA) {
                return 1;
            }
            if (!hasB) {
                return -1;
            }

            int cmp = Double.compare(exprB, exprA);
            if (cmp != 0) {
                return cmp;
            }

            return Double.compare(b.getScore(), a.getScore());
        };
    }
}
