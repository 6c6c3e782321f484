package com.adventnet.zoho.search.reranker;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Classifies a query by how many whitespace-separated tokens it has.
 */
public class QueryContextClassifier {

    private static final Logger LOGGER = Logger.getLogger(QueryContextClassifier.class.getName());

    public enum QueryContextLevel{
        LOW_CONTEXT,
        HIGH_CONTEXT
    }

    /**
     * Determines whether the query has low context (a single token) or high context (several tokens).
     *
     * @param query the user query
     * @return QueryContextLevel indicating the classification
     */
    public static QueryContextLevel classify(String query) {
        // Null or blank queries count as LOW_CONTEXT.
        if (query == null || query.trim().isEmpty()) {
            LOGGER.log(Level.FINE, "QueryContextClassifier: empty query -> LOW_CONTEXT");
            return QueryContextLevel.LOW_CONTEXT;
        }

        String trimmed = query.trim();
        // The query is trimmed before splitting, so the result has no empty leading token and a
        // one-word query gives exactly one token.
        String[] tokens = trimmed.split("\\s+");
        int tokenCount = tokens.length;

        QueryContextLevel level;
        if(tokenCount == 1){
            level = QueryContextLevel.LOW_CONTEXT;
        }
        else{
            level = QueryContextLevel.HIGH_CONTEXT;
        }
        LOGGER.log(Level.INFO, "QueryContextClassifier: query=''{0}'', tokens={1} -> {2}",
                new Object[]{trimmed, tokenCount, level});

        return level;
    }
}
