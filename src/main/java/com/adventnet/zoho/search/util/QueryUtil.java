/*
 * Builds Lucene queries from free search text. Both processQuery overloads call buildQuery, which
 * analyzes the text into words, makes a clause for each word through getWordQuery (plain, prefix,
 * fuzzy, stemming and split forms), and ORs the result with the whole-text alternatives that come
 * from addAlternative, getPermutationQuery and SynonymQuery. The string overload renders that
 * query with escaped terms and may AND it with an extra query; the Query overload returns the
 * query as built. The class keeps no state of its own, and stemming forms come from the
 * GlobalDictionary singleton, which yields none until its data has loaded.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.lucene.luceneinterface.BooleanQueryInterface;
import com.adventnet.zoho.search.querybuilder.GetCharTermAttribs;
import com.adventnet.zoho.search.querybuilder.GlobalDictionary;
import com.adventnet.zoho.search.querybuilder.JoinQuery;
import com.adventnet.zoho.search.querybuilder.ObjectDetectionQuery;
import com.adventnet.zoho.search.querybuilder.QueryHelper;
import com.adventnet.zoho.search.querybuilder.SplitQuery;
import com.adventnet.zoho.search.querybuilder.SynonymQuery;
import com.adventnet.zoho.search.querybuilder.TransformationQuery;
import com.adventnet.zoho.search.querybuilder.dataholder.DataTrieNode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.Query;
import org.json.JSONArray;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Turns a user's search text into a query over the default fields, and the small query-text
 * helpers around it.
 */
public class QueryUtil {

    private static final Logger LOGGER = Logger.getLogger(QueryUtil.class.getName());

    /**
     * Boost factor of the split, join and transformation forms of the search words, against the
     * words themselves.
     */
    public static final Float splitJoinBoost = 0.5f;

    /**
     * Boost factor of the stemming forms (related words) of a search word, against the word itself.
     */
    public static final Float stemmingBoost = 0.7f;

    /**
     * Up to this many words, permute adds the words as a phrase in every order; longer queries only
     * in their own order.
     */
    private static final int MAX_WORDS_TO_PERMUTE = 3;

    /**
     * Allowed edits for a fuzzy match of the token: none up to 2 characters, 1 up to 5, else 2.
     */
    public static int getEditDistance(String token) {
        // Counts code points, not chars, so a character outside the basic plane counts once: "cat"
        // has 3 and gets 1 edit, "search" has 6 and gets 2, and "ab" and the empty string get 0.
        int length = token.codePointCount(0, token.length());
        return length <= 2 ? 0 : length <= 5 ? 1 : 2;
    }

    /**
     * Escapes the query syntax characters of the text. A trailing '*' or '~' stays unescaped, so a
     * wildcard or fuzzy mark at the end can still be seen and removed by the caller.
     */
    public static String getQueryAfterEscapingSpecialChars(String query) {
        // Only one trailing mark is held back: "ab**" keeps the last '*' and escapes the one
        // before it, giving ab\**, and "a+b~" gives a\+b~. An empty query has no mark and escapes
        // to empty.
        String mark = "";
        if (query.endsWith("*") || query.endsWith("~")) {
            mark = query.substring(query.length() - 1);
            query = query.substring(0, query.length() - 1);
        }
        return QueryParser.escape(query) + mark;
    }

    public static String preprocessNotAnalyzedValue(String value) {
        return QueryHelper.preprocessNotAnalyzedValue(value);
    }

    /**
     * The terms of a query string (classic syntax) that are searched in one of the fields, all
     * fields when fields is null.
     */
    public static HashSet<String> getTokens(String query, HashSet fields) throws Exception {
        // The result is a set, so a term found in several fields or clauses is listed once.
        HashSet<String> tokens = new HashSet<>();
        ZSQueryUtil.addTokens(ZSQueryUtil.parseQueryWithZSAnalyzer(query), fields, tokens);
        return tokens;
    }

