/*
 * Builds Lucene queries that match documents resembling given text. getMoreLikeThisQuery reads a
 * JSON array of field, value and boost entries and adds one sub-query per field from
 * getMoreLikeThisQueryBase. Each sub-query ORs a boosted group of adjacent-word phrase queries
 * with a parsed query of the escaped text. Every clause at each level is SHOULD, so a document
 * matches on any part and scores higher the more parts it matches.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.Query;
import org.json.JSONArray;
import org.json.JSONObject;

public class MoreLikeThisUtil {
    private static final Logger LOGGER = Logger.getLogger(MoreLikeThisUtil.class.getName());
    
    /**
     * Combines an optional phrase group and the parsed text query as SHOULD clauses. The phrase
     * group is added only when includePhrase is set and the text yields at least two tokens.
     */
    public static BooleanQueryInterface getMoreLikeThisQueryBase(String fieldName,String fiedlValue,boolean includePhrase,boolean includeSpan) throws Exception{
        BooleanQueryInterface booleanQuery = ZSQueryUtil.getBooleanQuery();
        if(includePhrase){
             BooleanQueryInterface phraseQuery = formPhraseQuery(fieldName, fiedlValue);
             checkAndAddQuery(booleanQuery,phraseQuery,includePhrase);
        }
        Analyzer analyzer = ZSQueryUtil.getZSAnalyzer(true, false);
        QueryParser queryParser = new QueryParser(fieldName, analyzer);
        // Escaping makes query syntax characters in the value, such as a colon or quotes, count as
        // literal text rather than operators.
        fiedlValue = QueryParser.escape(fiedlValue);
        Query inputQuery = queryParser.parse(fiedlValue);
        booleanQuery.add(inputQuery, BooleanClause.Occur.SHOULD);
        return booleanQuery;
    }
    /**
     * Skips an empty group, which happens when the text has fewer than two tokens, so no clause
     * without sub-clauses is added.
     */
    private static void checkAndAddQuery(BooleanQueryInterface booleanQuery,BooleanQueryInterface spanQuery,boolean include){
        if(spanQuery.clauses().size() > 0 && include){
            booleanQuery.add(spanQuery.getQuery(), BooleanClause.Occur.SHOULD);
        }
    }


    
    /**
     * Tokenizes the text with a StandardAnalyzer and boosts the resulting phrase group by the
     * morelikethis-phrasequery-boosting config value, with 3 as the fallback. For quick brown fox
     * the pairs are quick brown and brown fox. A single token makes size minus one zero, so the
     * group stays empty.
     */
    private static BooleanQueryInterface formPhraseQuery(String fieldName,String inputText) throws IOException{
        StandardAnalyzer analyzer = new StandardAnalyzer();
        TokenStream tokenStream = analyzer.tokenStream(fieldName, inputText);
        CharTermAttribute charTermAttribute
              = tokenStream.addAttribute(CharTermAttribute.class);
        // The Lucene TokenStream contract requires reset before the first incrementToken.
        tokenStream.reset();
        List<String> tokens = new ArrayList<String>();
        while (tokenStream.incrementToken()) {
            String token = charTermAttribute.toString();
            tokens.add(token);
        }

        // one two-word phrase query per pair of adjacent tokens
        BooleanQueryInterface booleanQuery = ZSQueryUtil.getBooleanQuery();
        for(int i=0;i<tokens.size()- 1;i++){
            ArrayList<String> tokenList = new ArrayList<String>();
            tokenList.add(tokens.get(i));
            tokenList.add(tokens.get(i+1));
            booleanQuery.add(ZSQueryUtil.getPhraseQuery(fieldName, tokenList), BooleanClause.Occur.SHOULD);
        }
        // A non-integer config value throws NumberFormatException out of the query build.
        int boost = Integer.parseInt(SearchGridUtil.getConfValue("morelikethis-phrasequery-boosting","3"));
        booleanQuery.setBoost(boost);
        return booleanQuery;
    }
    
    /**
     * Expects input like [{field:[title,body], value:text, boost:2}]. Each listed field gets its
     * own base query with phrases included, boosted by the entry's boost or 1 when absent, and all
     * are ORed together.
     */
    public static Query getMoreLikeThisQuery(String queryStr) throws Exception{
        JSONArray queryFields = new JSONArray(queryStr);
        BooleanQueryInterface booleanQuery = ZSQueryUtil.getBooleanQuery();
        for(int i=0;i<queryFields.length();i++){
            JSONObject queryObj = queryFields.getJSONObject(i);
            JSONArray fields = queryObj.getJSONArray("field");
            String value = queryObj.getString("value");
            int boost = 1;
            if(queryObj.has("boost")){
                boost = queryObj.getInt("boost");
            }
            for(int j=0;j<fields.length();j++){
                String fieldName = fields.getString(j);
                BooleanQueryInterface query = MoreLikeThisUtil.getMoreLikeThisQueryBase(fieldName, value, true, true);
                // This boost applies to the whole per-field query, on top of the phrase group's
                // own boost.
                query.setBoost(boost);
                booleanQuery.add(query.getQuery(), BooleanClause.Occur.SHOULD);
            }
        }
        return booleanQuery.getQuery();
    }
}
