/*
 * Parses a user search string across several default fields with synonym expansion, and supplies a
 * pre-seeded SynonymMap builder.
 */
package com.adventnet.zoho.search.querybuilder.synonymoldimpl;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;

import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.synonym.SynonymMap;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.CharsRef;

public abstract class SynonymQuery
{
    private static final Logger LOGGER = Logger.getLogger(SynonymQuery.class.getName());

    /**
     * The map's keys become the fields searched and its values their boosts. Any parse or setup
     * failure is logged at FINER and yields null, so callers must handle a null query.
     */
    public static Query getSynonymQuery(String searchQuery, SynonymMap synonymMap, boolean enableOR, HashMap defaultFieldVsBoostMap)
    {

        Query query = null;
        try
        {
            Analyzer synonymAnalyzer = ZSQueryUtil.getSynonymAnalyzer(synonymMap);

            Set keySet = defaultFieldVsBoostMap.keySet();
            // Field order follows the HashMap's iteration order, not insertion order.
            String[] defaultFields = (String[]) keySet.toArray(new String[]{});
            MultiFieldQueryParser synonymParser = ZSQueryUtil.getMultiFieldQueryParser(defaultFields, synonymAnalyzer, defaultFieldVsBoostMap);

            // Sets how bare terms combine: with enableOR, "a b" matches either term, otherwise
            // both are required.
            if (enableOR) {
                synonymParser.setDefaultOperator(QueryParser.OR_OPERATOR);
            } else {
                synonymParser.setDefaultOperator(QueryParser.AND_OPERATOR);
            }
            query = synonymParser.parse(searchQuery);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.FINER," unable to parse the search query--->"+searchQuery,e);
            return null;
        }
        return query;
    }
    /**
     * The builder is created with dedup on.
     */
    public static SynonymMap.Builder getNewSynonymBuilder() {
        SynonymMap.Builder builder = new SynonymMap.Builder(true);
        // Seeds one entry so a map built from this builder is never empty. A SynonymMap built with
        // no entries has a null FST, which SynonymFilter rejects.
        builder.add(new CharsRef("to_avoid_fst_non-null"), new CharsRef("exception"), true);
        return builder;
    }
}