    /**
     * The terms of an XML query (the QueryToXMLConverter format) that are searched in one of the
     * fields, all fields when fields is null: the text of every element naming such a field, and
     * each word of a phrase element.
     */
    public static HashSet<String> getTokensFromXMLQuery(String xmlQuery, HashSet fields) throws Exception {
        HashSet<String> tokens = new HashSet<>();
        // getElementsByTagName("*") returns every element at every depth, in document order, so
        // nested elements are each checked.
        NodeList elements = QueryHelper.parseXML(new ByteArrayInputStream(xmlQuery.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            // getTextContent joins the text of the element and all its descendants, so an element
            // with children yields all their text as one token.
            String text = element.getTextContent().trim();
            if (!element.hasAttribute("fieldName") || text.isEmpty() || (fields != null && !fields.contains(element.getAttribute("fieldName")))) {
                continue;
            }
            if ("PhraseQuery".equals(element.getTagName())) {
                // A phrase element's text must parse as a JSON array; otherwise a JSONException
                // leaves this method.
                JSONArray words = new JSONArray(text);
                for (int j = 0; j < words.length(); j++) {
                    tokens.add(words.getString(j));
                }
            } else {
                tokens.add(text);
            }
        }
        return tokens;
    }

    /**
     * The search text as a query string in the classic syntax, ANDed with the extra query when one
     * is given. The words are escaped, so the string parses back to the same terms.
     */
    public static String processQuery(String searchQuery, String extraQuery, HashMap defaultFieldVsBoostMap, boolean enableOR, boolean enableFuzzy,
            boolean enableSplit, boolean enableJoin, boolean enableSynonymQuery, boolean enableStemming, boolean enableTransformations,
            boolean defaultQueryBoosting, boolean tokenizeEmail, boolean enableObjectDetection) throws Exception {
        // permute and removeStopWords are off and escape is on, so every word is written escaped
        // and toString gives text that the classic parser reads back as the same terms.
        Query query = buildQuery(searchQuery, defaultFieldVsBoostMap, enableOR, enableFuzzy, enableSplit, enableJoin, enableSynonymQuery,
                enableStemming, enableTransformations, defaultQueryBoosting, tokenizeEmail, false, false, enableObjectDetection, true);
        String queryString = query.toString();
        LOGGER.log(Level.FINER, "Query for {0} is {1}", new Object[]{searchQuery, queryString});
        // A null or blank extra query leaves the string as built; otherwise
        // QueryHelper.combineQueries joins the two with AND.
        if (extraQuery == null || extraQuery.trim().isEmpty()) {
            return queryString;
        }
        return QueryHelper.combineQueries(QueryParser.Operator.AND, extraQuery, queryString);
    }

    /**
     * The search text as a query. The text is analyzed into words (e-mail addresses split into
     * their words with tokenizeEmail, stop words dropped with removeStopWords; a trailing '*' makes
     * the last word a prefix). Each word is searched in every default field, with the field's boost
     * when defaultQueryBoosting is on, and may also match as its fuzzy, stemming and split forms;
     * the words are all required, or any with enableOR. The join, transformation, object,
     * permutation and synonym forms of the whole text are further alternatives.
     */
    public static Query processQuery(String searchQuery, HashMap defaultFieldVsBoostMap, boolean enableOR, boolean enableFuzzy,
            boolean enableSplit, boolean enableJoin, boolean enableSynonymQuery, boolean enableStemming, boolean enableTransformations,
            boolean defaultQueryBoosting, boolean tokenizeEmail, boolean permute, boolean removeStopWords, boolean enableObjectDetection) throws Exception {
        // Same build as the string overload, but with escape off, so terms stay as analyzed;
        // permute and removeStopWords are passed through here.
        return buildQuery(searchQuery, defaultFieldVsBoostMap, enableOR, enableFuzzy, enableSplit, enableJoin, enableSynonymQuery,
                enableStemming, enableTransformations, defaultQueryBoosting, tokenizeEmail, permute, removeStopWords, enableObjectDetection, false);
    }

    private static Query buildQuery(String searchQuery, HashMap defaultFieldVsBoostMap, boolean enableOR, boolean enableFuzzy,
            boolean enableSplit, boolean enableJoin, boolean enableSynonymQuery, boolean enableStemming, boolean enableTransformations,
            boolean defaultQueryBoosting, boolean tokenizeEmail, boolean permute, boolean removeStopWords, boolean enableObjectDetection,
            boolean escape) throws Exception {
        // Field names and boosts come from a raw map, so both are turned into text and the boost
        // is parsed back: with boosting on, {title=2, body=null} gives title 2.0 and body 1.0, and
        // with it off every field gets 1.0. A boost whose text is not a number throws
        // NumberFormatException.
        HashMap<String, Float> fieldVsBoost = new HashMap<>();
        for (Object field : defaultFieldVsBoostMap.keySet()) {
            Object boost = defaultFieldVsBoostMap.get(field);
            fieldVsBoost.put("" + field, defaultQueryBoosting && boost != null ? Float.valueOf("" + boost) : 1.0f);
        }
        String text = searchQuery.trim();
        // Only one trailing '*' is taken off the trimmed text; "sea*" becomes "sea", and the last
        // word is searched as a prefix.
        boolean wildcardPresent = text.endsWith("*");
        if (wildcardPresent) {
            text = text.substring(0, text.length() - 1);
        }
        // removeStopWords takes precedence, so while it is on, tokenizeEmail has no effect on
        // which analysis is used.
        ArrayList<String> words = removeStopWords ? GetCharTermAttribs.getAttribsWithoutStopWords(text)
                : tokenizeEmail ? GetCharTermAttribs.getAttribs(text) : GetCharTermAttribs.getAttribsEmailTokenDisabled(text);
        // In a query string the words are written escaped, so that they parse back unchanged.
        ArrayList<String> terms = new ArrayList<>();
        // terms stays index-aligned with words: the raw word drives edit distance, stemming and
        // split lookups, and the escaped term goes into the query.
        for (String word : words) {
            terms.add(escape ? QueryParser.escape(word) : word);
        }

        // An empty word list leaves wordsQuery with no clauses, and that empty query is the result
        // unless some alternative is added.
        BooleanClause.Occur occur = enableOR ? BooleanClause.Occur.SHOULD : BooleanClause.Occur.MUST;
        BooleanQueryInterface wordsQuery = ZSQueryUtil.getBooleanQuery();
        for (int i = 0; i < words.size(); i++) {
            // Only the last word becomes a prefix, e.g. "big sea*" searches big exactly and sea as
            // a prefix.
            boolean prefix = wildcardPresent && i == words.size() - 1;
            wordsQuery.add(getWordQuery(words.get(i), terms.get(i), prefix, fieldVsBoost, enableFuzzy, enableSplit, enableStemming, escape), occur);
        }
        Query query = wordsQuery.getQuery();

        // The words query is the first alternative, and every whole-text form below is ORed beside
        // it, so a document that matches any one of them is a hit.
        BooleanQueryInterface alternatives = ZSQueryUtil.getBooleanQuery(true);
        alternatives.add(query, BooleanClause.Occur.SHOULD);
        String[] termArray = terms.toArray(new String[0]);
        if (enableJoin) {
            addAlternative(alternatives, JoinQuery.formJoinQuery(terms, fieldVsBoost, enableOR, 0));
        }
        // Transformation and object forms are requested only when there is at least one term.
        if (enableTransformations && termArray.length > 0) {
            addAlternative(alternatives, TransformationQuery.getInstance().getTransformationQuery(termArray, wildcardPresent, enableOR, fieldVsBoost));
        }
        if (enableObjectDetection && termArray.length > 0) {
            addAlternative(alternatives, ObjectDetectionQuery.getInstance().getTransformationQuery(termArray, wildcardPresent, enableOR, fieldVsBoost));
        }
        // A single word has no other order, so permutation needs at least two terms.
        if (permute && terms.size() > 1) {
            addAlternative(alternatives, getPermutationQuery(terms, fieldVsBoost));
        }
        // Synonyms get the original untrimmed text, trailing '*' included, with one SynonymQuery
        // per field at that field's boost; they skip the emptiness check that addAlternative
        // applies.
        if (enableSynonymQuery) {
            for (Map.Entry<String, Float> entry : fieldVsBoost.entrySet()) {
                alternatives.add(new SynonymQuery(entry.getKey(), searchQuery, entry.getValue(), enableOR), BooleanClause.Occur.SHOULD);
            }
        }
        // When nothing was added beside the words query, that query is returned on its own instead
        // of wrapped in a one-clause boolean.
        return alternatives.clauses().size() > 1 ? alternatives.getQuery() : query;
    }

    /**
     * One word in every field, or any of its fuzzy, stemming and split forms. word is the analyzed
     * word and term its form to search (escaped in a query string).
     */
    private static Query getWordQuery(String word, String term, boolean prefix, HashMap<String, Float> fieldVsBoost, boolean enableFuzzy,
            boolean enableSplit, boolean enableStemming, boolean escape) {
        // prefix is true only for the last word of a text that ended with '*'.
        Query wordQuery = prefix ? QueryHelper.formMultiFieldsPrefixQuery(fieldVsBoost, term) : QueryHelper.formMultiFieldsTermQuery(fieldVsBoost, term);
        BooleanQueryInterface forms = ZSQueryUtil.getBooleanQuery(true);
        forms.add(wordQuery, BooleanClause.Occur.SHOULD);
        int editDistance = getEditDistance(word);
        // Fuzzy forms are skipped for a prefix word and for words of two code points or fewer,
        // where getEditDistance gives 0; "search" gets a FuzzyQuery of 2 edits in each field,
        // boosted like that field.
        if (enableFuzzy && !prefix && editDistance > 0) {
            for (Map.Entry<String, Float> entry : fieldVsBoost.entrySet()) {
                forms.add(ZSQueryUtil.setBoost(new FuzzyQuery(new Term(entry.getKey(), term), editDistance), entry.getValue()), BooleanClause.Occur.SHOULD);
            }
        }
        if (enableStemming) {
            // Each related word is searched in every field with stemmingBoost passed along, and is
            // escaped like the term when a query string is being built.
            for (String related : getStemmingWords(word)) {
                forms.add(QueryHelper.formMultiFieldsTermQuery(fieldVsBoost, escape ? QueryParser.escape(related) : related, stemmingBoost), BooleanClause.Occur.SHOULD);
            }
        }
        if (enableSplit) {
            try {
                // Each decomposition is one alternative that needs all of its pieces, with
                // splitJoinBoost passed for each piece; several decompositions are ORed together.
                for (ArrayList<String> pieces : SplitQuery.decompose(word, false)) {
                    BooleanQueryInterface split = ZSQueryUtil.getBooleanQuery();
                    for (String piece : pieces) {
                        split.add(QueryHelper.formMultiFieldsTermQuery(fieldVsBoost, piece, splitJoinBoost), BooleanClause.Occur.MUST);
                    }
                    forms.add(split.getQuery(), BooleanClause.Occur.SHOULD);
                }
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "No split query for {0}: {1}", new Object[]{word, e.getMessage()});
            }
        }
        // With no extra form, the plain word query is returned unwrapped.
        return forms.clauses().size() > 1 ? forms.getQuery() : wordQuery;
    }

