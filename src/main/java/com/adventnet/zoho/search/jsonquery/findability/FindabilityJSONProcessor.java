/*
 * Builds bool search queries that widen a search term with related terms supplied by a subclass. A
 * subclass fills getRelatedTermObj with a map from each term string to an array of entries. Each
 * entry holds related terms under "s" and optional token positions "s_pos" and "e_pos".
 * getExpandedJSON looks the term up, and expandJSON picks an exact-match, single-span or
 * multi-span expansion. A term is a run of tokens joined by "|", and the positions index those
 * tokens; every failure path logs and returns null, so null means no expansion.
 */
package com.adventnet.zoho.search.jsonquery.findability;

import com.adventnet.zoho.search.jsonquery.util.JSONQueryUtil;
import com.adventnet.zoho.search.synonym.SynonymTermProcessor;
import com.adventnet.zoho.search.util.QueryUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FindabilityJSONProcessor {
    private static final Logger LOGGER = Logger.getLogger(FindabilityJSONProcessor.class.getName());
    /**
     * Boost used when a caller passes null, so the related-term and matching-term boosts still
     * have a number to scale.
     */
    private static Float defaultBoost = Float.valueOf(1.0f);

    /**
     * Returns the term-to-entries map, or null or empty when there is nothing to expand; the
     * subclasses here fetch it once and cache it.
     */
    public abstract JSONObject getRelatedTermObj();

    /**
     * Returns null when the map is missing or empty, when termStr is not an exact key, or when
     * building the query throws.
     */
    public JSONObject getExpandedJSON(JSONArray fields, String termStr, Float boostVal, boolean isORQuery) {
        try {
            JSONObject relatedTermObj = this.getRelatedTermObj();
            if (relatedTermObj != null && relatedTermObj.length() > 0) {
                if (relatedTermObj.has(termStr)) {
                    JSONArray relatedTerms = relatedTermObj.getJSONArray(termStr);
                    return this.expandJSON(fields, termStr, relatedTerms, boostVal, isORQuery);
                }
                String message = "RelatedTermObj is not present. Term: " + termStr;
                LOGGER.fine(message);
            } else {
                String message = "RelatedTermObj is null/empty ";
                LOGGER.fine(message);
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while forming findability query ", ex);
        }
        return null;
    }

    private JSONObject expandJSON(JSONArray fields, String termStr, JSONArray relatedTermsArray, Float boostVal, boolean isORQuery) {
        try {
            // A single entry must describe a usable span. With neither position set, the query
            // holds only the related terms. An entry with just one position set, or with
            // out-of-range positions, yields null.
            if (relatedTermsArray.length() == 1) {
                JSONObject relatedTermObj = relatedTermsArray.getJSONObject(0);
                JSONArray relatedTerms = relatedTermObj.getJSONArray("s");
                if (relatedTerms != null && relatedTerms.length() > 0) {
                    int startPos = relatedTermObj.has("s_pos") ? relatedTermObj.getInt("s_pos") : -1;
                    int endPos = relatedTermObj.has("e_pos") ? relatedTermObj.getInt("e_pos") : -1;
                    if (this.isValidPos(startPos, endPos, termStr)) {
                        return this.getSinglePosExpansion(fields, termStr, boostVal, startPos, endPos, relatedTerms, isORQuery);
                    }
                    if (startPos == -1 && endPos == -1) {
                        return this.getExactMatchExpansion(fields, termStr, boostVal, relatedTerms);
                    }
                }
                return null;
            }
            // Two or more entries each describe a separate span, so each has to be located by its
            // start position. An empty array also lands here and yields a plain term query for
            // every token.
            return this.getMultiPosExpansion(fields, termStr, boostVal, relatedTermsArray, isORQuery);
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while forming findability query ", ex);
            return null;
        }
    }

    /**
     * Walks the "|" tokens left to right. At each position it looks for an entry whose valid span
     * starts there, expands that span and jumps past it; otherwise it adds a plain term query for
     * the token. Example: "a|b|c" with one entry spanning 1..2 gives, in AND mode, a must array of
     * [term a, a should group of (must b and c) plus the related terms].
     */
    private JSONObject getMultiPosExpansion(JSONArray fields, String term, Float boostVal, JSONArray relatedTermsArray, boolean isORQuery) throws Exception {
        JSONObject finalExpandedJSON = new JSONObject();
        String boolClause = isORQuery ? "should" : "must";
        JSONArray finalBoolJSONArray = JSONQueryUtil.getBoolQueryArray(finalExpandedJSON, boolClause);
        String[] inputTokens = term.split("\\|");
        for (int i = 0; i < inputTokens.length; ++i) {
            boolean isExists = false;
            for (int j = 0; j < relatedTermsArray.length(); ++j) {
                JSONObject relatedTermObj = relatedTermsArray.getJSONObject(j);
                JSONArray relatedTerms = relatedTermObj.getJSONArray("s");
                if (relatedTerms == null || relatedTerms.length() <= 0) continue;
                int startPos = relatedTermObj.has("s_pos") ? relatedTermObj.getInt("s_pos") : -1;
                int endPos = relatedTermObj.has("e_pos") ? relatedTermObj.getInt("e_pos") : -1;
                // Entries whose span does not start at the current token are skipped; if two
                // entries share a start, only the first in array order is used.
                if (!this.isValidPos(startPos, endPos, term) || i != startPos) continue;
                String[] matchingTerms = new String[endPos - i + 1];
                int k = 0;
                while (i <= endPos) {
                    matchingTerms[k++] = inputTokens[i++];
                }
                // Leaves i on endPos so the outer loop's increment resumes at the first token
                // after the span; without this the token right after the span would be skipped.
                --i;
                JSONArray relatedTermExpansionArray = finalBoolJSONArray;
                // In AND mode the span gets its own should group, so either the original tokens or
                // any related term satisfies that one must clause. In OR mode everything goes
                // straight into the top-level should array.
                if (!isORQuery) {
                    JSONObject relatedTermBoolExpansion = new JSONObject();
                    finalBoolJSONArray.put(relatedTermBoolExpansion);
                    relatedTermExpansionArray = JSONQueryUtil.getBoolQueryArray(relatedTermBoolExpansion, "should");
                }
                this.appendMatchingTermExpansionQuery(fields, boostVal, isORQuery, matchingTerms, relatedTermExpansionArray);
                this.appendRelatedTermExpansionQuery(fields, boostVal, relatedTerms, relatedTermExpansionArray);
                isExists = true;
                break;
            }
            if (isExists) continue;
            // Tokens covered by no span are trimmed and queried as they are.
            this.addTermQuery(fields, inputTokens[i].trim(), boostVal, finalBoolJSONArray);
        }
        return finalExpandedJSON;
    }

    /**
     * Both positions must be set, inside the token count, with start not after end; for "a|b" the
     * span 0..1 passes and 1..2 fails.
     */
    protected boolean isValidPos(int startPos, int endPos, String term) {
        if (startPos != -1 && endPos != -1) {
            String[] inputTokens = term.split("\\|");
            int length = inputTokens.length;
            return endPos < length && startPos < length && startPos <= endPos;
        }
        return false;
    }

    /**
     * Handles one known span the same way as the multi-span walk. Tokens before and after it
     * become plain term queries, and the tokens inside it are grouped with the related terms.
     */
    private JSONObject getSinglePosExpansion(JSONArray fields, String value, Float boost, int startPos, int endPos, JSONArray relatedTerms, boolean isORQuery) throws Exception {
        JSONObject finalExpandedBool = new JSONObject();
        String boolClause = isORQuery ? "should" : "must";
        JSONArray finalBoolJSONArray = JSONQueryUtil.getBoolQueryArray(finalExpandedBool, boolClause);
        String[] inputTokens = value.split("\\|");
        for (int i = 0; i < inputTokens.length; ++i) {
            if (i == startPos) {
                String[] matchingTerms = new String[endPos - i + 1];
                int k = 0;
                while (i <= endPos) {
                    matchingTerms[k++] = inputTokens[i++];
                }
                --i;
                JSONArray relatedTermExpansionArray = finalBoolJSONArray;
                if (!isORQuery) {
                    JSONObject relatedTermBoolExpansion = new JSONObject();
                    finalBoolJSONArray.put(relatedTermBoolExpansion);
                    relatedTermExpansionArray = JSONQueryUtil.getBoolQueryArray(relatedTermBoolExpansion, "should");
                }
                this.appendMatchingTermExpansionQuery(fields, boost, isORQuery, matchingTerms, relatedTermExpansionArray);
                this.appendRelatedTermExpansionQuery(fields, boost, relatedTerms, relatedTermExpansionArray);
                continue;
            }
            this.addTermQuery(fields, inputTokens[i].trim(), boost, finalBoolJSONArray);
        }
        return finalExpandedBool;
    }

    /**
     * Adds each related term at the caller's boost times QueryUtil.stemmingBoost; with a boost of
     * 2 and a factor of 0.5, each term would get 1.0. Subclasses may override this, and the span
     * expansions call it through this.
     */
    protected void appendRelatedTermExpansionQuery(JSONArray fields, Float boost, JSONArray relatedTerms, JSONArray boolQueryArray) throws Exception {
        if (boost == null) {
            boost = defaultBoost;
        }
        Float relatedTermBoost = Float.valueOf(boost.floatValue() * QueryUtil.stemmingBoost.floatValue());
        for (int j = 0; j < relatedTerms.length(); ++j) {
            String relatedTerm = relatedTerms.get(j) + "";
            this.addRelatedTerm(fields, relatedTerm, relatedTermBoost, boolQueryArray);
        }
    }

    /**
     * The original tokens of a span are weighted down: the boost is halved and then split evenly
     * over the tokens, so a boost of 1.0 over two tokens gives 0.25 each. In AND mode a
     * multi-token span is wrapped in a must group, so its tokens have to match together rather
     * than as separate alternatives.
     */
    private void appendMatchingTermExpansionQuery(JSONArray fields, Float boost, boolean isORQuery, String[] matchingTerms, JSONArray boolQueryArray) {
        if (boost == null) {
            boost = defaultBoost;
        }
        float boostDivisor = 2.0f;
        JSONArray matchingTermArray = boolQueryArray;
        if (!isORQuery && matchingTerms.length > 1) {
            JSONObject matchingTermJSON = new JSONObject();
            boolQueryArray.put(matchingTermJSON);
            matchingTermArray = JSONQueryUtil.getBoolQueryArray(matchingTermJSON, "must");
        }
        boost = Float.valueOf(boost.floatValue() / boostDivisor / (float)matchingTerms.length);
        for (int j = 0; j < matchingTerms.length; ++j) {
            String relatedTerm = matchingTerms[j] + "";
            this.addTermQuery(fields, relatedTerm, boost, matchingTermArray);
        }
    }

    /**
     * Used when the entry has no positions. It returns a should group of the related terms alone,
     * each at boost times QueryUtil.stemmingBoost.
     */
    private JSONObject getExactMatchExpansion(JSONArray fields, String termStr, Float boost, JSONArray relatedTerms) throws Exception {
        if (boost == null) {
            boost = defaultBoost;
        }
        Float relatedTermBoost = Float.valueOf(boost.floatValue() * QueryUtil.stemmingBoost.floatValue());
        JSONObject expandedJSON = new JSONObject();
        JSONArray boolQueryArray = JSONQueryUtil.getBoolQueryArray(expandedJSON, "should");
        for (int j = 0; j < relatedTerms.length(); ++j) {
            String relatedTerm = relatedTerms.get(j) + "";
            this.addRelatedTerm(fields, relatedTerm, relatedTermBoost, boolQueryArray);
        }
        return expandedJSON;
    }

    /**
     * Runs the related term through the synonym analyzer. More than one resulting token becomes a
     * space-joined phrase query, so the words must appear together; a single token becomes a term
     * query. An empty token list makes get(0) throw, which the catch in expandJSON turns into
     * null.
     */
    private void addRelatedTerm(JSONArray fields, String term, Float boost, JSONArray boolQueryArray) throws Exception {
        StringBuilder stringBuilder;
        List<String> analyzedTokenList = SynonymTermProcessor.getAnalyzedTokenList(term);
        if (analyzedTokenList.size() > 1) {
            stringBuilder = new StringBuilder();
            for (String token : analyzedTokenList) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(" ");
                }
                stringBuilder.append(token);
            }
            String phraseTerm = stringBuilder.toString();
            this.addPhraseQuery(fields, phraseTerm, boost, boolQueryArray);
        } else {
            this.addTermQuery(fields, analyzedTokenList.get(0), boost, boolQueryArray);
        }
    }

    /**
     * Appends the query from JSONQueryUtil.getTypeQuery to whichever clause array the caller
     * passes, so the caller decides between must and should.
     */
    protected void addTermQuery(JSONArray fields, String value, Float boost, JSONArray boolQueryArray) {
        boolQueryArray.put(JSONQueryUtil.getTypeQuery("term", fields, value, boost));
    }

    private void addPhraseQuery(JSONArray fields, String value, Float boost, JSONArray boolQueryArray) {
        boolQueryArray.put(JSONQueryUtil.getTypeQuery("phrase", fields, value, boost));
    }
}
