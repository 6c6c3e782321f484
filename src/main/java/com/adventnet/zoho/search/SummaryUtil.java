/*
 * Prepares and HTML-encodes search result summaries. addMetaSummaryInSQO turns summary fetching on
 * in the query object. encodeLuceneSummary escapes the summary and per-field snippets already on a
 * result. encodeFileSummary escapes a summary read from a file and merges it into the result,
 * either as one string or as per-field snippets. Both encoders go through escapeHtmlTags, so each
 * needs a SummaryConfig that carries a highlight tag.
 */
package com.adventnet.zoho.search;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.util.SearchDFSConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SummaryUtil {

    private static final Logger LOGGER = Logger.getLogger(SummaryUtil.class.getName());

    /**
     * Changes the query object only when at least one meta field is configured; with a null or
     * empty list, summary fetching is not switched on. A blank query is simply not set.
     */
    protected static void addMetaSummaryInSQO(SummaryConfig summaryConfig, SearchQueryObject sqo) {
        ArrayList metaFieldList = summaryConfig.getMetaFields();
        if (metaFieldList != null && metaFieldList.size() > 0) {
            sqo.setFetchSummary(true);
            sqo.setFetchSummaryFields(metaFieldList);
            String summaryQuery = summaryConfig.getQuery();
            if (summaryQuery != null && !summaryQuery.trim().isEmpty()) {
                sqo.setFetchSummaryQuery(summaryQuery);
            }
            sqo.setMultiFieldSummary(summaryConfig.isMultiFieldSnippet());
            SearchDFSConstants.HighlightTag highlightTag = summaryConfig.getHighlightTag();
            sqo.setHighlightTag(highlightTag);
        }
    }

    /*
        Encode the lucene summary and the multi-field snippets of the result in place.
     */
    public static void encodeLuceneSummary(ResultObject resultObject, SummaryConfig summaryConfig) {
        String summary = resultObject.getSummary();
        if (summary != null && !summary.trim().isEmpty()) {
            String encodedSummary = escapeHtmlTags(summary, summaryConfig);
            resultObject.setSummary(encodedSummary);
        }

        JSONArray multiSnippets = resultObject.getMultipleFieldSnippets();
        if (multiSnippets != null && multiSnippets.length() > 0) {
            for (int i = 0; i < multiSnippets.length(); i++) {
                JSONObject jsonObject = multiSnippets.getJSONObject(i);
                // Each snippet's summary is removed and put back under the same key, so the object
                // keeps one entry holding the escaped text.
                String snippets = "" + jsonObject.remove("_zs_summary");
                String encodedSummary = escapeHtmlTags(snippets, summaryConfig);
                jsonObject.put("_zs_summary", encodedSummary);
            }
        }
    }

    /*
        Encode the file summary and append it with index summary.
     */
    public static void encodeFileSummary(boolean isMultiFieldSummary, ResultObject resObject, String summaryFromFile, SummaryConfig summaryConfig) {
        // In single-field mode the index summary is kept as it is, and the escaped, trimmed file
        // summary is appended after a "..." separator. For example, index "abc" and file " def "
        // give "abc...def", and an empty index summary gives "def". When both are blank the result
        // is "..." alone.
        if (!isMultiFieldSummary) {
            String finalSummary = "";
            String summaryFromIndex = resObject.getSummary();
            if (summaryFromIndex != null && !summaryFromIndex.trim().isEmpty()) {
                finalSummary += summaryFromIndex;
            }
            if (summaryFromFile != null && !summaryFromFile.trim().isEmpty()) {
                String escapedSummary = escapeHtmlTags(summaryFromFile, summaryConfig);
                escapedSummary = escapedSummary.trim();
                if (!finalSummary.trim().isEmpty()) {
                    finalSummary += "...";
                }
                finalSummary += escapedSummary;
            }
            if (finalSummary.trim().isEmpty()) {
                finalSummary = "...";
            }
            resObject.setSummary(finalSummary);
        } else if (summaryFromFile != null && !summaryFromFile.trim().isEmpty()) {
            JSONArray multiFieldSnippetsArray = resObject.getMultipleFieldSnippets();
            if (multiFieldSnippetsArray == null || multiFieldSnippetsArray.length() <= 0) {
                multiFieldSnippetsArray = new JSONArray();
            }
            // The file summary is read as a JSON object that maps field names to summary text.
            // Each pair becomes a field/_zs_summary object appended after any snippets already
            // present.
            JSONObject summaryObj = new JSONObject(summaryFromFile);
            Iterator iterator = summaryObj.keys();
            while (iterator.hasNext()) {
                String fieldName = iterator.next().toString();
                String fieldSummary = summaryObj.getString(fieldName);
                String escapedSummary = escapeHtmlTags(fieldSummary, summaryConfig);
                JSONObject snippetObj = new JSONObject();
                snippetObj.put("field", fieldName);
                snippetObj.put("_zs_summary", escapedSummary);
                multiFieldSnippetsArray.put(snippetObj);
            }
            resObject.setMultipleFieldSnippets(multiFieldSnippetsArray);
        }


    }

    /**
     * Escapes the whole text, then turns the escaped highlight markers back into the original pre
     * and post tags. When the config's build is not updated, the original tags are first swapped
     * for <summaryhighlighter> placeholders, so the escaped placeholders are what get matched.
     * Otherwise the text must already carry the config's own pre and post tags. The swap back has
     * to come after htmlEscape, or the highlight tags would be escaped along with the text.
     */
    private static String escapeHtmlTags(String decodedSummary, SummaryConfig summaryConfig) {
        SearchDFSConstants.HighlightTag highlightTag = summaryConfig.getHighlightTag();
        String orginalPreTag = highlightTag.getOrginalPreTag();
        String orginalPostTag = highlightTag.getOrginalPostTag();
        String preTag = highlightTag.getPreTag();
        String postTag = highlightTag.getPostTag();
        if (!summaryConfig.isBuildUpdated()) {
            preTag = "<summaryhighlighter>";
            postTag = "</summaryhighlighter>";
            decodedSummary = decodedSummary.replace(orginalPreTag, preTag);
            decodedSummary = decodedSummary.replace(orginalPostTag, postTag);
        }
        String htmlEscapedPreTag = SecurityUtil.htmlEscape(preTag);
        String htmlEscapedPostTag = SecurityUtil.htmlEscape(postTag);
        decodedSummary = SecurityUtil.htmlEscape(decodedSummary);
        decodedSummary = decodedSummary.replace(htmlEscapedPreTag, orginalPreTag);
        decodedSummary = decodedSummary.replace(htmlEscapedPostTag, orginalPostTag);
        return decodedSummary;
    }


}
