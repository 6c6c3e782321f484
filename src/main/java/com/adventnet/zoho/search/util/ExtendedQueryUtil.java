/*
 * Builds a Lucene query from a user search string through QueryUtil.processQuery. It can then OR
 * synonym queries for each default field alongside that base query, and can require an extra query
 * on top of the result. All four getQuery overloads funnel into the widest one. The short forms
 * turn off every switch except defaultQueryBoosting, which they set to true, and pass the synonym
 * flag through. The steps always run in the same order: base query, then synonym wrapping, then
 * conjunction with the extra query.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;
import com.adventnet.zoho.search.querybuilder.SynonymQuery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.Query;

public class ExtendedQueryUtil {
    private static final Logger LOGGER = Logger.getLogger(ExtendedQueryUtil.class.getName());

    public static Query getQuery(String searchQuery, HashMap defaultFieldVsBoostMap, boolean enableSynonymQuery) throws Exception {
        return getQuery(searchQuery, defaultFieldVsBoostMap, false, false, false, false,
                enableSynonymQuery, false, false, true, false,
                false, false, false);

    }
    public static Query getQuery(String searchQuery,Query extraQuery, HashMap defaultFieldVsBoostMap, boolean enableSynonymQuery) throws Exception {
        return getQuery(searchQuery, extraQuery, defaultFieldVsBoostMap, false, false, false, false,
                enableSynonymQuery, false, false, true, false,
                false, false, false);

    }

    public static Query getQuery(final String searchQuery, HashMap defaultFieldVsBoostMap, boolean enableOR, boolean enableFuzzy,
                                 boolean enableSplit, boolean enableJoin,
                                 boolean enableSynonymQuery,
                                 boolean enableStemming, boolean enableTransformations,
                                 boolean defaultQueryBoosting, boolean tokenizeEmail, boolean permute,boolean removeStopWords,boolean enableObjectDetection) throws Exception {
        return getQuery(searchQuery,null,defaultFieldVsBoostMap,enableOR,enableFuzzy,enableSplit,enableJoin,enableSynonymQuery,enableStemming,enableTransformations,defaultQueryBoosting,tokenizeEmail,permute,removeStopWords,enableObjectDetection);
    }
    public static Query getQuery(final String searchQuery,Query extraQuery, HashMap defaultFieldVsBoostMap, boolean enableOR, boolean enableFuzzy,
                                 boolean enableSplit, boolean enableJoin,
                                 boolean enableSynonymQuery,
                                 boolean enableStemming, boolean enableTransformations,
                                 boolean defaultQueryBoosting, boolean tokenizeEmail, boolean permute,boolean removeStopWords,boolean enableObjectDetection) throws Exception {
        // enableSynonymQuery is not forwarded to processQuery; synonym handling happens only in
        // the block below.
        Query query = QueryUtil.processQuery(searchQuery, defaultFieldVsBoostMap, enableOR,
                enableFuzzy, enableSplit, enableJoin, false, enableStemming,
                enableTransformations, defaultQueryBoosting,
                tokenizeEmail, permute,removeStopWords,enableObjectDetection);
        Query queryMain = query;
        // With synonyms on, the base query and one SynonymQuery per default field become SHOULD
        // clauses, so a document matching any of them can be returned. For example, the map
        // {title:2.0, body:1.0} yields three SHOULD clauses. defaultFieldVsBoostMap must be
        // non-null on this path.
        if (enableSynonymQuery) {
            BooleanQueryInterface booleanQuery = ZSQueryUtil.getBooleanQuery(true);
            booleanQuery.add(query,BooleanClause.Occur.SHOULD);
            Iterator iterator = defaultFieldVsBoostMap.keySet().iterator();
            while (iterator.hasNext()) {
                String field = "" + iterator.next();
                // The boost is turned into a string and parsed, so 2, 2.0f and "2.0" all give 2.0.
                // The lookup uses the key's string form, so a non-String key misses its entry and
                // falls back to 1.0. A value that does not parse as a float throws
                // NumberFormatException out of getQuery.
                float boostVal = Float.valueOf("" + defaultFieldVsBoostMap.getOrDefault(field, "1.0"));
                SynonymQuery synonymQuery = new SynonymQuery(field, searchQuery, boostVal, enableOR);
                booleanQuery.add(synonymQuery,BooleanClause.Occur.SHOULD);
            }
            queryMain = booleanQuery.getQuery();
        }
        Query finalQuery = queryMain;
        // The extra query is joined with MUST, so results must match both the (possibly
        // synonym-expanded) search and the extra query. When extraQuery is null the query is
        // returned unchanged.
        if (extraQuery != null) {
            BooleanQueryInterface booleanQuery = ZSQueryUtil.getBooleanQuery(true);
            booleanQuery.add(queryMain,BooleanClause.Occur.MUST);
            booleanQuery.add(extraQuery,BooleanClause.Occur.MUST);
            finalQuery = booleanQuery.getQuery();
        }
        LOGGER.log(Level.FINER, "Final query is  >>>>>>>> {0}", finalQuery);
        return finalQuery;
    }

}