    /**
     * The other words of the word's stemming entry in the global dictionary.
     */
    private static List<String> getStemmingWords(String word) {
        List<String> related = new ArrayList<>();
        GlobalDictionary dictionary = GlobalDictionary.getInstance();
        // Until the dictionary has loaded, or while it has no trie, no word gets stemming forms.
        if (!dictionary.isDataLoadSuccessful() || dictionary.getDataTrie() == null) {
            return related;
        }
        DataTrieNode node = dictionary.getDataTrie().getLastNodeOfToken(word);
        // A stemming id of -1 marks a word that has no stemming entry.
        if (node != null && node.getDataTrieMetaData() != null && node.getDataTrieMetaData().getStemmingId() != -1) {
            for (String stemmingWord : dictionary.getStemmingData(node.getDataTrieMetaData().getStemmingId())) {
                // The word itself and empty entries are left out; if the entry holds run, runs and
                // running, "run" gets runs and running.
                if (!stemmingWord.equals(word) && !stemmingWord.isEmpty()) {
                    related.add(stemmingWord);
                }
            }
        }
        return related;
    }

    /**
     * The words as a phrase in every field, in every order when there are at most
     * MAX_WORDS_TO_PERMUTE words, else in their own order.
     */
    private static Query getPermutationQuery(List<String> terms, HashMap<String, Float> fieldVsBoost) {
        List<List<String>> orders = new ArrayList<>();
        // Up to three terms give all n! orders, 6 for three words, so with two fields that makes
        // 12 phrase clauses. From four terms on, only the given order is used, once per field.
        if (terms.size() <= MAX_WORDS_TO_PERMUTE) {
            permute(new ArrayList<>(), new ArrayList<>(terms), orders);
        } else {
            orders.add(terms);
        }
        BooleanQueryInterface phrases = ZSQueryUtil.getBooleanQuery(true);
        for (List<String> order : orders) {
            for (Map.Entry<String, Float> entry : fieldVsBoost.entrySet()) {
                Query phrase = QueryHelper.formPhraseQuery(entry.getKey(), order.toArray(new String[0]));
                phrases.add(ZSQueryUtil.setBoost(phrase, entry.getValue()), BooleanClause.Occur.SHOULD);
            }
        }
        return phrases.getQuery();
    }

    private static void permute(List<String> head, List<String> rest, List<List<String>> orders) {
        if (rest.isEmpty()) {
            // head is a fresh list on every path, so each finished order is a separate list.
            orders.add(head);
            return;
        }
        for (int i = 0; i < rest.size(); i++) {
            // Both lists are copied before the change, so every branch of the loop starts from the
            // same head and rest; for [a,b,c] the orders come out abc, acb, bac, bca, cab, cba.
            // Repeated words give repeated orders.
            List<String> nextHead = new ArrayList<>(head);
            nextHead.add(rest.get(i));
            List<String> nextRest = new ArrayList<>(rest);
            nextRest.remove(i);
            permute(nextHead, nextRest, orders);
        }
    }

    private static void addAlternative(BooleanQueryInterface alternatives, Query query) {
        // Alternatives that QueryHelper counts as empty are dropped, so a form that found nothing
        // adds no clause and does not stop buildQuery from returning the words query unwrapped.
        if (!QueryHelper.isEmpty(query)) {
            alternatives.add(query, BooleanClause.Occur.SHOULD);
        }
    }
}
